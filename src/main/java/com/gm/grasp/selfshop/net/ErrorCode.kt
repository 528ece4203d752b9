package com.gm.grasp.selfshop.net

object ErrorCode {
    const val NET_ERROR = -1
    /** The server was rebuilt: this bind no longer exists. */
    const val BIND_NOT_EXIST = 4001
}
