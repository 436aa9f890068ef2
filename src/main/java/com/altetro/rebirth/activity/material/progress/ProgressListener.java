/*
 * Turns raw byte progress into throttled updates with a transfer speed, passing at most one update
 * per minTime milliseconds except for the final one. Subclasses implement the four-argument
 * onProgressChanged, while the three-argument entry point is final so the throttling cannot be
 * bypassed.
 */
package com.altetro.rebirth.activity.material.progress;

public abstract class ProgressListener implements ProgressCallback {
    /**刷新时间*/
    long lastRefreshTime = 0;
    /**
     * Bytes at the last delivered update, used to find how many arrived since then.
     */
    long lastBytesWritten = 0;
    /**时间*/
    int minTime = 100;
    //是否需要刷新变量，根据实际情况需要的进度来考虑。
    @Override
    public final void onProgressChanged(long numBytes, long totalBytes, float percent) {
        // All three values at -1 form a sentinel that is passed straight through, with speed -1 as
        // well.
        if(numBytes == -1L&&totalBytes==-1L&& percent == -1.0F) {
            this.onProgressChanged(-1L, -1L, -1.0F, -1.0F);
        }
        else {
            // A final update bypasses the throttle, so completion is always delivered.
            // lastRefreshTime starts at 0, so the first update always passes, and its interval is
            // the whole current epoch time, giving a speed near 0.
            long curTime = System.currentTimeMillis();
            //Respond every 100 milliseconds.
            if (curTime - this.lastRefreshTime >= (long) this.minTime || numBytes == totalBytes || percent >= 1.0F) {
                //传输刷新时间大于设定时间
                long intervalTime = curTime - this.lastRefreshTime;
                // Two updates in the same millisecond would otherwise divide by zero.
                if (intervalTime == 0L) {
                    intervalTime += 1L;
                }
                //本次新增字节数
                long updateBytes = numBytes - this.lastBytesWritten;
                //传输速度
                long networkSpeed = updateBytes / intervalTime;
                // Speed is integer bytes per millisecond, e.g. 50,000 new bytes over 125 ms gives
                // 400.
                this.onProgressChanged(numBytes, totalBytes, percent, (float)networkSpeed);
                this.lastRefreshTime = System.currentTimeMillis();
                this.lastBytesWritten = numBytes;

            }
        }
    }
    public abstract void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);

}
