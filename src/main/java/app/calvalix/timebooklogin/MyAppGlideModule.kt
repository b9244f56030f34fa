/*
 * Registers an app-wide Glide module so that Glide generates its API.
 */
package app.calvalix.timebooklogin

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
