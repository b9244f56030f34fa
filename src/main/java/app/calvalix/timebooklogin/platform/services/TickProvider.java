/*
 * Runs a periodic sync loop on its own thread. start hands a TickListener to a new GetTickDaemon,
 * whose loop calls syncMarks every tick, syncSupabase every sixth tick, and syncDatabase once the
 * configured next-sync time has passed, then spins until the tick period ends. stop, or any
 * exception thrown from a listener call, ends the loop through the volatile running flag.
 * getWatchdog exposes the start time of the latest tick, and isActive tells whether the thread is
 * alive and still running.
 */
package app.calvalix.timebooklogin.platform.services;

import app.calvalix.timebooklogin.core.TimeProvider;
import app.calvalix.timebooklogin.core.config.ApplicationSettings;
import app.calvalix.timebooklogin.log;

public class TickProvider{
        private TickListener tickListener;

        public interface TickListener {
                public void syncMarks();
                public void syncSupabase();
                public void syncDatabase();
        }

        public void start(TickListener tickListener) {
                // Must be set before startThread, which copies this field into the new daemon.
                this.tickListener=tickListener;
                startThread();
        }

        public void stop() {
                // Clearing this field does not reach the daemon, which holds its own listener
                // reference; the loop ends through stopThread.
                if (tickListener != null) tickListener = null;
                stopThread();
        }

        static class GetTickDaemon extends Thread {
                /**
                 * Volatile so that a write from the stopping thread is seen by the spinning loop,
                 * including inside the busy-wait.
                 */
                private volatile boolean running = true;
                private TickListener tickListener;
                private long time = 0;
                public GetTickDaemon(TickListener tickListener){
                        this.tickListener=tickListener;
                }
                private long watchdog = 0;
                private int counter = 0;

                @Override
                public void run()
                {
                        while (running) {
                                // Both hold the tick start in milliseconds: time bounds the wait
                                // below, and watchdog is read from other threads through
                                // getWatchdog.
                                watchdog = time = System.currentTimeMillis();

                                try {
                                        if (tickListener != null) {
                                                tickListener.syncMarks();
                                                // The value is tested before the increment, so the
                                                // first tick (counter 0) syncs, then ticks 7, 13 and
                                                // so on.
                                                if (counter++ % 6 == 0) {
                                                        tickListener.syncSupabase();
                                                }
                                                // Reset keeps the counter far from int overflow;
                                                // after the reset the next tick sees 0 again and
                                                // syncs.
                                                if (counter > 500000) counter = 0;

                                                long unixFullTimeStamp = TimeProvider.INSTANCE.getUnixTimestampFull();
                                                // getNextSyncAt is scaled by 1000 to compare in
                                                // milliseconds, so a value of 60 is reached once the
                                                // full timestamp hits 60000; the database sync then
                                                // repeats every tick until that setting moves on.
                                                if (unixFullTimeStamp >=  ApplicationSettings.INSTANCE.getNextSyncAt() * 1000L) {
                                                        if (counter % 10 == 0) {
                                                                log.Companion.d("ACTION_SYNC", "tick2");
                                                        }
                                                        tickListener.syncDatabase();
                                                }
                                        } else {
                                                // A null listener ends the thread instead of
                                                // spinning with no work.
                                                running = false;
                                        }
                                }catch (Exception e)
                                {
                                        log.Companion.e("ACTION_SYNC", e);
                                        // A single failure stops the loop for good; a new start
                                        // call is needed to resume ticking.
                                        running = false;
                                }
                                // busy-wait until the tick period has elapsed
                                while (running && System.currentTimeMillis()-time< ApplicationSettings.INSTANCE.getTickPeriod())
                                {
                                }
                        }
                }

                long getWatchdog(){
                        return watchdog;
                }

                void stopThread() {
                        running =  false;
                }
        }

        private GetTickDaemon daemon;

        private void startThread() {
                daemon = new GetTickDaemon(tickListener);
                try {
                        // Exceptions from start are swallowed, and isActive then reports false
                        // because the thread never became alive.
                        daemon.start();
                }catch (Exception e){

                }
        }

        private void stopThread() {
                // Skipped once the loop has ended by itself, so daemon stays non-null then;
                // isActive covers that case through its running check.
                if(daemon!=null&&daemon.running) {
                        daemon.running = false;
                        daemon.stopThread();
                        // Interrupt alone would not leave the busy-wait, which checks only
                        // running.
                        daemon.interrupt();
                        daemon=null;
                }

        }

        public long getWatchdog(){
                // 0 when no daemon exists, as before start or after stop.
                return daemon != null ? daemon.getWatchdog() : 0;
        }

        public boolean isActive() {
                return daemon != null && daemon.isAlive() && !daemon.isInterrupted() && daemon.running;
        }


}
