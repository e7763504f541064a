/*
 * Follows the app's screen hand-offs from its launch intent. Each activity is built with
 * Robolectric, its content view tree is printed, and the next intent it started becomes the next
 * screen. print walks the tree depth-first, adding two spaces of indent per level and marking
 * views that are not visible.
 */
package com.valsalix.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The README's start command: starts the app as its launcher does and prints each screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Resolving the provider's authority first makes it run its start-up work, as it does in
        // AppStartTest.
        app.contentResolver.acquireContentProviderClient("com.valsalix.main.service-initializer")?.close()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screens = 0
        // screens++ < 5 stops after five screens, so a loop of activities that keep starting each
        // other cannot run forever.
        while (intent != null && screens++ < 5) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            println("== ${cls.simpleName}")
            print(activity.window.decorView.findViewById<View>(android.R.id.content)!!, "  ")
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun print(view: View, indent: String) {
        // Ids of 0 or below are skipped. runCatching covers ids that have no resource entry name,
        // which are then printed without one.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val shown = if (view.visibility == View.VISIBLE) "" else " (hidden)"
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text$shown")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
