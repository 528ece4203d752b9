/*
 * Keeps one process-wide list of activities, registered with add and dropped with remove, so that
 * closeAll can finish each of them and then empty the list.
 */
package com.gm.grasp.selfshop.utils

import android.app.Activity

class ActivityControl private constructor() {
    private val activities = ArrayList<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    /**
     * Removes only the first occurrence; an activity added twice stays listed once.
     */
    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    fun closeAll() {
        // Finishes from a copy, so changes made to the list during the loop do not disturb it.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityControl()
        fun getInstance() = instance
    }
}
