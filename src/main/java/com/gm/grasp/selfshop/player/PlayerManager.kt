/*
 * Announces a payment amount with Android TextToSpeech. The engine is created lazily on PosApp.app
 * and rebuilt whenever that instance changes. Text asked for before the engine is ready is held in
 * pending and spoken by the init callback.
 */
package com.gm.grasp.selfshop.player

import android.content.Context
import android.speech.tts.TextToSpeech
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.utils.getSubNumber
import java.util.Locale

/** Speaks the paid amount. The engine is made on the current app and speaks what came before it was ready. */
object PlayerManager {
    private var tts: TextToSpeech? = null
    private var ttsContext: Context? = null
    private var ready = false
    /**
     * Holds one text only, so a second call before the engine is ready replaces the first and only
     * the last amount is spoken.
     */
    private var pending: String? = null

    fun playGraspPay(amount: Double) {
        val text = "收款${getSubNumber(amount)}元"
        // Compares by identity (!==), so a new PosApp.app object forces a new engine.
        if (tts == null || ttsContext !== PosApp.app) {
            // Shuts down the old engine before it is replaced.
            tts?.shutdown()
            ttsContext = PosApp.app
            ready = false
            pending = text
            tts = TextToSpeech(PosApp.app) { status ->
                ready = status == TextToSpeech.SUCCESS
                if (ready) {
                    tts?.language = Locale.CHINA
                    pending?.let { speak(it) }
                }
                pending = null
            }
        } else if (ready) {
            speak(text)
        } else {
            pending = text
        }
    }

    private fun speak(text: String) {
        // QUEUE_ADD plays amounts one after another instead of cutting off an announcement already
        // playing.
        tts?.speak(text, TextToSpeech.QUEUE_ADD, null, "pay")
    }
}
