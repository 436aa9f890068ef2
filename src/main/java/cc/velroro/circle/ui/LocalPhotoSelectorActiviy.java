/*
 * Shows the device album photos in a grid, lets the user pick up to a fixed limit, and returns the
 * picked paths to the caller. PhotoSelectAdapter holds the selection and calls onBeforeSelect
 * before each change. It reports counts through onSelectionCountChanged, which keeps the done and
 * preview buttons in step. Preview opens PhotoSelectorPreviewActivity under request 11, and its
 * returned list replaces the adapter selection; a RESULT_OK from that screen acts as a done click
 * here. Done either finishes at once with the list or, when the "finish" extra is false, first
 * goes through AddDesForPhotoActivity under request 2 and forwards its paths and description.
 */
package cc.velroro.circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.PhotoSelectAdapter;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.PhotoAlbumUtils;

import com.velroro.utils.ui.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>说明</b>：相册文件选择界面
 *
 */
public class LocalPhotoSelectorActiviy extends BaseActivity implements View.OnClickListener,
        PhotoSelectAdapter.OnSelectionListener {
    private final String className = LocalPhotoSelectorActiviy.class.getName();

    /**
     * Upper bound on picked photos, enforced in onBeforeSelect.
     */
    private static final int maxSelection = 10;

    private GridView photoGrid;

    private Button btnDone, btnPreview, btnBack;

    private PhotoSelectAdapter photoAdapter;

    private List<PhotoAlbumUtils.AlbumPhoto> albumPhotos;

    /**
     * Read from the "show_full_image_check" extra and only passed on to the preview screen.
     */
    private boolean showFullImageCheck;

    /**
     * Set only from preview results and sent back with done as "full_image_check".
     */
    private boolean fullImageChecked;

    /**
     * Stays true when the activity starts without extras; false routes done through the
     * description screen instead of finishing.
     */
    private boolean finishOnDone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_selector);

        photoGrid = (GridView) findViewById(R.id.gv);
        // Image loading pauses during a fling but keeps going during a plain scroll.
        photoGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        btnDone = (Button) findViewById(R.id.btn_done);
        // Shows zero until the adapter reports a count.
        btnDone.setText(getString(R.string.done) + "(0)");
        btnPreview = (Button) findViewById(R.id.bt_preview);
        btnPreview.setOnClickListener(this);

        btnBack= (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // Extras are read only when present; otherwise the field defaults stay.
        if (getIntent() != null && getIntent().getExtras() != null) {
            showFullImageCheck = getIntent().getBooleanExtra("show_full_image_check", false);
            finishOnDone = getIntent().getBooleanExtra("finish", true);
        }

        albumPhotos = PhotoAlbumUtils.getOriginalsPhotos(this);
        // With no album photos, no adapter is attached and the grid stays empty.
        if (albumPhotos != null && albumPhotos.size() > 0) {
            photoAdapter = new PhotoSelectAdapter(this, albumPhotos);
            photoAdapter.setSelectionListener(this);
            photoGrid.setAdapter(photoAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is the preview started from onClick.
        if (requestCode == 11) {
            if (data != null && data.getExtras() != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("select_photo_list");

                fullImageChecked = data.getBooleanExtra("full_image_check", false);
                if (selectedPhotos != null) {
                    // Preview returns only the paths still ticked, so the adapter selection is
                    // overwritten: three picked with one unticked in preview leaves two.
                    photoAdapter.setSelectedPaths(selectedPhotos);
                    if (resultCode == RESULT_OK) {
                        // Done in preview continues as if done were tapped here, so the same
                        // finish-or-describe branch runs.
                        btnDone.performClick();
                    } else {
                        // A cancelled preview still redraws the grid so photos unticked in preview
                        // show as unselected.
                        photoAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String des = "";
                if (data != null) {
                    des = data.getStringExtra("des");
                }
                ArrayList<String> images = data.getStringArrayListExtra("image_path_list");
                // The result is repackaged under this screen's own keys, so callers read
                // "select_photo_list" on both done paths.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_photo_list", images);
                intent.putExtra("extra_description", des);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done) {
            if (finishOnDone) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_photo_list", photoAdapter
                        .getSelectedPaths());
                intent.putExtra("full_image_check", fullImageChecked);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, AddDesForPhotoActivity.class);
                intent.putStringArrayListExtra("image_path_list", photoAdapter
                        .getSelectedPaths());
                startActivityForResult(intent, 2);
            }

        }else if (id == R.id.btn_back) {
            finish();
        }else if(id==R.id.bt_preview){
            Intent intent = new Intent(this, PhotoSelectorPreviewActivity.class);
            intent.putExtra("show_full_image_check", showFullImageCheck);
            intent.putStringArrayListExtra("preview_photo_list", photoAdapter
                    .getSelectedPaths());
            startActivityForResult(intent, 11);

        }
    }

    @Override
    public final boolean onBeforeSelect(int index, boolean toSelect) {
        boolean ret = true;
        // Only additions are limited, and deselecting always passes; with maxSelection 10, an
        // index of 10 or more is refused with a toast.
        if(toSelect&&index>=maxSelection){
            ToastUtil.showShortToast(this, getResources().getString(R.string.photo_select_max), 0);
            ret = false;
        }
        return ret;
    }

    @Override
    public final void onSelectionCountChanged(int selectedCount) {
        // Done and preview both need at least one picked photo.
        if (selectedCount > 0) {
            btnDone.setEnabled(true);
            btnPreview.setEnabled(true);
        } else {
            btnDone.setEnabled(false);
            btnPreview.setEnabled(false);
        }
        btnDone.setText(getString(R.string.done) + "(" + selectedCount+")");
    }

}
