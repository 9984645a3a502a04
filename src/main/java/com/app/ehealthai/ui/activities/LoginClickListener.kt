/*
 * On click, starts a Facebook login that asks for public_profile and email. On success it sends a
 * Graph "me" request and passes the returned first name, last name and email to the activity's
 * signUpSocial. The CallbackManager the login callback is registered with is stored on the
 * activity. Cancel and error are only logged, so the user sees no message.
 */
package com.app.ehealthai.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import com.app.ehealthai.utils.toast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

internal class LoginClickListener(private val activity: LoginActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        // A new CallbackManager is created on every click and stored on the activity, and the
        // callback below is registered against this instance.
        activity.callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
                .logInWithReadPermissions(activity, listOf("public_profile", "email"))

        // Registered right after login starts, which still works because the login result is
        // delivered asynchronously after this method returns.
        LoginManager.getInstance()
                .registerCallback(activity.callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        Log.d("TAG", "Facebook login succeeded")

                        // The lambda runs when the asynchronous request below completes, and any
                        // exception while reading the profile JSON is caught by the outer try and
                        // reported with a toast.
                        val request = GraphRequest.newMeRequest(
                                loginResult.accessToken
                        ) { `object`, response ->
                            try {
                                // Sign-up proceeds only when the profile has an id. getString
                                // throws if first_name, last_name or email is missing, e.g. when
                                // email was declined; the user is then told to try again.
                                if (`object`.has("id")) {
                                    val firstName = `object`.getString("first_name")
                                    val lastName = `object`.getString("last_name")
                                    val email = `object`.getString("email")
                                    Log.e("TAG", firstName)
                                    Log.e("TAG", lastName)
                                    Log.e("TAG", email)
                                    try {

                                        // signUpSocial has its own catch, so its failures show the
                                        // same toast without a stack trace, and the outer catch
                                        // handles only JSON reading errors.
                                        activity.signUpSocial(firstName, lastName, email, "", "")
                                    } catch (e: Exception) {
                                        activity.toast("Error: Try again")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e("TAG", e.toString())
                                activity.toast("Error: Try again")
                            }
                        }
                        // Only these fields are returned, so dropping email from this list would
                        // make the getString("email") call above throw.
                        val parameters = Bundle()
                        parameters.putString(
                                "fields",
                                "first_name,last_name,email,id,picture.type(large)"
                        )
                        request.parameters = parameters
                        // The request runs asynchronously, and its result reaches the lambda
                        // passed to newMeRequest.
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        Log.d("TAG", "Facebook onCancel.")
                    }

                    override fun onError(error: FacebookException) {
                        Log.e("TAG", "Facebook onError." + error.toString())
                    }
                })
    }

}
