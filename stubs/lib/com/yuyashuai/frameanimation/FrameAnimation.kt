// Stand-in for the frameanimation library (not served): its play settings.
package com.yuyashuai.frameanimation

object FrameAnimation {
    enum class RepeatMode { INFINITE, ONCE }
    enum class ScaleType { CENTER_INSIDE, FIT_XY }
}
