/*
 * Shows short or long Android toast messages. Each call posts its work to the activity's UI
 * thread, so callers on other threads can use it too.
 */
package com.pelrarix.globan

import android.app.Activity
import android.widget.Toast

class Toaster(private val activity: Activity)
{
    fun short(text: String)
    {
        activity.runOnUiThread {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).apply {
                show()
            }
        }
    }

    fun long(text: String)
    {
        activity.runOnUiThread {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).apply {
                show()
            }
        }
    }
}
