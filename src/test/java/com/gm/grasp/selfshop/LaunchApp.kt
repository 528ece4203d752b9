/*
 * Boots the app under Robolectric the way a launcher would, then prints a text tree of what is on
 * screen. launch gets the launcher intent from the package manager, starts the activity class that
 * intent names and drains the main looper. It then hands every root view held by the window
 * manager to dump, which walks each tree depth first and indents by two spaces per level.
 */
package com.gm.grasp.selfshop

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The start: `mvn -q test -Dtest=LaunchApp`. Starts the stub server, then the launcher activity of
 * the manifest under Robolectric, and prints what every visible window shows.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        StubServer.shared()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        Robolectric.buildActivity(cls, intent).setup()
        // Work posted to the main thread during setup is still queued at this point; idling runs
        // it, so the dump sees the settled screen.
        shadowOf(getMainLooper()).idle()
        println("=== ${intent.component!!.flattenToShortString()}")
        for (root in WindowManagerGlobal.getInstance().windowViews) {
            println("--- window ${root.javaClass.simpleName}")
            dump(root, "")
        }
    }

    private fun dump(v: View, indent: String) {
        // A hidden view ends the walk for its whole subtree, because its children are never
        // visited.
        if (!v.isShown) return
        // An id with no resource entry name makes the lookup throw, and that case falls back to an
        // empty string.
        val id = if (v.id != View.NO_ID) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = when (v) {
            is Spinner -> " [" + v.selectedItem + "]"
            is TextView -> " \"" + v.text + "\""
            else -> ""
        }
        // A view with neither an id nor text prints nothing, but its children are still visited.
        if (text.isNotEmpty() || id.isNotEmpty()) println("$indent${v.javaClass.simpleName}$id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
