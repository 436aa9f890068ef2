/*
 * Full-screen pager over a list of chosen photo paths that lets the user untick some and return
 * the rest. A boolean per path, cancelposition, starts all true and is flipped by the select
 * button. onPageChanged keeps the button image and the "n/total" title in step with the current
 * page. Done returns the still-ticked paths with RESULT_OK and the original-image checkbox state,
 * while back, by button or key, returns the same list with RESULT_CANCELED. The "only_show" extra
 * hides the selection controls and shows a description instead.
 */
package cc.velroro.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.view.photoview.PhotoView;

import com.velroro.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>说明</b>：已选中的图片预览
 *
 */
public class PhotoSelectorPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private Button btnCheck;
    private Button btnDone;
    private CheckBox cbSendOriginalPic;
    /**
     * Replaced by the "preview_photo_list" extra and reset to an empty list if that extra is
     * missing.
     */
    private List<String> photoPaths = new ArrayList<String>();
    private TextView tv_title,tv_des;
    /**
     * Parallel to photoPaths, where true keeps the photo; stays null when the screen starts
     * without extras.
     */
    private boolean[] cancelposition;
    /**
     * From "only_show": a view-only mode that hides select and done.
     */
    private boolean onlyShow = false;
    private int startIndex = 0;
    private String des;
    private boolean showFullImageCheck;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo_preview);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            photoPaths = bundle.getStringArrayList("preview_photo_list");
            onlyShow = bundle.getBoolean("only_show", false);
            startIndex = bundle.getInt("index", 0);
            des = bundle.getString("des");
            showFullImageCheck = bundle.getBoolean("show_full_image_check", false);
            // A missing list becomes empty, so the sizes below are well defined.
            if(photoPaths == null) {
            	photoPaths = new ArrayList<String>();
            }
            cancelposition = new boolean[photoPaths.size()];
            for (int i = 0; i < cancelposition.length; i++) {
                cancelposition[i] = true;
            }
        }

        pager = (ViewPager) findViewById(R.id.albumGallery);
        btnCheck = (Button) findViewById(R.id.bt_select);
        btnCheck.setOnClickListener(this);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
        cbSendOriginalPic = (CheckBox) findViewById(R.id.cb_send_origin_image);
        findViewById(R.id.cb_send_origin_image_layout).setOnClickListener(this);
        tv_des = (TextView) findViewById(R.id.tv_des);
        findViewById(R.id.back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.photos_number);
        // Pager and adapter are attached only when there is something to show; done starts at the
        // full count because every photo starts ticked.
        if (photoPaths != null && photoPaths.size() > 0) {
            pager.setAdapter(new PreviewPagerAdapter());
            pager.setOnPageChangeListener(new PageChangeListener());
            // Called directly because the listener does not fire for the first page shown.
            this.onPageChanged(pager.getCurrentItem());
			btnDone.setText(getString(R.string.done) + "(" + photoPaths.size()
					+ ")");
			btnDone.setEnabled(true);
        } else {
			btnDone.setText(getString(R.string.done) + "(0)");
			btnDone.setEnabled(false);
        }
        if (onlyShow) {
            btnCheck.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(des)) {
                tv_des.setVisibility(View.VISIBLE);
                tv_des.setText(des);
            }
        }
        if(showFullImageCheck){
        	cbSendOriginalPic.setVisibility(View.VISIBLE);
        }
        // Jumps to the requested page after the adapter is set; index 0 is already showing.
        if (startIndex != 0) {
            pager.setCurrentItem(startIndex);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            this.finishWithResult(false);
        } else if (id == R.id.bt_select) {
            // Guards against a screen started without extras or a page past the flags.
            if (cancelposition == null || pager.getCurrentItem() >= cancelposition.length) {
                return;
            }
            // Flips the current page's flag and updates the button image to match.
            cancelposition[pager.getCurrentItem()] = !cancelposition[pager
                    .getCurrentItem()];
            if (cancelposition[pager.getCurrentItem()]) {
                btnCheck.setBackgroundResource(R.drawable.album_photo_seleted);
            } else {
                btnCheck.setBackgroundResource(R.drawable.picture_no_select);
            }
            // Recounts all flags: three photos with one unticked gives done (2), and unticking all
            // of them disables done.
            int count = 0;
            for (int i = 0; i < cancelposition.length; i++) {
                if (cancelposition[i]) {
                    count++;
                }
            }
            if (count > 0) {
				btnDone.setText(getString(R.string.done) + "(" + count + ")");
				btnDone.setEnabled(true);
            } else {
				btnDone.setText(getString(R.string.done) + "(0)");
				btnDone.setEnabled(false);
            }
        } else if (id == R.id.btn_done) {
            finishWithResult(true);
        }else if(id == R.id.cb_send_origin_image_layout){
        	// Tapping the row toggles the box; the box itself is not clickable.
        	cbSendOriginalPic.setChecked(!cbSendOriginalPic.isChecked());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled, so back returns the list the same
        // way as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects paths whose flag is true, in order: paths a, b, c with flags true, false, true
     * return [a, c].
     */
    private void finishWithResult(boolean isDone) {
        ArrayList<String> photopaths = new ArrayList<String>();
        for (int i = 0; i < photoPaths.size(); i++) {
            if (cancelposition[i]) {
                photopaths.add(photoPaths.get(i));
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("select_photo_list", photopaths);
        // Only done sends the checkbox state; a cancel still sends the list, which the caller uses
        // to refresh its grid.
        if(isDone){
        	intent.putExtra("full_image_check", cbSendOriginalPic.isChecked());
            setResult(RESULT_OK, intent);
        }else{
        	setResult(RESULT_CANCELED, intent);
        }
        this.finish();
    }

    public final void onPageChanged(int pagePosition) {
        // Positions beyond the list are ignored.
        if (photoPaths != null && photoPaths.size() > pagePosition) {
            if (cancelposition[pagePosition]) {
                btnCheck.setBackgroundResource(R.drawable.album_photo_seleted);
            } else {
                btnCheck.setBackgroundResource(R.drawable.picture_no_select);
            }
            // Shows the 1-based page and the total, so page index 0 of 4 reads "1/4"; the text
            // uses the pager's current item, not pagePosition.
            tv_title.setText(pager.getCurrentItem() + 1 + "/"
                    + photoPaths.size());
        }
    }

    /**
     * Inflates one view per page and loads the image file at that position into it.
     */
    final class PreviewPagerAdapter extends PagerAdapter {
         @Override
        public final int getCount() {
            return photoPaths == null ? 0 : photoPaths.size();
        }

         @Override
        public final boolean isViewFromObject(View view, Object object) {
            // The pager calls this for page views, and each call resets that page's PhotoView zoom
            // to 1.
            PhotoView iv = (PhotoView) view
                    .findViewById(R.id.iv_photos);
            iv.setScale(1.0F);
            return view == object;
        }

         @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            container.removeView((View) object);
        }

         @Override
        public final int getItemPosition(Object object) {
             // POSITION_NONE makes the pager rebuild every page when the data set changes.
             return POSITION_NONE;
         }

         @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(PhotoSelectorPreviewActivity.this,
                    R.layout.album_photo_preview_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photos);
            ImageLoaderUtils.displayImageFile(PhotoSelectorPreviewActivity.this, imageView, photoPaths.get(position));
            // The page view is both added to the container and returned as its key, which matches
            // the view == object test.
            container.addView(view);
            return view;

        }
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {

         @Override
        public final void onPageScrollStateChanged(int state) {
            // Don't do anything
        }

         @Override
         public final void onPageScrolled(int pageIndex,
                                          float positionOffset, int offsetPixels) {
            // Do nothing
        }

         @Override
        public final void onPageSelected(int pageIndex) {
            // Forwarded so that swiping updates the select button and the title.
            onPageChanged(pageIndex);
        }

    }
}
