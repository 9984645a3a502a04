/*
 * Every accessor opens the same private preferences file by name, so a value written through any
 * save overload is seen by the matching getter. Writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.app.ehealthai.utils

import android.content.Context
import android.content.SharedPreferences
import com.app.ehealthai.models.responses.UserData
import com.google.gson.Gson

/**
 * The app's stored settings and session, in one SharedPreferences file. The signed-in user is kept
 * as Gson JSON. A string that was never saved reads as "", which the screens take as "no session".
 */
object SharedPrefs {

    private const val PREFS_NAME = "ehealthai_prefs"
    private const val USER_DATA = "user_data"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when no user was stored, because Gson gives null for null JSON input.
     */
    fun getUserData(context: Context): UserData? =
        Gson().fromJson(prefs(context).getString(USER_DATA, null), UserData::class.java)

    fun setUserData(context: Context, userData: UserData) {
        prefs(context).edit().putString(USER_DATA, Gson().toJson(userData)).apply()
    }

    fun removeUserData(context: Context) {
        prefs(context).edit().remove(USER_DATA).apply()
    }

    /**
     * Removes the user and every other key, unlike removeUserData.
     */
    fun deleteAll(context: Context) {
        prefs(context).edit().clear().apply()
    }

    fun getString(context: Context, key: String): String? = prefs(context).getString(key, "")

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean =
        prefs(context).getBoolean(key, defaultValue)

    /**
     * A missing int reads as 0, so a stored 0 cannot be told apart from one that was never saved.
     */
    fun getInt(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    fun save(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun save(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    fun save(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }
}
