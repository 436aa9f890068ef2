/*
 * Keeps per-id detail data: a freshness check backed by AppPreferences entries, and
 * gzip-compressed Java serialization files for CircleInfo and UserInfo under the app's files/data
 * directory. init must run first, since every method uses the stored appContext. Read and write
 * failures are printed and swallowed, so callers see null or a missing file rather than an
 * exception.
 */
package cc.velroro.circle.manager;

import android.content.Context;
import android.os.Environment;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.UserInfo;
import cc.velroro.circle.config.AppPreferences;

import com.velroro.utils.DateTimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class UserInfoCache {

    private final static String logTag = UserInfoCache.class.getName();

    public static int retryLimit = 3;
    public static int expireDays = 3;

    private static Context appContext;
    public static void init(Context context) {
        UserInfoCache.appContext = context;
    }

    /**
     * Returns true only when an entry exists whose count is below 3 and whose stored time
     * DateTimeUtils.checkExpire does not report expired for expireDays; that entry is then written
     * again. With no entry one is added and false returned; an over-count or expired entry is
     * removed and false returned, e.g. "3#..." is removed.
     */
    public static boolean isCached(String userId) {
        boolean shouldRefresh = true;
        AppPreferences cache = new AppPreferences(appContext);

        String item = cache.getDetailCache(userId);
        if (item != null) {
            String[] datas = item.split("#");
            if (datas != null) {
                // The entry is read as count#millis; a value lacking either part, or with
                // non-numeric parts, throws here.
                int count = Integer.parseInt(datas[0]);
                if (count < 3 && !DateTimeUtils.checkExpire(new Date(Long.parseLong(datas[1])), expireDays)) {
                    cache.addDetailCache(userId);
                } else {
                    cache.removeDetailCache(userId);
                    shouldRefresh = false;
                }
            } else {
                cache.addDetailCache(userId);
                shouldRefresh = false;
            }
        } else {
            cache.addDetailCache(userId);
            shouldRefresh = false;
        }

        return shouldRefresh;
    }

    /** A circle's details are kept under the same per-id freshness count as a user's. */
    public static boolean hasCircle(String circleId) {
        return isCached(circleId);
    }

    private static String getDataDir() {
        // Created on demand so the first write has a directory; the returned path has no trailing
        // slash.
        String baseDir = appContext.getFilesDir() + "/data/";
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    private static void saveSerialized(Serializable serializable, String fileName) {
        File file = new File(getDataDir(), fileName);
        GZIPOutputStream outputStream = null;
        try {
            try {
                // Closing the gzip stream in finally writes its trailer; an error mid-write is
                // printed and may leave a partial file, which a later read fails on and turns into
                // null.
                outputStream = new GZIPOutputStream(new FileOutputStream(file));
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                objectOutputStream.writeObject(serializable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T readSerialized(String fileName) {
        T data = null;
        File file = new File(getDataDir(), fileName);
        // A missing file yields null, as do read errors and unknown classes.
        if (file.exists()) {
            GZIPInputStream inputStream = null;
            try {
                inputStream = new GZIPInputStream(new FileInputStream(file));
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

                try {
                    // The cast is unchecked, so a file holding another type fails only where the
                    // caller uses the result as T.
                    data = (T) objectInputStream.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    public static CircleInfo getCircle(String userId) {
        // File names are the id plus a fixed suffix, e.g. id 42 reads
        // files/data/42nearby_detail_circle_.dat; a null id returns null without touching disk.
        return userId == null ? null : readSerialized(userId.concat("nearby_detail_circle_.dat"));
    }

    public static void putCircle(CircleInfo circleInfo, String userId) {
        // Null data or id writes nothing; otherwise any existing file for the id is overwritten.
        if (circleInfo != null && userId != null) {
            saveSerialized(circleInfo, userId.concat("nearby_detail_circle_.dat"));
        }
    }

    public static UserInfo getCachedUserInfo(String userId) {
        return userId == null ? null : readSerialized(userId.concat("nearby_detail_userInfo.dat"));
    }

    public static void cacheUserInfo(UserInfo userInfo, String userId) {
        if (userInfo != null && userId != null) {
            saveSerialized(userInfo, userId.concat("nearby_detail_userInfo.dat"));
        }
    }
}
