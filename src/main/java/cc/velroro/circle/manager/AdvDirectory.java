/*
 * Resolves, and creates if missing, the directory for the app's adv files, preferring external
 * storage when it is mounted and falling back to internal app storage.
 */
package cc.velroro.circle.manager;

import android.content.Context;
import android.os.Environment;

import cc.velroro.circle.R;

import com.velroro.common.util.SdCardUtil;

import java.io.File;

public final class AdvDirectory {
    private static final String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    // sdroot/<application sd path>/adv/ if the sd card is available, else <files dir>/adv/
    public static String getAdvDirectory(Context context) {
        String baseDir;
        if (SdCardUtil.isSdCardMounted(context, false)) {
            String sdCardRelativeDir = context.getString(R.id.default_application_sdpath);
            baseDir = sdCardRoot.concat("/").concat(sdCardRelativeDir).concat("/").concat("adv").concat("/");
        } else {
            baseDir = context.getFilesDir() + "/" + "adv".concat("/");
        }
        File dir = new File(baseDir);
        // The mkdirs result is not checked, so the path is returned whether or not creation
        // succeeded; it always ends with a slash.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return baseDir;
    }
}
