/*
 * Shows a drop-down menu for a photo in a chat conversation, offering save and cancel; the send
 * entry is hidden. Save opens a confirmation dialog whose confirm callback is
 * onDialogSureBtnClick. That method finds the current photo by combining the media list from the
 * photo-detail fragment's bundle with the preview index from the top-title bundle. It then loads
 * that photo through ImageLoader, and the loading listener writes it to a PNG file and reports the
 * path or a failure in a toast.
 */
package com.velroro.circle.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velroro.circle.beans.dbmodle.MediaInfo;
import com.velroro.circle.ui.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.content.FragmentMsgDetailPhoto;
import com.velroro.circle.ui.view.child.base.BaseChildView;
import com.velroro.utils.FileUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.DialogUtil;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天对话中点击照片的弹框
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class PopupWin_MsgDetailPhoto extends BaseChildView implements View.OnClickListener, View.OnTouchListener,
    DialogUtil.OnDialogSureClickListener
{
    /**
     * 构造函数
     * 
     * @param baseFragment BaseFragment
     */
    public PopupWin_MsgDetailPhoto(BaseFragment baseFragment)
    {
        super(baseFragment);
    }

    /**
     * On a load failure or empty URI the default chat thumbnail is used, and loaded images are
     * cached in memory and on disk.
     */
    private final DisplayImageOptions displayImageOptions = ImageLoaderUtils.createDefaultDisplayImageOptionsBuilder(0)
        .showImageOnFail(R.drawable.chat_thumbnail_default).cacheInMemory(true).cacheOnDisk(true)
        .showImageForEmptyUri(R.drawable.chat_thumbnail_default).build();

    private PopupWindow popupWindow;

    /**
     * Receives the asynchronous result of the load started in onDialogSureBtnClick; only the
     * failure and completion callbacks do anything.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener()
    {

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            ToastUtil.showSynShortToast(getContext(),
                activity.getActivity().getString(R.string.save_photo_failed), Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // The current time in milliseconds names the file, so two saves in different
            // milliseconds do not overwrite each other; the returned path fills the success
            // message.
            String filePath = FileUtils.saveBitmap(getContext(), System.currentTimeMillis() + ".png", loadedImage);
            ToastUtil.showSynShortToast(getContext(),
                String.format(activity.getActivity().getString(R.string.save_photo_successed), filePath),
                    Toast.LENGTH_SHORT);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
        }
    };

    @Override
    public Handler setHandler()
    {
        // No handler is used by this popup.
        return null;
    }

    /**
     * Needs a View in dataMap under FragmentMsgDetailPhoto.MAPKEY_POPUPDROPVIEW as the anchor; the
     * menu drops directly below it with no offset.
     */
    @SuppressLint("InflateParams")
    @Override
    public void initView()
    {
        // 获取自定义布局文件popupwindow_msgdetailphoto.xml的视图
        View popupwindow_view = LayoutInflater.from(activity.getActivity())
            .inflate(R.layout.popupwindow_msgdetailphoto, null);
        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupwindow_view, LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.dark));
        // 点击其他地方消失
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(this);
        popupWindow.setOutsideTouchable(true);
        popupwindow_view.findViewById(R.id.send_tv).setOnClickListener(this);
        // The send entry keeps its click listener but is hidden, so only save and cancel are
        // visible.
        popupwindow_view.findViewById(R.id.send_tv).setVisibility(View.GONE);
        popupwindow_view.findViewById(R.id.save_tv).setOnClickListener(this);
        popupwindow_view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        
        // 在父控件下方弹出popupWindow
        popupWindow.showAsDropDown((View)dataMap.get(FragmentMsgDetailPhoto.MAPKEY_POPUPDROPVIEW));

    }

    @Override
    public void onDialogSureBtnClick()
    {
        // The media list comes from the photo-detail fragment's bundle; without it, the method
        // toasts a save failure instead.
        Map<String, Object> bundle = activity.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_MSGDETAILPHOTO);
        if (bundle.containsKey(FragmentMsgDetailPhoto.MAPKEY_MEDIAINFO))
        {
            @SuppressWarnings("unchecked")
            List<MediaInfo> mediaInfos = (List<MediaInfo>)bundle.get(FragmentMsgDetailPhoto.MAPKEY_MEDIAINFO);
            Map<String, Object> topBundle =
                activity.getFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
            // The preview index is unboxed directly, so KEY_PREVIEW_INDEX must be present in the
            // top-title bundle and be a valid index into mediaInfos.
            int currentId = (Integer)topBundle.get("KEY_PREVIEW_INDEX");
            MediaInfo mediaInfo = mediaInfos.get(currentId);
            String mediaPath = mediaInfo.getMediaURL();
            if (!TextUtils.isEmpty(mediaPath) && !mediaPath.startsWith("http://") && !mediaPath.startsWith("https://"))
            {
                mediaPath = "http://" + mediaPath;
            }
            ImageLoader imageLoader = ImageLoaderUtils.getImagerLoader(activity.getActivity());
            // The load runs asynchronously, and saving happens later in imageLoadingListener, not
            // here.
            imageLoader.loadImage(mediaPath, displayImageOptions, imageLoadingListener);
        }
        else
        {
            ToastUtil.showSynShortToast(getContext(),
                activity.getActivity().getString(R.string.save_photo_failed), Toast.LENGTH_SHORT);
        }
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean ret = false;
        // Dismisses on a touch outside the window and consumes it; other events pass through.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            popupWindow.dismiss();
            ret = true;
        }
        return ret;
    }
    
    @Override
    public void onClick(View v)
    {
        if (!UICommonUtil.isFastClick())
        {
            if (v.getId() == R.id.send_tv)
            {
                popupWindow.dismiss();
                // This branch only shows a fixed toast, and since initView hides send_tv, it runs
                // only if that view is made visible again.
                ToastUtil.showSynShortToast(getContext(), "提供给星辰科技自定义实现", Toast.LENGTH_SHORT); 

            }
            else if (v.getId() == R.id.save_tv)
            {
                // The dialog has one text entry with no listener of its own; passing this as the
                // confirm listener routes confirmation to onDialogSureBtnClick. The popup is
                // dismissed after the dialog is shown.
                DialogUtil dialogUtil =
                    new DialogUtil(getContext(), false);
                LinkedHashMap<String, View.OnClickListener> contentListener = new LinkedHashMap<String, View.OnClickListener>();
                contentListener.put(activity.getActivity().getString(R.string.is_sure_save_photo), null);
                dialogUtil.showDialog(contentListener, this);
                popupWindow.dismiss();
                
            }
            else if (v.getId() == R.id.cancel_tv)
            {
                popupWindow.dismiss();
                
            }
        }
        
    }
}
