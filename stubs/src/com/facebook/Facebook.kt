// Stand-in for the Facebook SDK core (com.facebook), a sign-in service that is not here. Together
// with com.facebook.login.LoginManager it signs in only with what the user typed into its own
// dialog: the access token carries that profile, and the Graph "me" request answers from it.
package com.facebook

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class FacebookException(message: String) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

interface CallbackManager {
    /** The stand-in's login answers from its own dialog, not through an activity result, so this takes none. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    var loginCallback: FacebookCallback<*>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
}

/** A token for the profile the user typed: keys id, first_name, last_name, name, email, each only if typed. */
class AccessToken internal constructor(
    val token: String,
    val userId: String,
    internal val profile: Map<String, String>
)

class GraphResponse internal constructor(val jsonObject: JSONObject)

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback
) {
    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject, response: GraphResponse)
    }

    var parameters = Bundle()

    /** Answers on the main thread with the fields asked for (or id and name) that the profile holds. */
    fun executeAsync() {
        val fields = parameters.getString("fields")?.split(",")?.map { it.trim().substringBefore('.') }
            ?: listOf("id", "name")
        val answer = JSONObject()
        accessToken?.profile?.forEach { (key, value) -> if (key in fields) answer.put(key, value) }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(answer, GraphResponse(answer)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}
