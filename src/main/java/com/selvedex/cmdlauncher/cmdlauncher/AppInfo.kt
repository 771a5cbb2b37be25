/*
 * A mutable record of one launchable activity: its label, package, icon and class name.
 */
package com.selvedex.cmdlauncher.cmdlauncher

import android.graphics.drawable.Drawable

class AppInfo(var label: CharSequence? = null, var packageName: String = "", var icon: Drawable? = null,
              var className: String = "")
