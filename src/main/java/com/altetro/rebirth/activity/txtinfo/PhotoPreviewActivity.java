/*
 * Shows the image of one paragraph and lets the user delete or replace it. Each result goes back
 * to the caller with the paragraph's "index" and an "operate" value of "delete" or "change". The
 * image is loaded from the local path when paraMediaUrl is empty, and from that URL otherwise. A
 * replacement is picked in PickMediaActivity. That result is relayed as image paths for a "local"
 * origin, and as a material list for any other origin.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.txtinfo.entity.Paragraph;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.io.Serializable;
import java.util.List;

public class PhotoPreviewActivity extends BaseActivity {

    public static final int REQUEST_CODE_PICK_PHOTO = 1;

    private ImageView iv_photo;
    private TextView tv_delete;
    private TextView tv_change;
    private int index;
    private Paragraph paragraph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_info_photo_preview);

        // Defaults to -1 when absent; the value is echoed unchanged in every result so the caller
        // can find the paragraph.
        index = getIntent().getIntExtra("index", -1);
        // The paragraph must be present, because initUI reads its fields without a null check.
        paragraph = (Paragraph) getIntent().getSerializableExtra("paragraph");

        initUI();
    }

    private void initUI() {
        tv_title.setText("图片编辑");

        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        // An empty URL means the picture has not been uploaded yet, so it is loaded from the local
        // file path.
        if(Utils.isEmpty(paragraph.paraMediaUrl)){
            ImageLoaderUtils.displayImageFile(this, iv_photo, paragraph.path);
        } else {
            ImageLoaderUtils.displayImg(this, iv_photo, paragraph.paraMediaUrl, null, R.drawable.default_pic);
        }

        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil dialogUtil = new DialogUtil(PhotoPreviewActivity.this, false);
                // Deletion is reported only after the dialog is confirmed; otherwise the activity
                // stays open with no result.
                dialogUtil.showDialog("确定删除", "", new DialogUtil.OnDialogSureClickListener() {

                    @Override
                    public void onDialogSureBtnClick() {
                        Intent intent = new Intent();
                        intent.putExtra("index", index);
                        intent.putExtra("operate", "delete");
                        PhotoPreviewActivity.this.setResult(Activity.RESULT_OK, intent);
                        PhotoPreviewActivity.this.finish();
                    }
                });
            }
        });

        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoPreviewActivity.this, PickMediaActivity.class);
                // Asks the picker for images and passes the paragraph's position along.
                intent.putExtra("mediaType", "img");
                intent.putExtra("position", index);
                startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves this screen open and nothing is reported.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_PHOTO) {
                Intent intent = new Intent();
                // origin selects which payload is forwarded. Both extras are read, but only the
                // one matching the origin is put, and a null origin falls to the material branch.
                String origin = data.getStringExtra("origin");
                intent.putExtra("origin", origin);
                intent.putExtra("operate", "change");
                intent.putExtra("index", index);
                List<String> imageList = data.getStringArrayListExtra("image_path_list");
                List<Material> materialList = (List<Material>) data.getSerializableExtra("materialList");
                if ("local".equals(origin)) {
                    intent.putExtra("image_path_list", (Serializable) imageList);
                } else {
                    intent.putExtra("materialList", (Serializable)materialList);
                }
                // Finishing here sends the replacement straight to the caller instead of returning
                // to this preview.
                PhotoPreviewActivity.this.setResult(Activity.RESULT_OK, intent);
                PhotoPreviewActivity.this.finish();
            }
        }
    }

}
