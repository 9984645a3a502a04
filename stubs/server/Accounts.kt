/*
 * The stand-in server's sign-in, profile, phone and push-token calls (see StandInServer.kt).
 */
package stubs.server

import java.io.File

object Accounts {
    private val EMAIL = Regex("""^[^@\s]+@[^@\s]+\.[^@\s]+$""")

    /** login(email, password): a verified account and its password open a session. */
    fun login(c: Call): Any {
        val p = c.store.patientByEmail(c.f("email"))
        val salt = p?.salt
        if (p == null || salt == null || Store.hash(salt, c.raw("password")) != p.password_sha256) {
            throw Refusal(401, "Invalid email or password.")
        }
        if (!p.verified) {
            return mapOf(
                "success" to false, "verified" to false, "sessionid" to "", "filepath" to "",
                "message" to "Please verify your email address first. Enter the code we sent to ${p.email}."
            )
        }
        return signedIn(c.store, p, "Login successful")
    }

    /** signup(fname, lname, email, password, phone_contact): an unverified account and an e-mailed code. */
    fun signup(c: Call): Any {
        val email = c.f("email")
        if (c.f("fname").isEmpty() || c.f("lname").isEmpty()) throw Refusal(400, "First and last name are required.")
        if (!EMAIL.matches(email)) throw Refusal(400, "Please enter a valid email address.")
        if (c.raw("password").length < 6) throw Refusal(400, "The password must have at least 6 characters.")
        if (c.store.patientByEmail(email) != null) throw Refusal(409, "This email is already registered.")
        val p = newPatient(c, email, verified = false)
        sendCode(c.store, p)
        return linkedMapOf(
            "success" to true, "verified" to false, "sessionid" to "", "filepath" to c.store.settings.filepath,
            "message" to "Account created. A verification code has been sent to ${p.email}.",
            "data" to c.store.userJson(p)
        )
    }

    /** verifyEmail(email, code): the last code sent verifies the account. */
    fun verifyEmail(c: Call): Any {
        val p = c.store.patientByEmail(c.f("email")) ?: throw Refusal(404, "No account with this email.")
        if (p.verified) throw Refusal(409, "This email is already verified. Please sign in.")
        val key = p.email.lowercase()
        if (c.f("code").isEmpty() || c.store.verificationCodes[key] != c.f("code")) {
            throw Refusal(400, "Invalid verification code.")
        }
        p.verified = true
        c.store.verificationCodes.remove(key)
        return linkedMapOf(
            "success" to true, "verified" to true, "message" to "Email verified. You can sign in now.",
            "filepath" to c.store.settings.filepath, "data" to c.store.userJson(p)
        )
    }

    /** resendVerificationCode(email): a new code for an unverified account. */
    fun resendVerificationCode(c: Call): Any {
        val p = c.store.patientByEmail(c.f("email")) ?: throw Refusal(404, "No account with this email.")
        if (p.verified) throw Refusal(409, "This email is already verified. Please sign in.")
        sendCode(c.store, p)
        return mapOf("success" to true, "message" to "A new verification code has been sent to ${p.email}.")
    }

    /** signUpSocial(fname, lname, email, password, phone_contact): finds or creates the account, verified, and signs in. */
    fun signUpSocial(c: Call): Any {
        val email = c.f("email")
        if (!EMAIL.matches(email)) throw Refusal(400, "Please enter a valid email address.")
        val p = c.store.patientByEmail(email) ?: run {
            if (c.f("fname").isEmpty()) throw Refusal(400, "First name is required.")
            newPatient(c, email, verified = true)
        }
        p.verified = true
        return signedIn(c.store, p, "Login successful")
    }

    /** updateProfile(token, id, fname, lname, DOB, sex, phone_contact, city, blood_group, country_code, title, ...) */
    fun updateProfile(c: Call): Any {
        val p = c.patient
        applyProfile(c, p)
        return linkedMapOf("success" to true, "message" to "Profile updated successfully.", "data" to c.store.userJson(p))
    }

