/*
 * Shows printer types in a spinner, one text row per entry. The item id is the type's typeId, so a
 * selected id can be used as the type directly. BaseAdapter's drop-down view falls back to
 * getView, so the same row appears both in the closed spinner and in its list.
 */
package com.gm.grasp.selfshop.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.gm.grasp.selfshop.adapter.model.PrinterTypeModel

class SpinnerPrinterTypeAdapter(private val list: List<PrinterTypeModel>) : BaseAdapter() {
    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    override fun getItemId(position: Int) = list[position].typeId.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled TextView when one is given.
        val view = convertView as TextView? ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) as TextView
        view.text = list[position].name
        return view
    }
}
