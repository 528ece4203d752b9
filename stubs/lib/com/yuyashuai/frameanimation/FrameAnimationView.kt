// Stand-in for the frameanimation library (not served): a view that plays the PNG frames of an assets folder
// in a loop, centred inside the view (the only repeat and scale modes the app uses).
package com.yuyashuai.frameanimation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

class FrameAnimationView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val frames = ArrayList<Bitmap>()
    private var index = 0
    private var interval = 100L
    private var running = false
    private val ticker = Handler(Looper.getMainLooper())
    private val dst = RectF()

    private val nextFrame = object : Runnable {
        override fun run() {
            index = (index + 1) % frames.size
            invalidate()
            ticker.postDelayed(this, interval)
        }
    }

    /**
     * The mode is ignored, so every animation loops here, while the library plays by the repeat
     * mode it is given.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setRepeatMode(mode: FrameAnimation.RepeatMode) {
    }

    /**
     * Also ignored here; the library scales frames by the type given.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setScaleType(type: FrameAnimation.ScaleType) {
    }

    fun setFrameInterval(ms: Int) {
        interval = ms.toLong()
    }

    fun playAnimationFromAssets(dir: String) {
        frames.clear()
        context.assets.list(dir)!!.sorted().forEach { name ->
            context.assets.open("$dir/$name").use { BitmapFactory.decodeStream(it)?.let(frames::add) }
        }
        index = 0
        start()
    }

    fun onPause() {
        running = false
        ticker.removeCallbacks(nextFrame)
    }

    fun onResume() {
        if (!running && frames.isNotEmpty()) start()
    }

    private fun start() {
        running = true
        ticker.removeCallbacks(nextFrame)
        ticker.postDelayed(nextFrame, interval)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val frame = frames.getOrNull(index) ?: return
        val scale = minOf(1f, width.toFloat() / frame.width, height.toFloat() / frame.height)
        val w = frame.width * scale
        val h = frame.height * scale
        dst.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
        canvas.drawBitmap(frame, null, dst, null)
    }
}
