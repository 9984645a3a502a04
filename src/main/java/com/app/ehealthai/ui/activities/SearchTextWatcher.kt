package com.app.ehealthai.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.widget.Filterable

//this is used for filtering data which is already loaded in the adapter
 class SearchTextWatcher : TextWatcher {
    private var alldataAdapter:Filterable? = null
    constructor(alldataAdapter: Filterable?) {
      this.alldataAdapter = alldataAdapter
    }



   override fun afterTextChanged(s: Editable) {
      // Filtering runs asynchronously over the adapter's own data; a null adapter throws on the
      // first edit.
      alldataAdapter!!.filter.filter(s)
   }

   override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

   }

   override fun onTextChanged(s: CharSequence, startNum: Int, before: Int, count: Int) {

   }


}
