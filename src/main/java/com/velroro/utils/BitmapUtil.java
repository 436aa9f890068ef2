/*
 * Prepares photos for upload and storage. resizePhoto decodes a file down to a size limit with
 * resizeBitmap, turns it upright from its EXIF orientation through readDegrees and rotateBitmap,
 * and writes it into the picture folder with saveBitmap. The other helpers scale, load through the
 * image loader, copy the orientation tag or announce a file to the media scanner. Failing steps
 * fall back to the original path, null, false or 0.
 */
package com.velroro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Decoding, scaling, rotating and saving photos. */
public class BitmapUtil {
    /** Longest side of a photo prepared for upload. */
    private static final int UPLOAD_MAX_SIDE = 1280;

    /** The app's picture folder; its name is the string value of the id pathId. */
    public static String getPictureStorePath(Context context, int pathId) {
        // When external app storage is unavailable (null), internal storage is used. The result of
        // mkdirs is ignored, so the path is returned even if the folder could not be made.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), context.getString(pathId));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Tells the media scanner about a new photo so the gallery lists it. */
    public static void galleryAddPic(Context context, String path) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scan);
    }

    /**
     * An upright copy of the photo, at most UPLOAD_MAX_SIDE pixels on its longest side, in the
     * picture folder; the original path when it can't be decoded.
     */
    public static String resizePhoto(Context context, String path, int pathId) {
        Bitmap bitmap = resizeBitmap(path, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        // Decoded pixels come out as stored, without the EXIF rotation applied, so the rotation is
        // done here to make the copy upright.
        int degrees = readDegrees(path);
        if (degrees != 0) {
            bitmap = rotateBitmap(bitmap, degrees);
        }
        // The copy keeps the original name with an upload_ prefix, so the original's extension
        // decides PNG or JPEG in saveBitmap; a failed save returns the original path.
        File out = new File(getPictureStorePath(context, pathId), "upload_" + new File(path).getName());
        return saveBitmap(context, bitmap, out) ? out.getAbsolutePath() : path;
    }

    /** Writes the bitmap as PNG or JPEG after the file's extension; false when writing fails. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, File file) {
        // The check ignores case; anything other than .png, including a name with no extension, is
        // written as JPEG at quality 85.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Both a false result from compress and an IOException from opening or closing the
            // file give false.
            return bitmap.compress(format, 85, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Scales to the given width or height (0 for the side that follows the aspect ratio). */
    public static Bitmap matrixSize(Bitmap bitmap, float width, float height) {
        // The scale comes from the width when it is positive, otherwise from the height, and
        // applies to both axes: a width of 1280 on a 2000-pixel-wide bitmap gives 0.64.
        float scale = width > 0 ? width / bitmap.getWidth() : height / bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Decodes the file at no more than maxWidth x maxHeight; null when it isn't an image. */
    public static Bitmap resizeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions; an unreadable or non-image file leaves them
        // unset, so the method returns null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles while halving again would still leave either side at or above its
        // limit. For 4000 x 3000 with both limits at 1280, the sample goes from 1 to 2 and stops,
        // because 1000 and 750 are both under 1280.
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // Sampling alone can leave the bitmap too large, like the 2000 x 1500 above. It is then
        // scaled by the tighter ratio, min(0.64, 0.853) = 0.64, to 1280 x 960.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Passing height 0 makes matrixSize scale from the width and keep the aspect ratio.
        return matrixSize(bitmap, bitmap.getWidth() * scale, 0);
    }

    /** A small copy of the image at uri (http, file, drawable...), 100 x 100 when size is null. */
    public static Bitmap createByComprs(Context context, String uri, ImageSize size) {
        // loadImageSync blocks the calling thread until the image is loaded.
        return ImageLoaderUtils.getImagerLoader(context).loadImageSync(uri,
                size != null ? size : new ImageSize(100, 100));
    }

    /** Copies the EXIF orientation of the original photo to its processed copy. */
    public static void correctOrientation(String originalPath, String newPath) {
        try {
            String orientation = new ExifInterface(originalPath).getAttribute(ExifInterface.TAG_ORIENTATION);
            // If the original has no orientation tag, nothing is written; saveAttributes rewrites
            // the new file's EXIF data.
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(newPath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int readDegrees(String path) {
        try {
            // Only the three plain rotations map to degrees; mirrored, missing or unknown
            // orientations and unreadable files give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
