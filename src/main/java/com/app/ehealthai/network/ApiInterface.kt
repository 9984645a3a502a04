/*
 * Declares the Retrofit service that the app's screens use for every server request. Each method
 * only builds a Call that sends one form-encoded or multipart POST and parses the reply body into
 * the named response type. Nothing is sent until the caller runs the Call with execute or enqueue.
 * A Call can run only once, so a retry needs clone or a new call. Every parameter is a non-null
 * String or a RequestBody part, so a nullable value must be turned into text before the call.
 * Because most parameters share one type, an argument passed in the wrong position still compiles
 * and goes out under another field name.
 */
package com.app.ehealthai.network

import com.app.ehealthai.doctor.models.responses.GetVitalsResponse
import com.app.ehealthai.models.responses.AddRatingResponse
import com.app.ehealthai.models.responses.AddTicketResponse
import com.app.ehealthai.models.responses.BloodResponse
import com.app.ehealthai.models.responses.CancelAppointmentResponse
import com.app.ehealthai.models.responses.CoronaHistoryResponse
import com.app.ehealthai.models.responses.DoctorAvailability
import com.app.ehealthai.models.responses.DoctorFeedbackResponse
import com.app.ehealthai.models.responses.DoctorNotesResponse
import com.app.ehealthai.models.responses.GetAmbulanceResponse
import com.app.ehealthai.models.responses.GetChronicConditionsResponse
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.models.responses.GetDiseaseInfoResponse
import com.app.ehealthai.models.responses.GetDoctorsResponse
import com.app.ehealthai.models.responses.GetNotificationsResponse
import com.app.ehealthai.models.responses.GetPatientDocuments
import com.app.ehealthai.models.responses.GetSpecialityResponse
import com.app.ehealthai.models.responses.GetTicketsResponse
import com.app.ehealthai.models.responses.JazzCashConfigurationsResponse
import com.app.ehealthai.models.responses.JazzCashPaymentMethodsResponse
import com.app.ehealthai.models.responses.LoginResponse
import com.app.ehealthai.models.responses.MakeAppointmentResponse
import com.app.ehealthai.models.responses.MyAppointmentsResponse
import com.app.ehealthai.models.responses.PatientBillingResponse
import com.app.ehealthai.models.responses.PhoneNumberStatusResponse
import com.app.ehealthai.models.responses.ResendVerificationCodeResponse
import com.app.ehealthai.models.responses.SendFirebaseTokenResponse
import com.app.ehealthai.models.responses.SendNotificationResponse
import com.app.ehealthai.models.responses.SetDocFavResponse
import com.app.ehealthai.models.responses.SubmitCoronaResultResponse
import com.app.ehealthai.models.responses.UpdateUserProfileResponse
import com.app.ehealthai.models.responses.UploadPatientFileResponse
import com.app.ehealthai.models.responses.VerifyEmailResponse
import com.app.ehealthai.models.responses.docNotesResponse
import com.app.ehealthai.models.responses.getallrecordsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The app's server calls (ApiUtils.getAPIService). Every call is a POST to the path named as the
 * method, relative to base_url. Its arguments go as form fields named as the Kotlin parameters;
 * the multipart calls send parts named the same way, the file part under the name its caller gives
 * to MultipartBody.Part.createFormData. Most calls end with the session (sessionid), the user's
 * email (username) and the user type (usertype, "PATIENT").
 */
interface ApiInterface {

    // Doctors, specialities and cities

