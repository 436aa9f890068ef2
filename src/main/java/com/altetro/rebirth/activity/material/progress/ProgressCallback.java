/*
 * Raw byte-progress hook that ProgressListener throttles and extends with speed.
 */
package com.altetro.rebirth.activity.material.progress;

interface ProgressCallback {
    /**进程变化*/
    public void onProgressChanged(long numBytes,long totalBytes,float percent);
}
