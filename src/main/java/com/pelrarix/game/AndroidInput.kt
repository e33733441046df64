package com.pelrarix.game

import android.app.Activity
import android.view.View

/**
 * The touches of the activity showing the view, queued by a RawTouchHandler; GlGame hands them in
 * from its onTouchEvent.
 */
class AndroidInput(activity: Activity, view: View) : Input by RawTouchHandler()
