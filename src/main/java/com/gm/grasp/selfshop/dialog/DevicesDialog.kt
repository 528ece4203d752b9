/*
 * Base for the device pickers. It builds the view, asks the subclass for display names, and turns
 * button taps into onConfirm with the checked position or into onCancel. Subclasses fill their own
 * model list inside deviceNames, which runs once per view creation, so the positions passed back
 * index that list. For example, with three devices listed and the second checked, onConfirm
 * receives 1.
 */
package com.gm.grasp.selfshop.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.gm.grasp.selfshop.R

/** A titled device list with single choice and confirm / cancel buttons. */
abstract class DevicesDialog : DialogFragment() {
    protected abstract val titleId: Int

    protected abstract fun deviceNames(): List<String>

    /** position -1: nothing chosen */
    protected abstract fun onConfirm(position: Int)

    protected abstract fun onCancel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_devices, container, false)
        view.findViewById<TextView>(R.id.tvDevicesTitle).setText(titleId)
        val list = view.findViewById<ListView>(R.id.lvDevices)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        // deviceNames is called here, so a subclass's model list is refreshed whenever the view is
        // created.
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, deviceNames())
        // The checked position is read at tap time, and ListView returns -1 when no row is
        // checked.
        view.findViewById<View>(R.id.btnDevicesConfirm).setOnClickListener { onConfirm(list.checkedItemPosition) }
        view.findViewById<View>(R.id.btnDevicesCancel).setOnClickListener { onCancel() }
        return view
    }
}
