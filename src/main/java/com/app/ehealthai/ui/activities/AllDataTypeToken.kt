/*
 * Captures the ArrayList<String> type so Gson can deserialize string lists.
 */
package com.app.ehealthai.ui.activities

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class AllDataTypeToken : TypeToken<ArrayList<String>>() {
}
