/*
 * Stand-in for ICTimer of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be had:
 * written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: once started, the callback runs every interval until
 * stop() (which the callback may call itself).
 */
public class ICTimer {

    /** What the timer runs each interval. */
    public interface ICTimerCallBack {
        void onCallBack();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long intervalMs;
    private final ICTimerCallBack callBack;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            callBack.onCallBack();
            if (running) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    private ICTimer(long intervalMs, ICTimerCallBack callBack) {
        this.intervalMs = intervalMs;
        this.callBack = callBack;
    }

    public static ICTimer create(long intervalMs, ICTimerCallBack callBack) {
        return new ICTimer(intervalMs, callBack);
    }

    /** The first run comes one interval after start. */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, intervalMs);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
