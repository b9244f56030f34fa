package app.calvalix.timebooklogin.platform.broadcast.receivers

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin component MainActivity names when it applies the kiosk policies.
 */
class MyDeviceAdminReceiver : DeviceAdminReceiver()
