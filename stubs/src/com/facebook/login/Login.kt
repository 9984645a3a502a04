// Stand-in for Facebook Login (com.facebook.login), a sign-in service that is not here. Logging in
// shows the stand-in's own plain dialog asking for first name, last name and email; Continue hands
// what was typed on as the signed-in profile (the email only when the "email" permission was asked
// for), Cancel or nothing typed reports a cancel. It never signs in beyond what the user typed.
package com.facebook.login

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import java.util.UUID

/**
 * Stands in for Facebook's login flow: logInWithReadPermissions asks for a profile in a local
 * dialog, and succeed or cancel reports through the callback that registerCallback stored on the
 * CallbackManagerImpl, so registerCallback must come first.
 */
class LoginResult internal constructor(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callbackManager: CallbackManagerImpl? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        // A manager not made by CallbackManager.Factory is silently ignored in this stub, unlike
        // the real SDK, which throws a FacebookException.
        val manager = callbackManager as? CallbackManagerImpl ?: return
        manager.loginCallback = callback
        this.callbackManager = manager
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val firstName = field(activity, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        val lastName = field(activity, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        val email = field(activity, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        val form = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * activity.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, 0)
            addView(firstName)
            addView(lastName)
            if ("email" in permissions) addView(email)
        }
        AlertDialog.Builder(activity)
            .setTitle("Log in with Facebook")
            .setView(form)
            .setPositiveButton("Continue") { _, _ ->
                val typed = linkedMapOf(
                    "first_name" to firstName.text.toString().trim(),
                    "last_name" to lastName.text.toString().trim(),
                    "email" to if ("email" in permissions) email.text.toString().trim() else ""
                ).filterValues { it.isNotEmpty() }
                if (typed.isEmpty()) cancel() else succeed(typed)
            }
            .setNegativeButton("Cancel") { _, _ -> cancel() }
            .setOnCancelListener { cancel() }
            .show()
    }

    private fun field(activity: Activity, hint: String, variation: Int) = EditText(activity).apply {
        this.hint = hint
        inputType = InputType.TYPE_CLASS_TEXT or variation
    }

    private fun succeed(typed: Map<String, String>) {
        val userId = UUID.nameUUIDFromBytes(typed.values.joinToString("\n").toByteArray()).toString()
        val profile = LinkedHashMap(typed)
        profile["id"] = userId
        listOfNotNull(typed["first_name"], typed["last_name"]).takeIf { it.isNotEmpty() }
            ?.let { profile["name"] = it.joinToString(" ") }
        val token = AccessToken(UUID.randomUUID().toString(), userId, profile)
        callback()?.onSuccess(LoginResult(token))
    }

    private fun cancel() {
        callback()?.onCancel()
    }

    @Suppress("UNCHECKED_CAST")
    private fun callback() = callbackManager?.loginCallback as FacebookCallback<LoginResult>?

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
