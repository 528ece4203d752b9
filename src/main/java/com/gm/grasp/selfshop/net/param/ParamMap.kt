/*
 * HashMap of request parameters. putParam returns the map itself so calls can chain, and values
 * may be null.
 */
package com.gm.grasp.selfshop.net.param

class ParamMap : HashMap<String, Any?>() {
    fun putParam(key: String, value: Any?): ParamMap {
        put(key, value)
        return this
    }

    companion object {
        @JvmStatic
        fun create() = ParamMap()
    }
}
