/*
 * Shows a swipeable full-screen preview of the image paths passed in the launching intent and lets
 * the user deselect some before returning. initData reads the extras and marks every photo as
 * selected, initUI builds the pager over that list, and initListener wires the buttons, so the
 * order matters because each step uses fields the previous one set. Page changes and the select
 * button both work on the parallel selected array, whose indexes match the list positions. Every
 * exit, back or done, goes through cancel, which returns the still-selected paths, with RESULT_OK
 * and the original-image flag only for done.
 */
package com.altetro.rebirth.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.view.photoview.PhotoView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;

import java.util.ArrayList;

/**
 * @Description 本地相册选择照片时的预览页面
 */
public class PhotoSelectorPreviewActivity extends BaseActivity implements
        View.OnClickListener {
    private ViewPager albumGallery;
    private TextView tv_photo_number;
    private Button btn_back, btn_done, btn_select;

    /**
     * One flag per entry of previewPhotoList, in the same order and of the same length; cancel
     * filters the list by it, so the two must stay in step.
     */
    private boolean[] selected;

    private CheckBox cb_send_origin_image;
    private RelativeLayout cb_send_origin_image_layout;

    private ArrayList<String> previewPhotoList;

    private boolean show_full_image_check;

    /**
     * View-only mode: initUI hides the select and done buttons, so back is the only way out.
     */
    private boolean only_show;

    /**
     * Page to open first, read from the intent; 0 leaves the pager on its first page.
     */
    private int index;

    private String des;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo_preview);

        // initData must run first, because initUI reads only_show and previewPhotoList, and
        // initListener needs the views that initUI looks up.
        initData();
        initUI();
        initListener();

    }

    private void initListener() {
        this.btn_back.setOnClickListener(this);
        this.btn_select.setOnClickListener(this);
        this.btn_done.setOnClickListener(this);
        this.cb_send_origin_image_layout.setOnClickListener(this);
    }

    private void initUI() {
        this.cb_send_origin_image = (CheckBox) this.findViewById(R.id.cb_send_origin_image);
        this.cb_send_origin_image_layout = (RelativeLayout) this.findViewById(R.id.cb_send_origin_image_layout);
        this.tv_photo_number = (TextView) this.findViewById(R.id.photos_number);
        this.btn_back = (Button) this.findViewById(R.id.back);
        this.btn_done = (Button) this.findViewById(R.id.btn_done);
        this.btn_select = (Button) this.findViewById(R.id.bt_select);

        if (this.only_show) {
            this.btn_select.setVisibility(View.GONE);
            this.btn_done.setVisibility(View.GONE);
        }

        this.albumGallery = (ViewPager) this.findViewById(R.id.albumGallery);

        // With an empty list no adapter is set and done is disabled, so the pager shows nothing
        // and the user can only go back.
        if (!Utils.listIsNullOrEmpty(this.previewPhotoList)) {

            this.albumGallery.setAdapter(new ViewPageAdapter());
            this.albumGallery.setOnPageChangeListener(new OnViewPageChangeListener());
            // Sets the select icon and counter for page 0, since no page-change callback fires for
            // the initial page.
            this.selectChange(this.albumGallery.getCurrentItem());

            // Everything starts selected, so the done count equals the list size: five paths give
            // Done(5).
            this.btn_done.setText(this.getString(R.string.done) + "(" + this.previewPhotoList.size() + ")");
            this.btn_done.setEnabled(true);

        } else {
            this.btn_done.setText(this.getString(R.string.done) + "(0)");
            this.btn_done.setEnabled(false);
        }

        if (!this.show_full_image_check) {
            this.cb_send_origin_image.setVisibility(View.GONE);
        }

        // When the list is non-empty, the listener set above makes this jump fire onPageSelected,
        // which refreshes the select icon and counter for that page.
        if (this.index != 0) {
            // 选中index对应的图片
            this.albumGallery.setCurrentItem(this.index);
        }

    }

    public void initData() {

        Intent intent = this.getIntent();
        this.previewPhotoList = intent.getStringArrayListExtra("preview_photo_list");

        // A missing extra becomes an empty list, so later size calls and the zero-length selected
        // array still work.
        if (this.previewPhotoList == null) {
            this.previewPhotoList = new ArrayList<String>();
        }

        this.index = intent.getIntExtra("index", 0);
        this.show_full_image_check = intent.getBooleanExtra("show_full_image_check", false);

        // selected用于标记是否被选中
        this.selected = new boolean[this.previewPhotoList.size()];

        // All photos start selected; the select button then toggles them one at a time.
        for (int i = 0; i < (this.selected.length); i++) {
            this.selected[i] = true;
        }

        this.only_show = intent.getBooleanExtra("only_show", false);

    }

    // 标题栏Item的点击事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回后,保持选中状态
                this.cancel(false);
                break;
            case R.id.bt_select:// 处理选中与否
                // No photos means a zero-length array, and indexing it by the current item would
                // throw.
                if (this.selected.length == 0) {
                    break;
                }
                this.selected[this.albumGallery.getCurrentItem()] = !this.selected[this.albumGallery.getCurrentItem()];
                if (this.selected[this.albumGallery.getCurrentItem()]) {
                    this.btn_select.setBackgroundResource(R.drawable.album_photo_seleted);
                } else {
                    this.btn_select.setBackgroundResource(R.drawable.picture_no_select);
                }

                // Recounts the whole array after each toggle: with three photos and the middle one
                // off, the button reads Done(2). A count of zero disables done, so an empty
                // RESULT_OK is never sent.
                int number = 0;
                for (int i = 0; i < this.selected.length; i++) {
                    if (this.selected[i]) {
                        number++;
                    }
                }

                if (number > 0) {
                    this.btn_done.setText(this.getString(R.string.done) + "(" + number + ")");
                    this.btn_done.setEnabled(true);
                } else {
                    this.btn_done.setText(this.getString(R.string.done) + "(0)");
                    this.btn_done.setEnabled(false);
                }

                break;
            case R.id.btn_done:// 完成
                this.cancel(true);
                break;
            case R.id.cb_send_origin_image_layout:
                // Tapping the row toggles the box; the box itself is not clickable.
                this.cb_send_origin_image.setChecked(!this.cb_send_origin_image.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, as a cancel that still returns the current
        // list. Returning true keeps the default back handling from finishing without this result
        // intent.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.cancel(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Builds the result from previewPhotoList filtered by selected: paths [a, b, c] with flags
     * [true, false, true] give [a, c]. status true (done) sends RESULT_OK plus the checkbox state;
     * false (back) sends RESULT_CANCELED with the same list but no checkbox flag.
     */
    private void cancel(boolean status) {

        ArrayList<String> tempList = new ArrayList<String>();

        for (int i = 0; i < this.previewPhotoList.size(); i++) {
            if (this.selected[i]) {
                tempList.add(this.previewPhotoList.get(i));
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_photo_list", tempList);

        if (status) {

            intent.putExtra("full_image_check", this.cb_send_origin_image.isChecked());

            this.setResult(RESULT_OK, intent);

        } else {
            this.setResult(RESULT_CANCELED, intent);
        }

        this.finish();
    }

    /**
     * Only page selection is acted on; it keeps the select icon and counter in step with the page
     * shown.
     */
    class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageScrolled(int position, float positionOffset,
                                         int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }

        @Override
        public final void onPageSelected(int position) {

            PhotoSelectorPreviewActivity.this.selectChange(position);
        }
    }

    /**
     * Shows whether the photo at position is selected and writes a one-based counter from the
     * pager's current item, such as 2/5 on the second of five pages. Positions at or beyond the
     * list size are ignored.
     */
    public final void selectChange(int position) {
        if (this.previewPhotoList != null && this.previewPhotoList.size() > position) {
            if (this.selected[position]) {
                this.btn_select.setBackgroundResource(R.drawable.album_photo_seleted);
            } else {
                this.btn_select.setBackgroundResource(R.drawable.picture_no_select);
            }

            this.tv_photo_number.setText((this.albumGallery.getCurrentItem() + 1) + "/" + this.previewPhotoList.size());
        }
    }

    final class ViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero pages for an empty list.
            return Utils.listIsNullOrEmpty(PhotoSelectorPreviewActivity.this.previewPhotoList) ? 0
                    : PhotoSelectorPreviewActivity.this.previewPhotoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photos);
            photoView.setScale(1.0F);//初始化状态，防止由于放大图片后返回，导致下次进来显示紧接缩放后的状态
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages removed here are rebuilt by instantiateItem when the user swipes back to them.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Each page is a freshly inflated item view, and that view is also the key object that
            // ViewPager later passes to isViewFromObject and destroyItem.
            View view = View.inflate(PhotoSelectorPreviewActivity.this, R.layout.album_photo_preview_item, null);

            PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photos);

            // Loads the file at this position's path into the page's PhotoView.
            ImageLoaderUtils.displayImageFile(PhotoSelectorPreviewActivity.this, photoView, PhotoSelectorPreviewActivity.this.previewPhotoList.get(position));

            container.addView(view);

            return view;
        }
    }

}
