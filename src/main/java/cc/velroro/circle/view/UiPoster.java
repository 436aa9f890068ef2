/*
 * Schedules a Runnable on the shared handler's thread one frame-length later, each call as a
 * separate message. The switch animation reposts itself through it to step frame by frame.
 */
package cc.velroro.circle.view;

import android.os.Handler;
import android.os.Message;

/**
 * 通过 Handler 延迟 16ms 执行 Runnable
 *
 */
public final class UiPoster {

    /**
     * Created at class load, so it binds to the looper of the thread that first uses this class.
     */
    private static final Handler handler = new PostHandler();

    public static void post(Runnable r) {
        Message m = new Message();
        m.what = 1000;
        m.obj = r;
        handler.sendMessageDelayed(m, 16);
    }

    private static final class PostHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (null != msg.obj) {
                        ((Runnable) msg.obj).run();
                    }
                    break;

            }

        }
    }
}
