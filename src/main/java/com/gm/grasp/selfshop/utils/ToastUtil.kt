/*
 * Shows the given text as a Toast, with either short or long duration.
 */
package com.gm.grasp.selfshop.utils

import android.content.Context
import android.widget.Toast

fun showShortToast(context: Context, content: String){
    Toast.makeText(context,content, Toast.LENGTH_SHORT).show()
}

fun showLongToast(context: Context, content: String){
    Toast.makeText(context,content, Toast.LENGTH_LONG).show()
}
