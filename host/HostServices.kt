// Stands in for Android's activity manager starting the app's services: Robolectric only records
// startService calls. Each started service of the manifest is created and given its start command
// (an IntentService then handles the intent on its own worker thread, as on a device); a service
// that has stopped itself is destroyed.
package app.calvalix.timebooklogin.host

import android.app.Application
import android.app.Service
import org.robolectric.Robolectric
import org.robolectric.Shadows
import org.robolectric.android.controller.ServiceController

object HostServices {
    private val running = mutableListOf<ServiceController<out Service>>()
    private var startId = 0

    fun step(app: Application) {
        // Services that stopped themselves are destroyed and dropped before new starts run.
        running.removeAll { controller ->
            Shadows.shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() }
        }
        while (true) {
            val intent = Shadows.shadowOf(app).nextStartedService ?: break
            // A start that no manifest service resolves is dropped.
            val name = app.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name, true, app.classLoader) as Class<Service>
            // Start ids count up from 1 across all services.
            running += Robolectric.buildService(type, intent).create().startCommand(0, ++startId)
        }
    }
}
