/*
 * Loads images into ImageViews through the Universal Image Loader singleton, which getImagerLoader
 * configures on first use and every display method then calls. Each display method takes a shared
 * option set or builds one from createDefaultDisplayImageOptionsBuilder, adding placeholder
 * resources, corner rounding and a scale type, then passes a URI string to displayImage. Contact
 * avatars are addressed by content URIs built from a contact id or found through a phone number
 * lookup. The cloud contact variants also switch a TextView that shows a name's first characters
 * while no picture is shown.
 */
package com.velroro.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ui.view.circle.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ImageLoaderUtils {

    /**
     * Corner radius in pixels for DEFAULTROUNDDISPLAYER, as RoundedBitmapDisplayer takes its
     * argument as a pixel radius.
     */
    private static final int DEFAULTROUND = 20;
    /**
     * Set only after ImageLoader.getInstance().init has returned in initImageLoader; volatile so a
     * write on one thread is seen by getImagerLoader on others.
     */
    private static volatile boolean imageLoaderInited = false;
    /**
     * One displayer instance shared by most avatar option sets below, so they all round corners by
     * DEFAULTROUND pixels.
     */
    public static final RoundedBitmapDisplayer DEFAULTROUNDDISPLAYER = new RoundedBitmapDisplayer(DEFAULTROUND);

    /**
     * Used in this class only by displayRoundImageOptions, which displayRoundImage passes to the
     * loader.
     */
    public static final CircleBitmapDisplayer ROUNDDISPLAYER = new CircleBitmapDisplayer();

    /**
     * Must stay below ROUNDDISPLAYER: static fields initialise in source order, and declared
     * earlier this builder would read ROUNDDISPLAYER while it is still null. bitmapConfig repeats
     * the builder default, and IN_SAMPLE_INT replaces its EXACTLY scale type.
     */
    private static final DisplayImageOptions displayRoundImageOptions =
            createDefaultDisplayImageOptionsBuilder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ROUNDDISPLAYER)
                    .build();

    /**
     * No displayer and no placeholders; shared by all three displayNormalAvatar overloads,
     * displayImageFile, displayImageAsset and displayNormalImage. Because the default builder
     * turns resetViewBeforeLoading off, a view keeps its old image until the new one arrives.
     */
    private static final DisplayImageOptions displayNormalOptions =
            createDefaultDisplayImageOptionsBuilder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
    /**
     * Same settings as displayNormalOptions; used only by displayImageFileWithTailor, where the
     * 200 by 200 target size passed with it decides the decode size.
     */
    private static final DisplayImageOptions displayTaillorOptions =
            createDefaultDisplayImageOptionsBuilder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();

    /**
     * Built from a fresh builder rather than the default one, so considerExifParams and
     * resetViewBeforeLoading are not set here; every displayCarouselPhoto call shares this one
     * instance.
     */
    private static final DisplayImageOptions detailCarouselPhotoOptions= new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY)
            .delayBeforeLoading(100)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .build();

    /**
     * Keeps the in-memory caching of the default builder; used only by the listener overload of
     * displayContactAvatar, together with imageSize.
     */
    private static final DisplayImageOptions displayAvatarOptions_noinmemory =
            createDefaultDisplayImageOptionsBuilder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();

    /**
     * Decode target passed with ImageViewAware by displayContactAvatar(url, listener) and
     * displayImg. In RGB_565 a 512 by 512 bitmap takes 512 x 512 x 2 = 524,288 bytes, a quarter of
     * the 2 MB memory cache. The field is not final, so reassigning it would change both callers.
     */
    private static ImageSize imageSize = new ImageSize(512, 512);


    /**
     * 创建默认的ImageOption
     *
     * @return
     */
    public static DisplayImageOptions.Builder createDefaultDisplayImageOptionsBuilder() {
        // Each call returns a new builder, so callers can add placeholders and a displayer without
        // altering any other option set. RGB_565 stores 2 bytes per pixel instead of 4 and has no
        // alpha; EXACTLY scales down to the target size, and most callers in this class replace it
        // with IN_SAMPLE_INT.
        return new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .considerExifParams(true)
                .delayBeforeLoading(100)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * 显示通讯录的头像
     *
     * @param context
     * @param imageView
     * @param contactId
     * @param defaultBgID
     */
    public static void displayContactAvatar(Context context, ImageView imageView, int contactId, int defaultBgID) {
        // Built per call because the placeholder resource changes between callers; loading and
        // failure both show defaultBgID, and the result is drawn with DEFAULTROUNDDISPLAYER.
        DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                .build();

        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        getImagerLoader(context).displayImage(uri.toString(), imageView, displayAvatarOptions);
    }

    /**
     * 显示通讯录的头像
     *
     * @param context
     * @param imageView
     * @param phoneNumber
     * @param defaultBgID
     */
    public static void displayContactAvatar(Context context, ImageView imageView, String phoneNumber, int defaultBgID) {
        // A null number does nothing and leaves the view as it is; an empty number skips the
        // lookup below and keeps the filter URI.
        if (phoneNumber != null) {
            DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                    .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                    .build();
            // CONTENT_FILTER_URI with the number appended is a filter query URI, not a single
            // contact row, so the number is first looked up to find the contact row.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, phoneNumber);
            try {
                // PhoneLookup matches the Uri-encoded number and returns only the _ID column; when
                // several contacts share the number, the first returned row is used.
                Cursor cursor = TextUtils.isEmpty(phoneNumber) ? null : context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // On a match the URI becomes that contact's row; without one, the filter
                        // URI built above goes to the loader unchanged.
                        uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any lookup error is printed and swallowed, and the image is still requested with
                // whichever URI was set by then.
                e.printStackTrace();
            }
            getImagerLoader(context).displayImage(uri.toString(), imageView, displayAvatarOptions);
        }

    }


    /**
     * 显示联系人圆角图片
     *
     * @param context
     * @param imageView
     * @param contactId
     * @param imageLoadingListener
     */
    public static void displayCircleContactAvatar(Context context, ImageView imageView, int contactId, ImageLoadingListener imageLoadingListener) {
        // Ids of 0 or below request nothing, so the view keeps its current image. No placeholders
        // are set, and the 360-pixel corner radius rounds far more than DEFAULTROUND.
        if (contactId > 0) {
            DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                    .displayer(new RoundedBitmapDisplayer(360))
                    .build();
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            getImagerLoader(context).displayImage(uri.toString(), imageView, displayAvatarOptions, imageLoadingListener);
        }
    }

    /**
     * 显示云联系人圆角图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param imageLoadingListener
     */
    public static void displayCircleCloudContactAvatar(Context context, ImageView imageView, String url, ImageLoadingListener imageLoadingListener) {
        // Unlike the id overload there is no guard, so a null or empty url goes straight to the
        // loader, with no empty-URI placeholder set.
        DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, imageLoadingListener);
    }

    /**
     * 显示呼入页联系人
     *
     * @param context
     * @param imageView
     * @param url
     * @param imageLoadingListener
     */
    public static void displayCallContactAvatar(Context context, ImageView imageView, String url, ImageLoadingListener imageLoadingListener, int defaultBgID) {

        // Only a failure placeholder is set, so while loading the view keeps whatever it showed
        // before.
        DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                .displayer(new RoundedBitmapDisplayer(360))
                .showImageOnFail(defaultBgID)
                .build();

        getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, imageLoadingListener);
    }

    /**
     * 显示原图
     *
     * @param context
     * @param imageView
     * @param path
     * @param imageLoadingListener
     */
    public static void displayNormalAvatar(Context context, ImageView imageView, String path, ImageLoadingListener imageLoadingListener) {
        getImagerLoader(context).displayImage(path, imageView, displayNormalOptions, imageLoadingListener);
    }

    /**
     * 显示drawable img
     *
     * @param context
     * @param imageView
     * @param resid
     */
    public static void displayNormalAvatar(Context context, ImageView imageView, int resid) {
        String uri = "drawable://" + resid;
        getImagerLoader(context).displayImage(uri, imageView, displayNormalOptions);
    }

    /**
     * 显示drawable img
     * @param context
     * @param imageView
     * @param resid
     * @param imageLoadingListener
     */
    public static void displayNormalAvatar(Context context, ImageView imageView, int resid,ImageLoadingListener imageLoadingListener) {
        // Same URI as the overload above, with listener callbacks added.
        String uri = "drawable://" + resid;
        getImagerLoader(context).displayImage(uri, imageView, displayNormalOptions,imageLoadingListener);
    }


    /**
     * @param context
     * @param imageView
     * @param url
     */
    public static void displayContactAvatar(Context context, ImageView imageView, String url, ImageLoadingListener imageLoadingListener) {
        // The ImageViewAware overload takes an explicit target size, so decoding aims at imageSize
        // (512 by 512) instead of the view's measured size; the trailing null means no progress
        // listener.
        getImagerLoader(context).displayImage(url, new ImageViewAware(imageView), displayAvatarOptions_noinmemory, imageSize, imageLoadingListener, null);
    }

    /**
     * 加载大图片
     * @param context
     * @param imageView
     * @param url
     * @param imageLoadingListener
     */
    public static void displayImg(Context context, ImageView imageView, String url,ImageLoadingListener imageLoadingListener, int defaultBgID){
        // Empty URI, loading and failure all show defaultBgID, so each of those states shows the
        // same picture.
        final DisplayImageOptions displayAvatarOptions_laodImg = createDefaultDisplayImageOptionsBuilder()
                .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                .showImageForEmptyUri(defaultBgID)/* 不存在图显示 */
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                .build();
        // With IN_SAMPLE_INT the image is subsampled by a whole-number factor toward the shared
        // 512 by 512 imageSize.
        getImagerLoader(context).displayImage(url, new ImageViewAware(imageView), displayAvatarOptions_laodImg, imageSize, imageLoadingListener, null);
    }


    /**
     * 显示没有头像的云端联系人头像，当然如果有头像，还是显示图片的
     *
     * @param context
     * @param imageView
     * @param tv        联系人头像的姓名
     * @param name
     * @param defaultBgID
     */
    public static void displayCloudContactAvatar(Context context, ImageView imageView, TextView tv, String name, String url, int defaultBgID) {
        // A null url does nothing, leaving both the ImageView and the TextView as they were.
        if (url != null ) {
            DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                    .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                    .build();
            // The listener swaps between picture and text: the text is shown on start and on
            // failure, and the picture again only when a non-null bitmap arrives.
            getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, new ImageLoadingListener() {

                public void onLoadingStarted(String imageUri, View view) {
                    // This overload picks a fresh random color on each call, so start and failure
                    // may show different colors for the same name.
                    setEmptyAvatar(context, tv, imageView, name);
                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setEmptyAvatar(context, tv, imageView, name);
                }

                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // A null bitmap leaves the text placeholder from onLoadingStarted in place.
                    if (bitmap != null) {
                        imageView.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.GONE);
                    }
                }

                // Cancellation keeps the text placeholder set when loading started.
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * 显示没有头像的云端联系人头像，当然如果有头像，还是显示图片的
     * @param context
     * @param imageView
     * @param tv
     * @param name
     * @param url
     * @param color  显示字体的颜色
     * @param defaultBgID
     */
    public static void displayCloudContactAvatar(Context context, ImageView imageView, TextView tv, String name, String url, final int color, int defaultBgID) {
        // Same flow as the overload above, but the text color is the color resource passed in
        // rather than a random one.
        if (url != null) {
            DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                    .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                    .build();
            getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, new ImageLoadingListener() {

                public void onLoadingStarted(String imageUri, View view) {
                    setEmptyAvatar(context, tv, imageView, name, color);
                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setEmptyAvatar(context, tv, imageView, name, color);
                }

                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.GONE);
                    }
                }

                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * 显示登录页面头像
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void displayLoginStyleAvatar(Context context, ImageView imageView, String url, int defaultBgID) {
        // A null url does nothing. The 30-pixel radius differs from DEFAULTROUND, and no scale
        // type or bitmap config is added, so EXACTLY and RGB_565 come from the default builder.
        if (url != null) {
            DisplayImageOptions displayAvatarOptions_loginstyle = createDefaultDisplayImageOptionsBuilder()
                    .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                    .showImageForEmptyUri(defaultBgID)/* 不存在图显示 */
                    .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                    .displayer(new RoundedBitmapDisplayer(30))
                    .build();
            getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions_loginstyle);
        }
    }

    /**
     * 显示自己的图片,显示不存在的时候显示的图片
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void displayCircleAvatar(Context context, ImageView imageView, String url, int defalutBgID, int defalutBgID_Round) {
        // Always passes isShowRound as true, so defalutBgID_Round is the placeholder and
        // defalutBgID is not shown.
        displayCircleAvatar(context, imageView, url, true, defalutBgID, defalutBgID_Round);
    }

    /**
     * 根据isShowRound选择相应的默认图片显示头像
     *
     * @param context
     * @param imageView
     * @param url
     * @param isShowRound
     */
    public static void displayCircleAvatar(Context context, ImageView imageView, String url, boolean isShowRound, int defalutBgID, int defalutBgID_Round) {
        // Builds both option sets and then picks one by isShowRound; both use
        // DEFAULTROUNDDISPLAYER, and only the non-round set shows a loading image.
        if (url != null) {
            final DisplayImageOptions displayCircleAvatarOptionsWithRound = createDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(defalutBgID_Round)/* 设置图片Uri为空或是错误的时候显示的图片 */
                    .showImageOnFail(defalutBgID_Round)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER).build();
            final DisplayImageOptions displayCircleOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(defalutBgID)/* 设置图片Uri为空或是错误的时候显示的图片 */
                    .showImageOnLoading(defalutBgID)
                    .showImageOnFail(defalutBgID)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)/* 设置成圆角图片 */
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();

            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = "file://" + url;
            }
            // Here isShowRound only chooses the placeholder set, since both sets round the image
            // with the same displayer.
            if (isShowRound) {
                getImagerLoader(context).displayImage(url, imageView, displayCircleAvatarOptionsWithRound);
            } else {
                getImagerLoader(context).displayImage(url, imageView, displayCircleOptions);
            }
        }
    }

    /**
     * 根据isShowRound相应的显示有圆角或者没有圆角的头像
     * @param context
     * @param imageView
     * @param url
     * @param isShowRound
     * @param defalutBgID
     * @param defalutBgID_Round
     */
    public static void displayRecomdCircleAvatar(Context context, ImageView imageView, String url, boolean isShowRound, int defalutBgID, int defalutBgID_Round) {
        // Differs from displayCircleAvatar in that the non-round set has no displayer, so
        // isShowRound false shows the image unrounded.
        if (url != null) {
            final DisplayImageOptions displayCircleAvatarOptionsWithRound = createDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(defalutBgID_Round)/* 设置图片Uri为空或是错误的时候显示的图片 */
                    .showImageOnFail(defalutBgID_Round)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER).build();

            final DisplayImageOptions displayRecomdCircleOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(defalutBgID)/* 设置图片Uri为空或是错误的时候显示的图片 */
                    .showImageOnLoading(defalutBgID)
                    .showImageOnFail(defalutBgID)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();

            // Same prefixing as displayCircleAvatar: strings not starting with http: or https: are
            // treated as local file paths.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = "file://" + url;
            }
            if (isShowRound) {
                getImagerLoader(context).displayImage(url, imageView, displayCircleAvatarOptionsWithRound);
            } else {
                getImagerLoader(context).displayImage(url, imageView, displayRecomdCircleOptions);
            }
        }
    }

    /**
     * 显示圆角图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param defalutBgID
     */
    public static void displayCircleAvatarWithRound(Context context, ImageView imageView, String url, int defalutBgID) {
        // A null url does nothing; empty URI, loading and failure all show defalutBgID.
        if (url != null) {
            final DisplayImageOptions displayCircleOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(defalutBgID)/* 设置图片Uri为空或是错误的时候显示的图片 */
                    .showImageOnLoading(defalutBgID)
                    .showImageOnFail(defalutBgID)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            getImagerLoader(context).displayImage(url, imageView, displayCircleOptions);

        }
    }


    /**
     * 显示讨论组的头像
     *
     * @param context
     * @param imageView
     * @param url
     * @param defaultBgID
     */
    public static void displayGroupContactAvatar(Context context, ImageView imageView, String url, int defaultBgID) {
        if (url != null) {
            final DisplayImageOptions displayGroupOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(defaultBgID)/* 设置图片Uri为空或是错误的时候显示的图片 */
                    .showImageOnLoading(defaultBgID)
                    .showImageOnFail(defaultBgID)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                    .build();
            getImagerLoader(context).displayImage(url, imageView, displayGroupOptions);

        }
    }


    /**
     * 显示本地本地联系人
     *
     * @param context
     * @param imageView
     * @param url
     * @param defaultBgID
     */
    public static void displayCircleContactAvatar(Context context, ImageView imageView, String url, int defaultBgID) {
        // No null guard here, so a null url reaches the loader, which shows defaultBgID through
        // showImageForEmptyUri.
        final DisplayImageOptions displayCircleOptions = createDefaultDisplayImageOptionsBuilder()
                .showImageForEmptyUri(defaultBgID)/* 设置图片Uri为空或是错误的时候显示的图片 */
                .showImageOnLoading(defaultBgID)
                .showImageOnFail(defaultBgID)
                .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        getImagerLoader(context).displayImage(url, imageView, displayCircleOptions);
    }

    /**
     * 显示云选中的联系人
     *
     * @param context
     * @param imageView
     * @param url
     * @param imageLoadingListener
     */
    public static void displayCloudContactAvatar(Context context, ImageView imageView, String url, ImageLoadingListener imageLoadingListener, int defaultBgID) {
        if (url != null) {
            DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder()
                    .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                    .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(ImageLoaderUtils.DEFAULTROUNDDISPLAYER)
                    .build();
            getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, imageLoadingListener);
        }
    }

    /**
     * 显示文件
     *
     * @param context
     * @param imageView
     * @param path
     */
    public static void displayImageFile(Context context, ImageView imageView, String path) {
        String uri = "file://" + path;
        getImagerLoader(context).displayImage(uri, imageView, displayNormalOptions);
    }

    /**
     * 显示resource下的Asset路径.
     * @param context
     * @param imageView
     * @param uri
     */
    public static void displayImageAsset(Context context, ImageView imageView, String uri){
        getImagerLoader(context).displayImage(uri, imageView, displayNormalOptions);
    }

    /**
     * 显示特定大小图片
     * @param context
     * @param imageView
     * @param path
     */
    public static void displayImageFileWithTailor(Context context, ImageView imageView, String path) {
        String uri = "file://" + path;
        //自定义大小.
        ImageSize is = new ImageSize(200,200);
        // Decodes toward 200 by 200 instead of the view's size; both nulls mean no loading
        // listener and no progress listener.
        getImagerLoader(context).displayImage(uri, new ImageViewAware(imageView), displayTaillorOptions, is, null, null);
    }

    /**
     * 下载小图片
     * @param c
     * @param url
     * @param iv
     */
    public static void displayDetailSmallPhoto(Context c, String url, ImageView iv, ImageLoadingListener imageLoadingListener, int defaultBgID) {
        if (!TextUtils.isEmpty(url)) {
            /**
             * 需加上 file://
             */
            String s = (url.startsWith("http") || url.startsWith("drawable") || url.startsWith("assets") || url.startsWith("content") || url.startsWith("file") ? url : "file://" +  url);
            // A fresh builder, not the default one, so memory caching and EXIF handling are not
            // requested here, unlike most option sets in this class.
            DisplayImageOptions detailPhotoOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultBgID)/* 若在下载时显示默认的图片 */
                    .showImageOnFail(defaultBgID)/* 若下载失败显示的图片 */
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisk(true)
                    .build();
            getImagerLoader(c).displayImage(s, iv, detailPhotoOptions, imageLoadingListener);
        }
    }

    public static void displayCarouselPhoto(Context c, String url, ImageView iv,
                                            ImageLoadingListener imageLoadingListener,
                                            ImageLoadingProgressListener imageLoadingProgressListener) {
        // Same prefix rule as displayDetailSmallPhoto; the progress listener reports download
        // progress for the shared detailCarouselPhotoOptions load.
        if (!TextUtils.isEmpty(url)) {
            /**
             * 需加上 file://
             */
            String s = (url.startsWith("http") || url.startsWith("drawable") || url.startsWith("assets") || url.startsWith("content") || url.startsWith("file") ? url : "file://" +  url);
            getImagerLoader(c).displayImage(s, iv, detailCarouselPhotoOptions, imageLoadingListener, imageLoadingProgressListener);
        }
    }

    /**
     * 获取对应的url的图片文件缓存地址
     * @param c
     * @param url
     * @return
     */
    public static String getCacheFileName(Context c, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Looks the url up in the disk cache; an empty url or a null file gives null,
            // otherwise the cache file's absolute path.
            File f = getImagerLoader(c).getDiscCache().get(url);
            if (f != null) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }
    /**
     * 创建默认的ImageOption
     * @param resId 传入的默认显示的图片
     *
     * @return
     */
    public static DisplayImageOptions.Builder createDefaultDisplayImageOptionsBuilder(int resId) {
        // Same defaults as the no-argument builder plus loading and failure placeholders; a resId
        // of 0 means none was given and falls back to R.drawable.default_small_image.
        DisplayImageOptions.Builder defaultbuilder = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .delayBeforeLoading(100)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (resId != 0) {
            defaultbuilder.showImageOnLoading(resId).showImageOnFail(resId);
        } else {
            defaultbuilder.showImageOnLoading(R.drawable.default_small_image).showImageOnFail(R.drawable.default_small_image);
        }
        return defaultbuilder;
    }

    /**
     * Priority NORM_PRIORITY - 2 is 5 - 2 = 3, below normal; five loading threads; LIFO order so
     * the most recently requested images start first. The 2 * 1024 * 1024 = 2,097,152-byte LRU
     * cache holds about four 512 by 512 RGB_565 bitmaps.
     */
    private static void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY -2)
                .threadPoolSize(5)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoaderConfiguration config = builder.build();

        ImageLoader.getInstance().init(config);
        // Set only after init returns, so an init that throws leaves the flag false and the next
        // getImagerLoader call runs initImageLoader again.
        imageLoaderInited = true;
    }

    public static ImageLoader getImagerLoader(Context context) {

        // The first call configures the singleton with its context; once the flag is set, the
        // context argument of later calls is not used.
        if (!imageLoaderInited) {
            initImageLoader(context);
        }
        return ImageLoader.getInstance();
    }
    /**
     * 显示云联系人圆角图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param imageLoadingListener
     * @param defaultID
     */
    public static void displayCircleCloudContactAvatar(Context context, ImageView imageView, String url, ImageLoadingListener imageLoadingListener, int defaultID) {

        // Takes placeholders from the int builder, so defaultID 0 falls back to
        // default_small_image; rounding uses a 360-pixel corner radius.
        DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder(defaultID)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, imageLoadingListener);
    }

    /**
     * show round Image
     * @param context
     * @param imgUrl
     * @param imageView
     */
    public static void displayRoundImage(Context context,String imgUrl,ImageView imageView){
        // Uses the shared round options, the only set in this class drawn with ROUNDDISPLAYER.
        getImagerLoader(context).displayImage(imgUrl, imageView, displayRoundImageOptions);
    }

    /**
     * show normal image
     * @param context
     * @param imgUrl
     * @param imageView
     */
    public static void displayNormalImage(Context context, String imgUrl, ImageView imageView) {
        getImagerLoader(context).displayImage(imgUrl, imageView, displayNormalOptions);
    }

    public static void displayOriginalImage(Context context, String imgUrl, ImageView imageView) {
        // ImageScaleType.NONE decodes without scaling down, so memory use follows the source
        // picture's size rather than the view's.
        DisplayImageOptions displayOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder()
                .imageScaleType(ImageScaleType.NONE)
                .build();
        getImagerLoader(context).displayImage(imgUrl, imageView, displayOptions);
    }

    /**
     * @param context
     * @param imageView
     * @param url
     * @param defaultID
     */
    public static void displaySmalllImage(Context context,ImageView imageView,String url,int defaultID){
        // Only the placeholders and defaults of the int builder, with no displayer, so the image
        // is not rounded.
        DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder(defaultID)
                .build();
        getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions);
    }

    /**
     * @param context
     * @param imageView
     * @param url
     * @param defaultID
     * @param listener
     */
    public static void displaySmalllImage(Context context,ImageView imageView,String url,int defaultID,ImageLoadingListener listener){
        DisplayImageOptions displayAvatarOptions = createDefaultDisplayImageOptionsBuilder(defaultID)
                .build();
        getImagerLoader(context).displayImage(url, imageView, displayAvatarOptions, listener);
    }

    /**
     * 设置头像为空的情况，将头像设置为随机的字体颜色以及名字的首部
     *
     * @param c
     * @param tv
     * @param imageView
     * @param name
     */
    private static void setEmptyAvatar(Context c, TextView tv, ImageView imageView, String name) {
        // The result of getSimpleRamdomClolor goes through getResources().getColor in the overload
        // below, so it has to be a color resource id.
        setEmptyAvatar(c, tv, imageView, name, ColorUtils.getSimpleRamdomClolor());
    }

    /**
     * 设置头像为空的情况下的情况
     *
     * @param c
     * @param tv
     * @param imageView
     * @param name
     */
    private static void setEmptyAvatar(Context c, TextView tv, ImageView imageView, String name, int textColor) {
        // INVISIBLE rather than GONE keeps the ImageView's space in the layout while the text
        // stands in for it.
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.setVisibility(View.INVISIBLE);
        }
        if (tv.getVisibility() != View.VISIBLE) {
            tv.setVisibility(View.VISIBLE);
        }
        try {
            // For names of two or more characters: if StringUtils.isChinese accepts the first
            // character it shows alone; if it accepts only the second, the first still shows
            // alone; otherwise the first two show, e.g. "Anna" gives "An".
            if (!TextUtils.isEmpty(name) && name.length() > 1) {
                char c1 = name.charAt(0);

                if (StringUtils.isChinese(c1)) {
                    tv.setText("" + c1);
                } else {
                    char c2 = name.charAt(1);
                    if (StringUtils.isChinese(c2)) {
                        tv.setText("" + c1);
                    } else {
                        tv.setText("" + c1 + c2);
                    }
                }
            } else if (TextUtils.isEmpty(name)) {
                // A null or empty name shows ">_<", and a one-character name shows as it is.
                tv.setText(">_<");
            } else {
                tv.setText(name);
            }
            // Only a null name skips the color, so it keeps the TextView's previous color while an
            // empty name still gets textColor.
            if (name != null) {
                tv.setTextColor(c.getResources().getColor(textColor));
            }
        } catch (Exception e) {
            // Errors in setting text or color, such as Resources.NotFoundException for an unknown
            // color id, are printed, and the visibility changes made above stay.
            e.printStackTrace();
        }

    }
}
