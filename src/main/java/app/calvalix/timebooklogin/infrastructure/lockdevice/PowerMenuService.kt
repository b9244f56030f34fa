/*
 * The receiver is registered only while the system has the service connected, so broadcasts sent
 * before then are dropped. Accessibility events and interrupts are ignored; the service exists to
 * call performGlobalAction.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice

import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Performs the global action (e.g. 6, the power dialog) that MainActivity asks for by a local
 * broadcast "app.calvalix.timebooklogin.ACCESSIBILITY_ACTION" with the extra "action".
 */
class PowerMenuService : AccessibilityService() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the extra falls back to the power dialog.
            performGlobalAction(intent.getIntExtra("action", GLOBAL_ACTION_POWER_DIALOG))
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("app.calvalix.timebooklogin.ACCESSIBILITY_ACTION"))
    }

    override fun onDestroy() {
        // Unregistered first so that no broadcast reaches the service once it is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
