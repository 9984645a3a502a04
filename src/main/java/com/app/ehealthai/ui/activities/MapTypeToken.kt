/*
 * Captures the HashMap<String, String> type so Gson can deserialize string maps.
 */
package com.app.ehealthai.ui.activities

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class MapTypeToken : TypeToken<HashMap<String, String>>() {
}
