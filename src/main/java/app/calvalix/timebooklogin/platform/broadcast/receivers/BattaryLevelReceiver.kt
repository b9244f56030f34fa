/*
 * Remembers the battery level from the latest broadcast for later reads.
 */
package app.calvalix.timebooklogin.platform.broadcast.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver для запоминания последнего уровня заряда батареи
 */
class BattaryLevelReceiver : BroadcastReceiver() {
    private var mLevel = 0

    override fun onReceive(context: Context?, intent: Intent) {
        // A broadcast without a level extra stores 0, the same as the starting value.
        mLevel = intent.getIntExtra("level", 0)
    }

    fun getLevelLastLevel(): Int {
        return mLevel
    }
}
