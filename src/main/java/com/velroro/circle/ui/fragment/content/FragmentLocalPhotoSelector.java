/*
 * Shows the device's photos in a grid for multi-selection and passes the chosen file paths on to
 * another fragment. onCreateView reads the arguments (new-publish flag, selection limit, page
 * type) and loads the photos into an AlbumSelectorAdapter. The adapter calls isInterceptSelect
 * before each toggle to enforce the limit, and afterSelect after it to update the buttons. The
 * done button does one of three things: it opens the publish fragment with the paths, it pushes
 * them into the existing publish fragment's bundle, or, for cover page types, it starts a system
 * crop of the first photo. onActivityResult sends the crop result to the circle-main or
 * individual-album fragment, reading the mCutPhotoPath that startPhotoZoom set.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import cc.velroro.circle.util.PhotoAlbumUtils;

import com.velroro.circle.R;
import com.velroro.circle.managers.cache.CircleApplicationCache;
import com.velroro.circle.ui.adapter.AlbumSelectorAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.fragment.FragmentManager;
import com.velroro.utils.BitmapUtil;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(11)
@SuppressLint("ClickableViewAccessibility")
public class FragmentLocalPhotoSelector extends BaseFragment implements View.OnClickListener,
        AlbumSelectorAdapter.OnLocalPhotoSelectListener {
    public static final String EXTRA_SELECT_PHOTO_LIST = "select_photo_list";
    public static final String EXTRA_DESCRIPTION = "extra_description";
    public static final String EXTRA_NEED_UPDATE = "need_update";
    public static final String EXTRA_FINISH = "finish";
    public static final String PAGE_TYPE = "page_type";
    public static final String ISNEWPUBLISH = "ISNEWPUBLISH";
    public static final int MAX_PICTURE_WIDTH = 725;
    public static final int MAX_PICTURE_HEIGHT = 825;
    public static final int REQUEST_ADD_DES = 2;
    public static final int SET_PORTRAIT_BY_PICK_PHOTO = 6;
    public static final int SET_PORTRAIT_RESULT_CODE = 7;
    /**
     * Becomes true whenever the ISNEWPUBLISH key is present, whatever value it holds; it makes
     * done open a new publish fragment instead of updating the existing one.
     */
    private boolean isNewPublish = false;
    private View view;
    private GridView mGridView;
    private Button mBtDone;
    private Button mBtPreview;
    private List<PhotoAlbumUtils.AlbumPhoto> mAlbumPhotos;
    /**
     * Gate for the done button: while false, clicks on done are ignored.
     */
    private boolean isCompleteFinish = true;

    private AlbumSelectorAdapter mAdapter;
    /**
     * Defaults to 9 and is replaced by the MAX_PUBLISH_CANSELECTED_PIC argument when given;
     * isInterceptSelect compares against it.
     */
    private int PHOTO_SELECTED_LIMITED = 9;
    /**
     * "PUBLISH" by default; "COVER_main" and "COVER_album" switch done to the crop flow and choose
     * where the cropped file is delivered.
     */
    private String pagetype = "PUBLISH";
    private boolean isForSetCover = false;

    private String mUserid;
    /**
     * Set by startPhotoZoom before the crop activity starts and read back in onActivityResult, so
     * it must hold the same path when the result comes in.
     */
    private String mCutPhotoPath;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Map<String, Object> dateMap = new HashMap<String, Object>();
        // The title goes into the top title fragment's bundle and is then refreshed so the new
        // text shows.
        dateMap.put("KEY_PHOTOSELECT_TITLE", systemBaseFrag.getString(R.string.select_picture));
        systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
        systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ISNEWPUBLISH)) {
                isNewPublish = true;
            }
            if (bundle.containsKey("MAX_PUBLISH_CANSELECTED_PIC")) {
                PHOTO_SELECTED_LIMITED = bundle.getInt("MAX_PUBLISH_CANSELECTED_PIC");
            }
            if (bundle.containsKey("FragmentType")) {
                pagetype = bundle.getString("FragmentType");
            }
        }
        if (pagetype.equals("COVER_main") || pagetype.equals("COVER_album")) {
            isForSetCover = true;
        }
        mUserid = CircleApplicationCache.getInstance().getLoginUserID();
        view = inflater.inflate(R.layout.layout_album_selector, container, false);
        initView();
        bindData();
        // Consuming every touch on the root keeps touches from passing through to views behind
        // this layout.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    private void initView() {
        mGridView = (GridView) view.findViewById(R.id.gv);
        // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the grid
        // is flung.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoaderUtils.getImagerLoader(getActivity()), false, true));
        mBtDone = (Button) view.findViewById(R.id.btn_done);
        // Starts at a count of zero; afterSelect rewrites the label with the live count, for
        // example "Done(3)".
        mBtDone.setText(getString(R.string.done) + "(" + 0 + ")");
        mBtPreview = (Button) view.findViewById(R.id.bt_preview);
        mBtPreview.setOnClickListener(this);
        mBtDone.setOnClickListener(this);
    }

    private void bindData() {
        // When no photos come back, no adapter is set and the grid stays empty.
        mAlbumPhotos = PhotoAlbumUtils.getOriginalsPhotos(getActivity());
        if (mAlbumPhotos != null && mAlbumPhotos.size() > 0) {
            mAdapter = new AlbumSelectorAdapter(getActivity(), mAlbumPhotos);
            mAdapter.setAlbumSelectListener(this);
            mGridView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, so one tap cannot trigger the done flow twice.
        if (UICommonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_done: {
                if (isCompleteFinish == false) {
                    return;
                }
                if (isNewPublish) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("KEY_PUBLISH_SELECTEDPICTURE", mAdapter.getSelectedData());
                    // The back-stack pop is queued, not run at once, so the publish fragment below
                    // is shown while this one is removed.
                    toBackNotImmediate();
                    systemBaseFrag.setAndShowContentFragment(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH, bundle);
                    // Records the publish fragment's type as the current content tag.
                    systemBaseFrag.setContentTag(FragmentManager.getInstance().getFragmentType(FragmentPublish.class));
                    systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
                } else {
                    Map<String, Object> dateMap = new HashMap<String, Object>();
                    dateMap.put("KEY_PUBLISH_SELECTEDPICTURE", mAdapter.getSelectedData());
                    // Cover mode uses only the first selected path; any further selections are
                    // ignored.
                    if(isForSetCover){
                        List<String> files = mAdapter.getSelectedData();
                        if(null!=files && files.size()>0){
                            BitmapUtil.galleryAddPic(getActivity(), files.get(0));
                            startPhotoZoom(files.get(0));
                        }

                    }else{
                        // The paths go into the existing publish fragment's bundle and it is
                        // refreshed before this selector pops back to it.
                        systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH, dateMap);
                        systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH);
                        toBack();
                    }

                }

            }
            break;

        }
    }


    /**
     * Builds the output path as <external storage>/<application name>/cutPhoto/<user
     * id>_<timestamp>.jpg; user "u1" gives a name of the form "u1_<timestamp>.jpg". It then starts
     * the crop intent with a 1:1 frame and an 800 by 800 output. The result returns to
     * onActivityResult under request code SET_PORTRAIT_RESULT_CODE (7).
     */
    public void startPhotoZoom(String imagePath) {
        String applicationName = ContextUtils.getApplicationName(getActivity());
        String imageFileName = mUserid + "_" + DateTimeUtils.getFullTimeStamp();
        File filepath = new File(
                Environment.getExternalStorageDirectory(), applicationName
                + File.separator + "cutPhoto");
        mCutPhotoPath = filepath.getPath() + File.separator + imageFileName + ".jpg";
        // mkdirs creates the application-name directory as well when it is missing, so the crop
        // output has somewhere to go.
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);// 输出图片大小
        intent.putExtra("outputY", 800);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCutPhotoPath)));
        // With return-data false, the crop is written to the EXTRA_OUTPUT file and not returned as
        // a bitmap in the result intent; onActivityResult therefore reads only mCutPhotoPath.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, SET_PORTRAIT_RESULT_CODE);
    }

    /**
     * Acts only on RESULT_OK with request code 7 and a non-empty crop path. It wraps that path in
     * a single-element list under the same key the publish flow uses. The super call runs in every
     * case.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 裁剪图片后返回
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SET_PORTRAIT_RESULT_CODE: {
                    if (!TextUtils.isEmpty(mCutPhotoPath)) {
                        Map<String, Object> dateMap = new HashMap<String, Object>();
                        ArrayList<Object> arrayList = new ArrayList<Object>();
                        arrayList.add(mCutPhotoPath);
                        dateMap.put("KEY_PUBLISH_SELECTEDPICTURE", arrayList);
                        // The page type picks the receiving fragment: "COVER_main" updates the
                        // circle main page, "COVER_album" updates the individual album.
                        if(pagetype.equals("COVER_main")){
                            systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN, dateMap);
                            systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_CIRCLE_MAIN);
                        }else if(pagetype.equals("COVER_album")) {
                            systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM, dateMap);
                            systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_INDIVIDUALALBUM);
                        }
                        toBack();
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returning false blocks the toggle. A new check is blocked once the count before it has
     * reached the limit; unchecking is always allowed. With a limit of 9 and 9 selected, checking
     * a tenth returns false, and the toast shows only on the PUBLISH page.
     */
    @Override
    public boolean isInterceptSelect(int countBeforeSelected, boolean isCheck) {
        if (isCheck && countBeforeSelected >= PHOTO_SELECTED_LIMITED) {
            if (pagetype.equals("PUBLISH")) {
                ToastUtil.showShortToast(getActivity(),
                        getActivity().getString(R.string.public_photo_select_max), 0);
            }
            return false;
        }
        return true;
    }

    /**
     * Both buttons are enabled only while at least one photo is selected, and the done label
     * always shows the count after the toggle.
     */
    @Override
    public void afterSelect(int countAfterSelected, boolean isCheck) {
        if (countAfterSelected > 0) {
            mBtDone.setEnabled(true);
            mBtPreview.setEnabled(true);
        } else {
            mBtDone.setEnabled(false);
            mBtPreview.setEnabled(false);
        }
        mBtDone.setText(getString(R.string.done) + "(" + countAfterSelected + ")");

    }

    /**
     * 返回上一级，出栈不立即执行
     */
    public void toBackNotImmediate() {
        // Uses the fragment manager of systemBaseFrag, which holds the back stack this fragment
        // was added to.
        android.support.v4.app.FragmentManager fm = systemBaseFrag.getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