    /** updateProfileWithImage: the same fields as parts, the picture as the file part ("profile_image" or "image"). */
    fun updateProfileWithImage(c: Call): Any {
        val p = c.patient
        val image = c.files["profile_image"] ?: c.files["image"] ?: c.files.values.firstOrNull()
            ?: throw Refusal(400, "The profile image is missing.")
        if (image.bytes.isEmpty()) throw Refusal(400, "The profile image is empty.")
        applyProfile(c, p)
        val name = safeName(image.fileName).ifEmpty { "${p.id}_profile.jpg" }
        c.store.uploads[name] = image.bytes
        p.profile_image = name
        return linkedMapOf("success" to true, "message" to "Profile updated successfully.", "data" to c.store.userJson(p))
    }

    /** get_patient_verified_phno(patientId): the patient's number and whether it is verified. */
    fun getVerifiedPhone(c: Call): Any {
        val p = c.patient
        val status = p.phone_status ?: "unverified"
        return mapOf(
            "statuscode" to 200,
            "data" to mapOf(
                "message" to if (status == "verified") "Phone number is verified" else "No verified phone number",
                "status" to status, "phoneno" to (p.phone ?: "")
            )
        )
    }

    /** set_patient_phno(patientId, phoneno, status): keeps the number (digits only) and its status. */
    fun setPhone(c: Call): Any {
        val digits = c.f("phoneno").filter { it.isDigit() }
        if (digits.length !in 8..15) throw Refusal(400, "Invalid phone number.")
        if (c.f("status").isEmpty()) throw Refusal(400, "The phone number status is missing.")
        val p = c.patient
        p.phone = digits
        p.phone_status = c.f("status")
        return mapOf(
            "statuscode" to 200,
            "data" to mapOf("message" to "Phone number saved", "status" to p.phone_status, "phoneno" to digits)
        )
    }

    /** sendFirebaseToken(user_id, device_id, device_type, os_version, token, app_version, version_time): keeps the push token. */
    fun sendFirebaseToken(c: Call): Any {
        if (c.f("token").isEmpty()) throw Refusal(400, "The push token is missing.")
        val userId = c.patient.id.toString()
        c.store.pushTokens.removeAll { it["user_id"] == userId && it["token"] == c.f("token") }
        c.store.pushTokens.add(
            listOf("device_id", "device_type", "os_version", "token", "app_version", "version_time")
                .associateWith { c.f(it) } + ("user_id" to userId)
        )
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Successful!"))
    }

    private fun signedIn(store: Store, p: Patient, message: String): Map<String, Any?> {
        val (sessionId, token) = store.openSession(p)
        return linkedMapOf(
            "success" to true, "message" to message, "verified" to true, "token" to token,
            "sessionid" to sessionId, "filepath" to store.settings.filepath, "data" to store.userJson(p)
        )
    }

    private fun newPatient(c: Call, email: String, verified: Boolean): Patient {
        val password = c.raw("password")
        val salt = if (password.isEmpty()) null else c.store.randomHex(8)
        val p = Patient(
            c.store.newId(), email, salt, salt?.let { Store.hash(it, password) }, verified, null,
            c.f("fname"), c.f("lname"), null, null, c.f("phone_contact").ifEmpty { null }, null, null, null, "",
            null, null
        )
        c.store.patients.add(p)
        return p
    }

    private fun sendCode(store: Store, p: Patient) {
        val code = store.newCode()
        store.verificationCodes[p.email.lowercase()] = code
        StandInServer.log("e-mail to ${p.email}: your verification code is $code")
    }

    private fun applyProfile(c: Call, p: Patient) {
        if (c.f("fname").isEmpty() || c.f("lname").isEmpty()) throw Refusal(400, "First and last name are required.")
        p.fname = c.f("fname")
        p.lname = c.f("lname")
        if (c.has("title")) p.title = c.f("title")
        if (c.has("DOB")) p.DOB = c.f("DOB")
        if (c.has("sex")) p.sex = c.f("sex")
        if (c.has("phone_contact")) p.phone_contact = c.f("phone_contact")
        if (c.has("city")) p.city = c.f("city")
        if (c.has("country_code")) p.country_code = c.f("country_code")
        if (c.has("blood_group")) p.blood_group = c.f("blood_group")
    }

    fun safeName(name: String): String = File(name).name.replace(Regex("[^A-Za-z0-9._-]"), "_").trimStart('.')
}
