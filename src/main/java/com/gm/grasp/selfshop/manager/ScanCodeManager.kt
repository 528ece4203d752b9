/*
 * Collects the characters that a keyboard-style barcode scanner sends as key presses, and hands
 * the finished code to the listener when ENTER arrives. The buffer persists between calls, so the
 * activity's key events must be passed in, in order.
 */
package com.gm.grasp.selfshop.manager

import android.view.KeyEvent

/** The scanner types a code as key events; ENTER ends it. */
class ScanCodeManager {
    private var listener: ScanCodeResultListener? = null
    private val code = StringBuilder()

    fun setScanListener(listener: ScanCodeResultListener) {
        this.listener = listener
    }

    fun readKeyEvent(event: KeyEvent?) {
        // Only key-down counts, so each key adds one character, not two.
        if (event == null || event.action != KeyEvent.ACTION_DOWN) return
        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val scanned = code.toString()
            code.setLength(0)
            // The buffer is cleared first, and an ENTER with nothing typed reports nothing.
            // Example: 1, 2, 3, ENTER gives "123".
            if (scanned.isNotEmpty()) listener?.onScanFinish(scanned)
        } else if (event.unicodeChar != 0) {
            code.append(event.unicodeChar.toChar())
        }
    }

    abstract class ScanCodeResultListener {
        abstract fun onScanFinish(code: String)
    }
}
