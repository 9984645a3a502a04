// Stands in for com.toptoche.searchablespinnerlibrary.SearchableSpinner (SearchableSpinner), which
// is not served and can't be had here: a Spinner that, when tapped, opens a dialog with its title, a
// search box and its adapter's items (filtered by what is typed); picking one selects it, and the
// positive button closes the dialog.
package com.toptoche.searchablespinnerlibrary

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner

class SearchableSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Spinner(context, attrs) {

    private var title: String? = null
    private var positiveButton: String? = null

    fun setTitle(strTitle: String) {
        title = strTitle
    }

    fun setPositiveButton(strPositiveButton: String) {
        positiveButton = strPositiveButton
    }

    override fun performClick(): Boolean {
        val source = adapter ?: return true
        val items = (0 until source.count).map { source.getItem(it).toString() }
        val shown = ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList(items))
        val search = EditText(context).apply { isSingleLine = true }
        val list = ListView(context).apply { adapter = shown }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(search)
            addView(list)
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(content)
            .setPositiveButton(positiveButton ?: context.getString(android.R.string.ok), null)
            .create()
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val query = s.toString().trim()
                shown.clear()
                shown.addAll(items.filter { it.contains(query, ignoreCase = true) })
            }
        })
        list.setOnItemClickListener { _, _, position, _ ->
            setSelection(items.indexOf(shown.getItem(position) ?: return@setOnItemClickListener))
            dialog.dismiss()
        }
        dialog.show()
        return true
    }
}