    @FormUrlEncoded
    @POST("getSpecialities")
    fun getSpecialities(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetSpecialityResponse>

    /**
     * Takes nothing but the session fields.
     */
    @FormUrlEncoded
    @POST("getCities")
    fun getCities(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetCitiesResponse>

    /**
     * The city and speciality filters come before the session fields, so positional callers must
     * pass them first.
     */
    @FormUrlEncoded
    @POST("getDoctors")
    fun getDoctors(
        @Field("city") city: String,
        @Field("speciality") speciality: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetDoctorsResponse>

    /**
     * lat, lng and distance travel as text, so the caller formats the numbers itself. The reply
     * has the same GetDoctorsResponse type as getDoctors and the other searches and is read the
     * same way.
     */
    @FormUrlEncoded
    @POST("nearby_location")
    fun nearby_location(
        @Field("lat") lat: String,
        @Field("lng") lng: String,
        @Field("distance") distance: String,
        @Field("speciality") speciality: String,
        @Field("country") country: String,
        @Field("city") city: String,
        @Field("doctorname") doctorname: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetDoctorsResponse>

    /**
     * Takes every nearby_location field plus facilityname, aptype, aptdate, free, custom, lms, lme
     * and doctortype. The session fields sit between free and custom, so the last four arguments
     * come after usertype.
     */
    @FormUrlEncoded
    @POST("search_doctors")
    fun search_doctors(
        @Field("lat") lat: String,
        @Field("lng") lng: String,
        @Field("distance") distance: String,
        @Field("speciality") speciality: String,
        @Field("country") country: String,
        @Field("city") city: String,
        @Field("doctorname") doctorname: String,
        @Field("facilityname") facilityname: String,
        @Field("aptype") aptype: String,
        @Field("aptdate") aptdate: String,
        @Field("free") free: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("custom") custom: String,
        @Field("lms") lms: String,
        @Field("lme") lme: String,
        @Field("doctortype") doctortype: String
    ): Call<GetDoctorsResponse>

    /**
     * Here the session fields come first and aptdate last, the reverse of most calls. With every
     * argument typed String, a swapped order compiles and sends values under the wrong names.
     */
    @FormUrlEncoded
    @POST("search_free")
    fun search_free(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("aptdate") aptdate: String
    ): Call<GetDoctorsResponse>

    /**
     * Same order as search_free, with doctortype in the place of aptdate.
     */
    @FormUrlEncoded
    @POST("search_free_category")
    fun search_free_category(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("doctortype") doctortype: String
    ): Call<GetDoctorsResponse>

    /**
     * Sends the same four fields as search_free_category but is parsed into getallrecordsResponse,
     * whose data list is declared non-nullable, unlike most replies here.
     */
    @FormUrlEncoded
    @POST("get_all_records")
    fun get_all_records(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("doctortype") doctortype: String
    ): Call<getallrecordsResponse>

    @FormUrlEncoded
    @POST("FeedbackRequestt")
    fun FeedbackRequestt(
        @Field("doctor_id") doctor_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<DoctorFeedbackResponse>

    // Favourites

    @FormUrlEncoded
    @POST("getFavDoc")
    fun getFavDoc(
        @Field("pid") pid: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetDoctorsResponse>

    /**
     * Sends did, pid and type under exactly those names. getFavDoc above takes the same pid field.
     */
    @FormUrlEncoded
    @POST("SetFavDoc")
    fun SetFavDoc(
        @Field("did") did: String,
        @Field("pid") pid: String,
        @Field("type") type: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<SetDocFavResponse>

    // Booking

    @FormUrlEncoded
    @POST("getDoctorOpenSlots")
    fun getDoctorOpenSlots(
        @Field("doctorId") doctorId: String,
        @Field("date") date: String,
        @Field("Authorization") Authorization: String,
        @Field("Useremail") Useremail: String,
        @Field("access_type") access_type: String
    ): Call<DoctorAvailability>

    /**
     * Shares PhoneNumberStatusResponse with set_patient_phno below, so one reply reader serves
     * both.
     */
    @FormUrlEncoded
    @POST("get_patient_verified_phno")
    fun get_patient_verified_phno(
        @Field("patientId") patientId: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<PhoneNumberStatusResponse>

    /**
     * phoneno and status follow the session fields here, and status goes as text, not as a number.
     */
    @FormUrlEncoded
    @POST("set_patient_phno")
    fun set_patient_phno(
        @Field("patientId") patientId: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("phoneno") phoneno: String,
        @Field("status") status: String
    ): Call<PhoneNumberStatusResponse>

    /**
     * Unlike the other calls, the session travels as sessionId, patientEmail and patientType. Form
     * field names are sent exactly as written, so these must keep this spelling. Every value, fee
     * and free included, goes as text.
     */
    @FormUrlEncoded
    @POST("makeAppointment")
    fun makeAppointment(
        @Field("doctorId") doctorId: String,
        @Field("convertdate") convertdate: String,
        @Field("patient_id") patient_id: String,
        @Field("fee") fee: String,
        @Field("start") start: String,
        @Field("description") description: String,
        @Field("type") type: String,
        @Field("sessionId") sessionId: String,
        @Field("patientEmail") patientEmail: String,
        @Field("patientType") patientType: String,
        @Field("free") free: String,
        @Field("facilityId") facilityId: String,
        @Field("specialistId") specialistId: String,
        @Field("patPhone") patPhone: String,
        @Field("cnic") cnic: String
    ): Call<MakeAppointmentResponse>

    /**
     * Needs only the session fields, and its reply type differs from that of
     * jazzcash_payment_methods below.
     */
    @FormUrlEncoded
    @POST("jazzcash_configurations")
    fun jazzcash_configurations(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<JazzCashConfigurationsResponse>

    /**
     * Both JazzCashPaymentMethodsResponse.data and its configurations list may be null, so callers
     * check each level before reading the paymentname and shortcode pairs.
     */
    @FormUrlEncoded
    @POST("jazzcash_payment_methods")
    fun jazzcash_payment_methods(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<JazzCashPaymentMethodsResponse>

    @Multipart
    @POST("uploadPatientFile")
    fun uploadPatientFile(
        @Part("pid") pid: RequestBody,
        @Part("doctorid") doctorid: RequestBody,
        @Part("doc_type") doc_type: RequestBody,
        @Part uploadfile: MultipartBody.Part,
        @Part("sessionid") sessionid: RequestBody,
        @Part("username") username: RequestBody,
        @Part("usertype") usertype: RequestBody,
        @Part("filename") filename: RequestBody
    ): Call<UploadPatientFileResponse>

    // Appointments, notes and rating

    @FormUrlEncoded
    @POST("getMyAppointments")
    fun getMyAppointments(
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<MyAppointmentsResponse>

    /**
     * CancelAppointmentResponse is also the reply type of delete_ticket, delete_patient_docs,
     * delete_coronahistory and add_vitals, so one reply reader serves all five.
     */
    @FormUrlEncoded
    @POST("cancelAppointmentRequest")
    fun cancelAppointmentRequest(
        @Field("appointment_id") appointment_id: String,
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<CancelAppointmentResponse>

    /**
     * Parsed into docNotesResponse, whose data may be null. get_doctor_documents_appt below fills
     * DoctorNotesResponse instead.
     */
    @FormUrlEncoded
    @POST("docNotesRequest")
    fun docNotesRequest(
        @Field("appointment_id") appointment_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<docNotesResponse>

    /**
     * appointment_id comes after the session fields here, unlike docNotesRequest above. The
     * reply's data may be null, but once present its documents list is declared non-null.
     */
    @FormUrlEncoded
    @POST("get_doctor_documents_appt")
    fun get_doctor_documents_appt(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("appointment_id") appointment_id: String
    ): Call<DoctorNotesResponse>

    /**
     * rating goes as text, so the caller converts the chosen value to a String. All nine fields
     * are required Strings, so an empty title or comment is still passed as an empty string.
     */
    @FormUrlEncoded
    @POST("ratingRequest")
    fun ratingRequest(
        @Field("doctor_id") doctor_id: String,
        @Field("patient_id") patient_id: String,
        @Field("rating") rating: String,
        @Field("title") title: String,
        @Field("comments") comments: String,
        @Field("appointment_id") appointment_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<AddRatingResponse>

    // Profile, push token and notifications

    @FormUrlEncoded
    @POST("updateProfile")
    fun updateProfile(
        @Field("token") token: String,
        @Field("id") id: String,
        @Field("fname") fname: String,
        @Field("lname") lname: String,
        @Field("DOB") DOB: String,
        @Field("sex") sex: String,
        @Field("phone_contact") phone_contact: String,
        @Field("city") city: String,
        @Field("blood_group") blood_group: String,
        @Field("country_code") country_code: String,
        @Field("title") title: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<UpdateUserProfileResponse>

    /** The token is a String, so in this multipart call it goes as a header of that name. */
    @Multipart
    @POST("updateProfileWithImage")
    fun updateProfileWithImage(
        @Header("token") token: String,
        @Part("id") id: RequestBody,
        @Part("fname") fname: RequestBody,
        @Part("lname") lname: RequestBody,
        @Part("DOB") DOB: RequestBody,
        @Part("sex") sex: RequestBody,
        @Part("phone_contact") phone_contact: RequestBody,
        @Part("city") city: RequestBody,
        @Part("country_code") country_code: RequestBody,
        @Part("blood_group") blood_group: RequestBody,
        @Part("title") title: RequestBody,
        @Part image: MultipartBody.Part,
        @Part("sessionid") sessionid: RequestBody,
        @Part("username") username: RequestBody,
        @Part("usertype") usertype: RequestBody
    ): Call<UpdateUserProfileResponse>

    /**
     * Every device detail travels as text, and the user goes as user_id rather than patient_id.
     * app_version and version_time are separate fields.
     */
    @FormUrlEncoded
    @POST("sendFirebaseToken")
    fun sendFirebaseToken(
        @Field("user_id") user_id: String,
        @Field("device_id") device_id: String,
        @Field("device_type") device_type: String,
        @Field("os_version") os_version: String,
        @Field("token") token: String,
        @Field("app_version") app_version: String,
        @Field("version_time") version_time: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<SendFirebaseTokenResponse>

    /**
     * Carries only doctor_id, message and the session fields, with no patient id.
     */
    @FormUrlEncoded
    @POST("sendNotification")
    fun sendNotification(
        @Field("doctor_id") doctor_id: String,
        @Field("message") message: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<SendNotificationResponse>

    // Customer support

    @FormUrlEncoded
    @POST("add_ticket")
    fun add_ticket(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("patient_id") patient_id: String,
        @Field("doctor_id") doctor_id: String,
        @Field("appointment_id") appointment_id: String,
        @Field("subject") subject: String,
        @Field("description") description: String
    ): Call<AddTicketResponse>

    /**
     * Takes both patient_id and ticket_id, after the session fields.
     */
    @FormUrlEncoded
    @POST("get_ticket_history")
    fun get_ticket_history(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String,
        @Field("patient_id") patient_id: String,
        @Field("ticket_id") ticket_id: String
    ): Call<GetTicketsResponse>

    /**
     * Names the ticket by ticket_id alone, and here it comes before the session fields.
     */
    @FormUrlEncoded
    @POST("delete_ticket")
    fun delete_ticket(
        @Field("ticket_id") ticket_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<CancelAppointmentResponse>

    // Health records and vitals

    @FormUrlEncoded
    @POST("GetVitalsRequest")
    fun GetVitalsRequest(
        @Field("appointment_id") appointment_id: String,
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetVitalsResponse>

    /**
     * Sends both id and file_name, the names of the matching Document fields. Document.id is an
     * Int and must be turned into text here.
     */
    @FormUrlEncoded
    @POST("delete_patient_docs")
    fun delete_patient_docs(
        @Field("id") id: String,
        @Field("file_name") file_name: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<CancelAppointmentResponse>

    // Health services

    @FormUrlEncoded
    @POST("GetDiseaseInfo")
    fun GetDiseaseInfo(
        @Field("speciality_id") speciality_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetDiseaseInfoResponse>

    /**
     * This call and GetTravelAreas below take the same fields and parse into the same
     * GetChronicConditionsResponse; only the path differs.
     */
    @FormUrlEncoded
    @POST("GetChronicConditions")
    fun GetChronicConditions(
        @Field("speciality_id") speciality_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetChronicConditionsResponse>

    /**
     * The reply is read as GetChronicConditionsResponse, the same type as GetChronicConditions.
     */
    @FormUrlEncoded
    @POST("GetTravelAreas")
    fun GetTravelAreas(
        @Field("speciality_id") speciality_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetChronicConditionsResponse>

    /**
     * Every answer goes as text under the short names shown, with user_id first and speciality_id
     * just before the session fields. None is optional, so an unanswered one is still passed.
     */
    @FormUrlEncoded
    @POST("CalculateCorona")
    fun CalculateCorona(
        @Field("user_id") user_id: String,
        @Field("age") age: String,
        @Field("temp") temp: String,
        @Field("cough") cough: String,
        @Field("breathing") breathing: String,
        @Field("rn") rn: String,
        @Field("fmp") fmp: String,
        @Field("cc") cc: String,
        @Field("sd") sd: String,
        @Field("th") th: String,
        @Field("speciality_id") speciality_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<SubmitCoronaResultResponse>

    /**
     * Takes user_id, the same field name CalculateCorona sends.
     */
    @FormUrlEncoded
    @POST("CoronaHistory")
    fun CoronaHistory(
        @Field("user_id") user_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<CoronaHistoryResponse>

    /**
     * Takes only id and the session fields. As with the other deletes, the reply is
     * CancelAppointmentResponse.
     */
    @FormUrlEncoded
    @POST("delete_coronahistory")
    fun delete_coronahistory(
        @Field("id") id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<CancelAppointmentResponse>

    /**
     * Shares BloodResponse with donatebloodrequirement below, and both send city and bloodgroup
     * under the same names.
     */
    @FormUrlEncoded
    @POST("searchbloodrequirement")
    fun searchbloodrequirement(
        @Field("patient_id") patient_id: String,
        @Field("city") city: String,
        @Field("bloodgroup") bloodgroup: String,
        @Field("location") location: String,
        @Field("patientdetails") patientdetails: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<BloodResponse>

    /**
     * Each of the short-named answers is a required String and goes before city and bloodgroup.
     */
    @FormUrlEncoded
    @POST("donatebloodrequirement")
    fun donatebloodrequirement(
        @Field("patient_id") patient_id: String,
        @Field("rno") rno: String,
        @Field("dno") dno: String,
        @Field("last_donation") last_donation: String,
        @Field("nod") nod: String,
        @Field("taken_liquid") taken_liquid: String,
        @Field("location_hof") location_hof: String,
        @Field("lsm") lsm: String,
        @Field("sufferfrom") sufferfrom: String,
        @Field("city") city: String,
        @Field("bloodgroup") bloodgroup: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<BloodResponse>

    /**
     * Needs only the session fields. GetAmbulanceResponse.data may be null and must be checked
     * before the list is read.
     */
    @FormUrlEncoded
    @POST("getAmbulanceInfo")
    fun getAmbulanceInfo(
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetAmbulanceResponse>

    // Area 7, health records and vitals: saving the vitals the patient confirmed (VitalsConfirmation)
    // and listing the patient's documents (UserDocumentsActivity)

    @FormUrlEncoded
    @POST("add_vitals")
    fun add_vitals(
        @Field("appointmentId") appointmentId: String,
        @Field("patientId") patientId: String,
        @Field("sender_id") sender_id: String,
        @Field("breathingval") breathingval: String,
        @Field("breathing2val") breathing2val: String,
        @Field("oxygenval") oxygenval: String,
        @Field("oxygen2val") oxygen2val: String,
        @Field("pulseval") pulseval: String,
        @Field("pulse2val") pulse2val: String,
        @Field("height_cm") height_cm: String,
        @Field("height_inch") height_inch: String,
        @Field("heightunit") heightunit: String,
        @Field("height_ad") height_ad: String,
        @Field("heightfval") heightfval: String,
        @Field("weight_kg") weight_kg: String,
        @Field("weight_lb") weight_lb: String,
        @Field("weightunit") weightunit: String,
        @Field("temparature_f") temparature_f: String,
        @Field("temparature_c") temparature_c: String,
        @Field("temparature_ad") temparature_ad: String,
        @Field("tempunit") tempunit: String,
        @Field("sugar_type") sugar_type: String,
        @Field("sugarval") sugarval: String,
        @Field("bp1val") bp1val: String,
        @Field("bp2val") bp2val: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<CancelAppointmentResponse>

    /**
     * patient_id comes first, then the session fields.
     */
    @FormUrlEncoded
    @POST("get_patient_documents")
    fun get_patient_documents(
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetPatientDocuments>

    // Sign-in, notifications and billing (area 1-2: start, sign-in, home, drawer, profile)

    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("email") email: String,
        @Field("password") password: String
    ): Call<LoginResponse>

    /**
     * This call and signUpSocial below send the same five fields and parse into LoginResponse, the
     * same reply type as login. Like login, verifyEmail and resendVerificationCode, they carry no
     * session fields.
     */
    @FormUrlEncoded
    @POST("signup")
    fun signup(
        @Field("fname") fname: String,
        @Field("lname") lname: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("phone_contact") phone_contact: String
    ): Call<LoginResponse>

    /**
     * Sends the email together with a code.
     */
    @FormUrlEncoded
    @POST("verifyEmail")
    fun verifyEmail(
        @Field("email") email: String,
        @Field("code") code: String
    ): Call<VerifyEmailResponse>

    /**
     * Sends only the email.
     */
    @FormUrlEncoded
    @POST("resendVerificationCode")
    fun resendVerificationCode(
        @Field("email") email: String
    ): Call<ResendVerificationCodeResponse>

    /**
     * Same fields, field order and reply type as signup; only the path differs.
     */
    @FormUrlEncoded
    @POST("signUpSocial")
    fun signUpSocial(
        @Field("fname") fname: String,
        @Field("lname") lname: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("phone_contact") phone_contact: String
    ): Call<LoginResponse>

    /**
     * GetNotificationsResponse.data is a nullable list, so a reply without it needs a check before
     * anything is shown.
     */
    @FormUrlEncoded
    @POST("get_notifications")
    fun get_notifications(
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<GetNotificationsResponse>

    /**
     * In the reply's summaryData the appointment counts are Ints, while total_paid and total_due
     * are text shown with the currency symbol, so any sum needs parsing first.
     */
    @FormUrlEncoded
    @POST("get_billing_summary")
    fun get_billing_summary(
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<PatientBillingResponse>

    // Video visits and chat (area: appointments, video consultation and chat)

    /** The doctor and appointment of a video visit's room (VideoSessionActivity, RoomDataCallback). */
    @FormUrlEncoded
    @POST("get_room_data")
    fun get_room_data(
        @Field("roomid") roomid: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<com.app.ehealthai.models.responses.RoomDataResponse>

    /** The doctors the patient has appointments with, to start a chat with (UserChatsActivity). */
    @FormUrlEncoded
    @POST("get_appointment_doctors")
    fun get_appointment_doctors(
        @Field("patient_id") patient_id: String,
        @Field("sessionid") sessionid: String,
        @Field("username") username: String,
        @Field("usertype") usertype: String
    ): Call<com.app.ehealthai.models.responses.GetAppointmentDoctorList>
}
