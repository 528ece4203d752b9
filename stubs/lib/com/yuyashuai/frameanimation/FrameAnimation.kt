// Stand-in for the frameanimation library (not served): its play settings.
package com.yuyashuai.frameanimation

object FrameAnimation {
    enum class RepeatMode { INFINITE }
    enum class ScaleType { CENTER_INSIDE }
}
