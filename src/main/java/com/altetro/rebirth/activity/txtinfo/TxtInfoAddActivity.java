/*
 * Lets a user compose or edit an article made of ordered text, photo and video paragraphs, then
 * uploads it. On create it either loads an existing article by id or seeds the paragraph list from
 * the photos and library items passed in the Intent. The single paragraphList is shared with the
 * adapter, the swap animations, the child-screen results and the upload threads, and each change
 * to it is followed by a refresh and setCover so the cover shows the first usable image. Saving
 * runs validate, then uploadPhoto, which uploads each local file and calls addTxtInfo once the
 * last upload reports back.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.MD5Util;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.VideoDetailActivity;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.txtinfo.adapter.TxtInfoAddAdapter;
import com.altetro.rebirth.activity.txtinfo.entity.Paragraph;
import com.altetro.rebirth.activity.txtinfo.entity.TxtInfo;
import com.altetro.rebirth.activity.txtinfo.entity.TypeInfo;
import com.altetro.rebirth.activity.txtinfo.other.SimpleItemTouchHelperCallback;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.sectormenu.ButtonData;
import com.altetro.rebirth.view.sectormenu.ButtonEventListener;
import com.altetro.rebirth.view.sectormenu.SectorMenuButton;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 图文编辑界面
public class TxtInfoAddActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Class name, exposed for callers that tag logs or requests with this screen.
     */
    public static final String TAG = TxtInfoAddActivity.class.getSimpleName();

    /**
     * Request codes for the child screens started here; onActivityResult tells the returned data
     * apart by these values, so each must stay distinct.
     */
    private static final int REQUEST_CODE_EDIT_TITLE = 1;
    private static final int REQUEST_CODE_EDIT_PHOTO = 2;
    private static final int REQUEST_CODE_CHOOSE_TYPE = 3;
    private static final int REQUEST_CODE_EDIT_CONTENT = 4;
    public static final int REQUEST_CODE_PICK_MEDIA = 10; // 选取图片，视频，图文的请求码

    /**
     * Values stored in Paragraph.paraMediaType; setCover, onEditMedia and uploadPhoto branch on
     * them.
     */
    public static final String IMG = "img";
    public static final String VIDEO = "video";
    /**
     * Text paragraphs carry TXT, and a photo paragraph whose image is deleted is turned back into
     * one, so uploadPhoto's emptiness check on paraMediaType keeps them out of the upload list.
     */
    public static final String TXT = "";

    private TextView tv_right;
    private TextView tv_edit_title;
    private TextView tv_choose_type;
    private RecyclerView rv_txt_info_add;
    private ImageView iv_cover;

    /**
     * Raw Intent extras, read only when creating a new article.
     */
    private List<String> imageList;
    private List<Material> materialList;
    /**
     * The one list behind the whole screen; the adapter holds this same reference, so entries are
     * changed in place and then pushed with setList or notifyDataSetChanged.
     */
    private List<Paragraph> paragraphList = new ArrayList<Paragraph>();

    /**
     * Non-empty means an existing article is being edited; it selects both the detail query and
     * the edit URL in addTxtInfo.
     */
    private String txtInfoId;

    private TxtInfoAddAdapter mAdapter;
    /**
     * Categories chosen on ChooseTypeActivity; sent back there to preselect them and turned into
     * an id list when saving.
     */
    private List<TypeInfo> typeList = new ArrayList<TypeInfo>();

    private LinearLayoutManager linearLayoutManager;

    /**
     * Reads the mode from the Intent, fills paragraphList for a new article, then builds the
     * views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_info_add);

        txtInfoId = getIntent().getStringExtra("txtInfoId");

        // In edit mode the paragraphs come from queryDetail's callback, which writes to
        // tv_edit_title and mAdapter, both created in initUI.
        if (!Utils.isEmpty(txtInfoId)) { // 非空则是要编辑
            queryDetail();
        } else {
            imageList = (List<String>) getIntent().getSerializableExtra("image_path_list");
            materialList = (List<Material>) getIntent().getSerializableExtra("materialList");

            // 先处理选取的照片
            if (!Utils.listIsNullOrEmpty(imageList)) {
                // Local photos are added before library items, so they come first in the article.
                paragraphList.addAll(fromImageList(imageList));
            }

            // 再处理从素材库中选取的图片/视频
            if (!Utils.listIsNullOrEmpty(materialList)) {
                paragraphList.addAll(fromMaterialList(materialList));
            }
        }

        initUI();
    }

    /**
     * Wraps each local file path in an IMG paragraph that has a path but no paraMediaUrl, which is
     * what marks it for upload in uploadPhoto.
     */
    private List<Paragraph> fromImageList (List<String> imageList) {
        List<Paragraph> distList = new ArrayList<Paragraph>();

        // A null or empty input returns an empty list, so the callers' addAll adds nothing.
        if (!Utils.listIsNullOrEmpty(imageList)) {
            for (String path : imageList) {
                Paragraph paragraph = new Paragraph();
                paragraph.path = path;
                paragraph.paraMediaType = IMG;
                distList.add(paragraph);
            }
        }

        return distList;
    }

    /**
     * Turns library items into paragraphs that already carry a remote URL, so uploadPhoto skips
     * them.
     */
    private List<Paragraph> fromMaterialList (List<Material> materialList) {
        List<Paragraph> distList = new ArrayList<Paragraph>();

        if (!Utils.listIsNullOrEmpty(materialList)) {
            for (Material material : materialList) {
                Paragraph paragraph = new Paragraph();
                paragraph.paraMediaUrl = material.url;
                // Only the type string "mp4" becomes a video paragraph with its preview image and
                // duration; every other type is treated as an image.
                if ("mp4".equals(material.type)) {
                    paragraph.previewImage = material.previewImage;
                    paragraph.paraMediaType = VIDEO;
                    paragraph.fileDuration = material.fileDuration;
                } else {
                    paragraph.paraMediaType = IMG;
                }

                distList.add(paragraph);
            }
        }

        return distList;
    }

    /**
     * Binds the views, wires the adapter's move, delete and edit callbacks to this activity,
     * attaches drag support and the floating menu, and draws the first cover.
     */
    private void initUI() {
        // title
        tv_title.setText("编辑");

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        tv_edit_title = (TextView) findViewById(R.id.tv_edit_title);
        tv_edit_title.setOnClickListener(this);

        tv_choose_type = (TextView) findViewById(R.id.tv_choose_type);
        tv_choose_type.setOnClickListener(this);

        iv_cover = (ImageView) findViewById(R.id.iv_cover);

        rv_txt_info_add = (RecyclerView) findViewById(R.id.rv_txt_info_add);
        // Nested scrolling is turned off so the list scrolls together with the page it sits in.
        rv_txt_info_add.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(this);
        rv_txt_info_add.setLayoutManager(linearLayoutManager);// 用线性布局管理器

        rv_txt_info_add.setItemAnimator(new DefaultItemAnimator());// 设置默认动画：增加或者删除item的动画

        // The adapter shares paragraphList rather than copying it.
        mAdapter = new TxtInfoAddAdapter(this, paragraphList);
        rv_txt_info_add.setAdapter(mAdapter);

        // Up and down arrows, the delete action and moves made by dragging all end in a cover
        // refresh, because any of them can change which image comes first.
        mAdapter.setOnDownUpChangeListener(new TxtInfoAddAdapter.OnDownUpChangeListener() {
            @Override
            public void onDown(View v, int postion) {
                swapDown(postion);
            }

            @Override
            public void onUp(View v, int postion) {
                swapUp(postion);
            }

            @Override
            public void onDrop(View v, int postion) {
                dropItem(postion);
            }

            @Override
            public void onMove() {
                setCover();
            }
        });

        // Content edits are matched back to their paragraph by the index passed to the child
        // screen.
        mAdapter.setOnItemClickListener(new TxtInfoAddAdapter.OnItemClickListener() {
            @Override
            public void onEditContent(int index) {
                Intent intent = new Intent(TxtInfoAddActivity.this, RichTextActivity.class);
                // The index is sent out and read back in onActivityResult, so the list must not be
                // reordered while RichTextActivity is open.
                intent.putExtra("content", paragraphList.get(index).paraTxtContent);
                intent.putExtra("index", index);
                startActivityForResult(intent, REQUEST_CODE_EDIT_CONTENT);
            }

            @Override
            public void onEditMedia(View v, int index) {
                Paragraph paragraph = paragraphList.get(index);
                if (VIDEO.equals(paragraph.paraMediaType)) {
                    Intent intent = new Intent(TxtInfoAddActivity.this, VideoDetailActivity.class);
                    intent.putExtra("url", paragraph.paraMediaUrl);
                    startActivity(intent);
                } else if (IMG.equals(paragraph.paraMediaType)) {
                    Intent intent = new Intent(TxtInfoAddActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("paragraph", paragraph);
                    intent.putExtra("index", index);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_PHOTO);
                } else { // 图片框没有有数据
                    // An empty media frame opens the picker with a position, so the result fills
                    // this paragraph instead of appending new ones.
                    Intent intent = new Intent(TxtInfoAddActivity.this, PickMediaActivity.class);
                    intent.putExtra("position", index);
                    intent.putExtra("mediaType", IMG);

                    startActivityForResult(intent, REQUEST_CODE_PICK_MEDIA);
                }
            }
        });

        // Adds drag-to-reorder and swipe handling through the callback, which is given both the
        // adapter and the list view.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter, rv_txt_info_add);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv_txt_info_add);// 绑定

        initSectorMenuButton();

        // Run once here so a new article that starts with photos shows its cover straight away.
        setCover();
    }

    /**
     * Builds four icon buttons in the order add, text, photo, video; that order fixes the indexes
     * checked in setListener.
     */
    private void initSectorMenuButton(){
        final SectorMenuButton sectorMenuButton = (SectorMenuButton)findViewById(R.id.sector_menu);
        final List<ButtonData> buttonDatas = new ArrayList<>();

        final int[] drawable = {R.drawable.icon_paragraph_add, R.drawable.icon_paragraph_text,
                R.drawable.icon_paragraph_photo,R.drawable.icon_paragraph_video};

        for (int i = 0; i < 4; ++i) {
            ButtonData buttonData = ButtonData.buildIconButton(this, drawable[i], 0);
            // Button 0 gets a distinct color, and setListener gives it no action of its own.
            if (i == 0) {
                // 更改添加按钮颜色
                buttonData.setBackgroundColorId(this, R.color.application_blue);
            }
            buttonDatas.add(buttonData);
        }

        sectorMenuButton.setButtonDatas(buttonDatas);
        setListener(sectorMenuButton);
    }

    /**
     * Index 1 appends an empty text paragraph locally; indexes 2 and 3 open the picker without a
     * position, so the picked items are appended to the end of the list.
     */
    private void setListener(SectorMenuButton sectorMenuButton) {
        sectorMenuButton.setButtonEventListener(new ButtonEventListener() {
            @Override
            public void onButtonClicked(int index) {
                if (index == 1) { // 文字
                    Paragraph paragraph = new Paragraph();
                    paragraph.paraMediaType = TXT;

                    paragraphList.add(paragraph);
                    mAdapter.setList(paragraphList);
                    setCover();
                } else if (index == 2) { // 照片
                    Intent intent = new Intent(TxtInfoAddActivity.this, PickMediaActivity.class);
                    intent.putExtra("mediaType", IMG);

                    startActivityForResult(intent, REQUEST_CODE_PICK_MEDIA);
                } else if (index == 3) { // 视频
                    Intent intent = new Intent(TxtInfoAddActivity.this, PickMediaActivity.class);
                    intent.putExtra("type", IMG);

                    startActivityForResult(intent, REQUEST_CODE_PICK_MEDIA);
                }

            }

            @Override
            public void onExpand() { }

            @Override
            public void onCollapse() { }
        });
    }

    /**
     * Routes the three header taps: save, edit title, choose categories.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tv_right:
                // Nothing is uploaded unless a title and at least one paragraph exist.
                if (validate()) {
                    uploadPhoto();
                }
                break;

            case R.id.tv_edit_title: // 编辑标题
                Intent titleIntent = new Intent(this, EditTitleActivity.class);

                String title = tv_edit_title.getText().toString();
                titleIntent.putExtra("title", title);
                startActivityForResult(titleIntent, REQUEST_CODE_EDIT_TITLE);
                break;

            case R.id.tv_choose_type: // 选择图文类型
                Intent typeIntent = new Intent(this, ChooseTypeActivity.class);

                // The current selection is passed only when there is one, so the chooser starts
                // empty otherwise.
                if (!Utils.listIsNullOrEmpty(typeList)) {
                    typeIntent.putExtra("selectedList", (Serializable) typeList);
                }

                startActivityForResult(typeIntent, REQUEST_CODE_CHOOSE_TYPE);
                break;
        }
    }

    /**
     * Applies each child screen's result to the title, the categories or paragraphList; only
     * whether data is present decides, resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Child screens that close without returning an Intent leave everything as it was.
        if (data == null) {
            return ;
        }

        if (requestCode == REQUEST_CODE_EDIT_TITLE) { // 编辑标题
            String title = data.getStringExtra("title");
            tv_edit_title.setText(title);

        } else if (requestCode == REQUEST_CODE_CHOOSE_TYPE) { // 选择图文类别
            typeList = (List<TypeInfo>) data.getSerializableExtra("selectedList");
        } else if (requestCode == REQUEST_CODE_EDIT_CONTENT) { // 编辑文字内容
            // If the index extra is missing, the content goes to paragraph 0.
            int index = data.getIntExtra("index", 0);
            String content = data.getStringExtra("content");
            paragraphList.get(index).paraTxtContent = content;
            mAdapter.setList(paragraphList);
        } else if (requestCode == REQUEST_CODE_EDIT_PHOTO) { // 选择的照片数据
            int index = data.getIntExtra("index", -1);
            String operate = data.getStringExtra("operate");
            String origin = data.getStringExtra("origin");

            // Deleting a photo keeps the paragraph but turns it into a text one and clears both
            // sources, so it drops out of both the cover search and the upload list.
            if ("delete".equals(operate)) { // 删除
                paragraphList.get(index).paraMediaType = TXT;
                paragraphList.get(index).paraMediaUrl = "";
                paragraphList.get(index).path = "";
            } else { // 替换
                List<String> imageList = data.getStringArrayListExtra("image_path_list");
                List<Material> materialList = (List<Material>) data.getSerializableExtra("materialList");

                // A local replacement clears paraMediaUrl so the new file gets uploaded; a library
                // replacement clears path and takes the item's URL, so no upload is needed; either
                // way only the first picked item is used.
                if ("local".equals(origin)) {
                    paragraphList.get(index).path = imageList.get(0);
                    paragraphList.get(index).paraMediaType = IMG;
                    paragraphList.get(index).paraMediaUrl = "";
                } else {
                    paragraphList.get(index).path = "";
                    paragraphList.get(index).paraMediaUrl = materialList.get(0).url;
                    paragraphList.get(index).paraMediaType = IMG;
                }
            }

            mAdapter.setList(paragraphList);
            setCover();
        } else if (requestCode == REQUEST_CODE_PICK_MEDIA) { // 照片选取/数字资源库
            int position = data.getIntExtra("position", -1);
            String origin = data.getStringExtra("origin");
            List<String> imageList = data.getStringArrayListExtra("image_path_list");
            List<Material> materialList = (List<Material>) data.getSerializableExtra("materialList");

            // position is at least 0 only when the picker was opened from an empty frame in
            // onEditMedia; a missing extra reads as -1 and the picked items are appended instead.
            if (position >= 0) {
                if ("local".equals(origin)) {
                    paragraphList.get(position).path = imageList.get(0);
                    paragraphList.get(position).paraMediaType = IMG;
                } else {
                    paragraphList.get(position).paraMediaUrl = materialList.get(0).url;
                    paragraphList.get(position).paraMediaType = IMG;
                }
            } else {
                if ("local".equals(origin)) {
                    paragraphList.addAll(fromImageList(imageList));
                } else {
                    paragraphList.addAll(fromMaterialList(materialList));
                }
            }

            mAdapter.setList(paragraphList);
            setCover();
        }
    }

    /**
     * Removal only happens after the user confirms; the whole list is refreshed because every
     * position after the removed one shifts.
     */
    private void dropItem (final int postion) {
        DialogUtil dialogUtil = new DialogUtil(this, false);
        dialogUtil.showDialog("确定删除此段落", "", new DialogUtil.OnDialogSureClickListener() {
            @Override
            public void onDialogSureBtnClick() {
                paragraphList.remove(postion);
                mAdapter.notifyDataSetChanged();

                setCover();
            }
        });
    }

    /**
     * Length of each half of a swap animation, in milliseconds.
     */
    private static final int ANIMATION_DURATION = 300; // 动画时间
    /**
     * Zero means not measured yet; the first swap measures it and later swaps reuse the value.
     */
    private float translateDistance = 0; // 移动的距离
    /**
     * Animates the row at postion down and the row below it up by one row height, and swaps the
     * two entries only when the animation finishes; postion is used both as the list index and as
     * the layout child index.
     */
    private void swapDown(final int postion) {
        if (translateDistance == 0) {
            // One item height plus a 10 px gap; with rows 200 px tall, each row moves 210 px.
            translateDistance = mAdapter.getItemHight(linearLayoutManager) + 10; // 间距
        }
        // 当前view
        ObjectAnimator animatorDown = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion),
                "TranslationY", 0, translateDistance);
        animatorDown.setDuration(ANIMATION_DURATION);
        animatorDown.start();
        animatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { // 动画结束才重新调整位置
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // The listener fires on every frame, but only the last frame reports exactly the
                // end value, so the swap runs once.
                if (animatedValue == translateDistance) {
                    Collections.swap(paragraphList, postion, postion + 1);
                    mAdapter.notifyDataSetChanged();
                    // Setting the adapter again rebuilds the rows from the swapped list, so they
                    // are redrawn in their new slots.
                    rv_txt_info_add.setAdapter(mAdapter);
                    setCover();
                }
            }
        });

        // 下一个view
        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion + 1),
                "TranslationY", 0, -translateDistance);
        animatorUp.setDuration(ANIMATION_DURATION);
        animatorUp.start();
    }

    /**
     * Mirror of swapDown: the row at postion slides up, the row above slides down, and the entries
     * at postion and postion - 1 swap when the animation ends.
     */
    private void swapUp(final int postion) {
        if (translateDistance == 0) {
            translateDistance = mAdapter.getItemHight(linearLayoutManager) + 10;
        }
        // 当前view
        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion),
                "TranslationY", 0, -translateDistance);
        animatorUp.setDuration(ANIMATION_DURATION);
        animatorUp.start();
        animatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                // The end value here is the negative distance, so the comparison uses
                // -translateDistance.
                if (animatedValue == -translateDistance) {
                    Collections.swap(paragraphList, postion, postion - 1);
                    mAdapter.notifyDataSetChanged();
                    rv_txt_info_add.setAdapter(mAdapter);

                    setCover();
                }
            }
        });

        // 上一个view
        ObjectAnimator animatorDown = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion - 1),
                "TranslationY", 0, translateDistance);
        animatorDown.setDuration(ANIMATION_DURATION);
        animatorDown.start();
    }

    /**
     * Checks the title first and then the paragraphs, shows a toast for the first missing one, and
     * returns false in that case.
     */
    private boolean validate () {
        boolean flag = false;
        if (Utils.isEmpty(tv_edit_title.getText().toString())) {
            ToastUtil.showToast(this, "请设置标题");
        } else if (Utils.listIsNullOrEmpty(paragraphList)) {
            ToastUtil.showToast(this, "请添加段落");
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Sends the article once all media have remote URLs; it hides the loading dialog that
     * uploadPhoto opened on both success and failure.
     */
    private void addTxtInfo () {
        Map<String, Object> params = new HashMap<String, Object>();
        String url = HttpUrl.URL_TXTINFO_ADD; // 默认添加
        // Editing switches to the edit URL and adds the id; otherwise the article is created.
        if (!Utils.isEmpty(txtInfoId)) { // 编辑
            url = HttpUrl.URL_TXTINFO_EDIT;
            params.put("id", txtInfoId);
        }

        params.put("title", tv_edit_title.getText().toString());
        params.put("createUserId", spu.getString("userId"));

        // Only category ids are sent, in the order they were chosen; with no categories the key is
        // left out.
        if (!Utils.listIsNullOrEmpty(typeList)) {
            List<String> typeIdList =  new ArrayList<String>();
            for (TypeInfo typeInfo : typeList) {
                typeIdList.add(typeInfo.id);
            }

            params.put("txtInfoTypeIds", typeIdList);
        }

        Map<String, Object> schoolClasses = new HashMap<String, Object>();
        // role_id "64" takes the branch that publishes to the whole school; any other role is
        // limited to the stored class id.
        if ("64".equals(spu.getString("role_id"))) { // 学校
            schoolClasses.put("schoolId", spu.getString("school_id"));
            schoolClasses.put("chooseSchool", true);
        } else { // 老师
            schoolClasses.put("schoolId", spu.getString("school_id"));
            schoolClasses.put("chooseSchool", false);
            List<String> classIdList = new ArrayList<String>();
            classIdList.add(spu.getString("class_id"));
            schoolClasses.put("classIds", classIdList);
        }

        params.put("schoolClasses", schoolClasses);

        // 构造段落信息
        params.put("paras", VolleyUtil.convertListToJsonArray(paragraphList, true));

        // The paragraphs go out with the paraMediaUrl values filled in by the upload threads,
        // which is why this runs only after every upload has called back.
        VolleyUtil.requestJSONObject(this, 1, url, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(TxtInfoAddActivity.this, "保存成功");
                // Returns RESULT_OK with an empty Intent so the caller knows to reload.
                setResult(RESULT_OK, new Intent());
                TxtInfoAddActivity.this.finish();
            }

            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                ToastUtil.showToast(TxtInfoAddActivity.this, msg);
            }
        });
    }

    /**
     * uploadSize counts the files that need uploading in this round and uploadCount counts the
     * ones finished; both are reset at the start of a round and after the last upload.
     */
    private int uploadSize = 0;
    private int uploadCount = 0;


    /**
     * Created when the activity object is built, so both the upload threads and addTxtInfo use the
     * same dialog.
     */
    LoadingDialogUtil loadingDialogUtil = new LoadingDialogUtil(this);
    /**
     * Opens a dialog that cannot be cancelled, collects the paragraphs that have a media type but
     * no remote URL, and either saves at once or asks the file service for an upload URL for each
     * file.
     */
    private void uploadPhoto () {
        loadingDialogUtil.showUnCancelDialog("");
        uploadSize = 0;
        uploadCount = 0;

        // 先上传
        List<Paragraph> needUploadList = new ArrayList<Paragraph>();
        for (Paragraph paragraph : paragraphList) {
            // Library items and files already uploaded have a URL and are skipped, so calling save
            // again uploads only what is still missing.
            if (!Utils.isEmpty(paragraph.paraMediaType)
                    && Utils.isEmpty(paragraph.paraMediaUrl)) { // 文件不为空，没有上传
                needUploadList.add(paragraph);
                uploadSize++;
            }
        }

        // With nothing to upload, the article is saved directly.
        if (Utils.listIsNullOrEmpty(needUploadList)) { // 都已经上传可以直接保存了
            addTxtInfo();
        }

        for (final Paragraph paragraph : needUploadList) {
            Map<String, String> params = new HashMap<String, String>();
            // One timestamp fills request_id, timestamp and the signature input, so all three
            // match for each request.
            long timestamp = System.currentTimeMillis();
            params.put("request_id", "" + timestamp);
            params.put("timestamp", "" + timestamp);
            params.put("app_code", "wb");

            File file = new File(paragraph.path);
            long fileSize = file.length();

            params.put("file_size", "" + fileSize);
            params.put("biz_type", "center-resource");

            // The signature is the uppercase MD5 of the timestamp, the app code and a fixed key
            // string, in that order; if the timestamp or app code changes, the signature must be
            // built from the same new values.
            String hash = timestamp + "wb" + "APP_SECRET_PLACEHOLDER";
            String HashStr = MD5Util.MD5(hash).toUpperCase();
            params.put("hash_code", HashStr);

            VolleyUtil.requestString(TxtInfoAddActivity.this, 1, BaseApplication.domain
                    + "/wbfile/file-scheduler/rest/scheduler/fetch_upload_url", params, new VolleyUtil.IData() {
                @Override
                public void success(JSONObject response) {
                    // Each URL response starts its own upload thread, so several files can upload
                    // at the same time.
                    String url = response.optString("upload_url");

                    UploadPhotoThread uploadPhotoThread = new UploadPhotoThread(paragraph, url);
                    uploadPhotoThread.start();
                }

                @Override
                public void fail(String msg) {
                    loadingDialogUtil.hide();
                    ToastUtil.showToast(TxtInfoAddActivity.this, msg);
                }
            });
        }
    }


    /**
     * Uploads one paragraph's local file to the given URL and writes the returned fileUrl back to
     * that paragraph.
     */
    public class UploadPhotoThread extends Thread {
        public Paragraph paragraph;
        public String uploadUrl;
        public UploadPhotoThread (Paragraph paragraph, String uploadUrl) {
            this.paragraph = paragraph;
            this.uploadUrl = uploadUrl;
        }

        @Override
        public void run() {
            // The file name is the last path segment: "/sdcard/DCIM/a.jpg" gives "a.jpg".
            final String[] fileArray = paragraph.path.split("/");
            String fileName = fileArray[fileArray.length - 1];
            MediaType MEDIA_TYPE = MediaType.parse(Utils.judgeType(paragraph.path));
            // The form part is named after the top-level media type, so a file typed "image/jpeg"
            // is sent as part "image".
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(MEDIA_TYPE.type(), fileName,
                            RequestBody.create(MEDIA_TYPE, new File(paragraph.path)))
                    .build();

            Request request = new Request.Builder().url(uploadUrl).post(requestBody).build();
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            // Long timeouts allow large videos on slow links: 10 minutes to connect, 100 to write
            // and 60 to read.
            OkHttpClient okHttpClient = httpBuilder
                    .readTimeout(60, TimeUnit.MINUTES)
                    .writeTimeout(100, TimeUnit.MINUTES)
                    .connectTimeout(10, TimeUnit.MINUTES)
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once and the callbacks run on OkHttp's threads, so UI work inside
            // them is posted with runOnUiThread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialogUtil.hide();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resultJson = "";
                    // A non-success status leaves resultJson empty, parsing it throws
                    // JSONException, and the catch block hides the dialog.
                    if(response.isSuccessful()) {
                        resultJson = response.body().string();
                    }
                    if (response.body()!=null){
                        response.body().close();
                    }
                    // 解析上传成功的返回结果
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        String fileUrl = object.optString("fileUrl");

                        // Several uploads can finish at the same time, so the URL write-back and
                        // the counter update are locked on the activity.
                        synchronized (TxtInfoAddActivity.this) {
                        for (Paragraph item : paragraphList) {
                            // The paragraph is matched by identity, not by position, so reordering
                            // the list during the upload still updates the right entry.
                            if (paragraph == item) {
                                item.paraMediaUrl = fileUrl;
                            }
                        }

                        uploadCount++;

                        // 都上传完成保存图文信息
                        if (uploadCount == uploadSize) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addTxtInfo();
                                }
                            });

                            uploadCount = 0;
                            uploadSize = 0;
                        }
                        }
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialogUtil.hide();
                            }
                        });

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads an existing article and appends its paragraphs to the list already shown, then
     * refreshes the adapter and cover.
     */
    private void queryDetail () {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        params.put("txtInfoId", txtInfoId);

        VolleyUtil.requestJSONObject(this, 0, HttpUrl.URL_TXTINFO_DETIAL, params,
                new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                String dataJson = VolleyUtil.getData(response);

                TxtInfo txtInfo = GsonUtil.fromJson(dataJson, TxtInfo.class);
                if (txtInfo != null) {
                    tv_edit_title.setText(txtInfo.title);
                    // The server's categories replace any local selection and are what
                    // ChooseTypeActivity is sent as preselected.
                    typeList = txtInfo.types;
                    paragraphList.addAll(txtInfo.paras);
                    mAdapter.setList(paragraphList);
                    setCover();
                }
            }

            @Override
            public void fail(String msg) {
                ToastUtil.showToast(TxtInfoAddActivity.this, msg);
            }
        });
    }

    /**
     * Shows the first IMG paragraph as the cover, preferring its remote URL to its local path, and
     * shows the default background when none has either.
     */
    private void setCover () {
        if (Utils.listIsNullOrEmpty(paragraphList)) {
            iv_cover.setImageResource(R.drawable.bg_txt_info_cover);
        }

        // count tells the loop it has reached the last item without a match; for [text, video] it
        // reaches 2 on the video, so the default is set, while for [text, photo with path] the
        // photo is shown and the loop breaks before the check.
        int count = 0;
        for (Paragraph paragraph : paragraphList) {
            count++;
            // Video paragraphs are never used as the cover, even when they have a preview image.
            if (IMG.equals(paragraph.paraMediaType)) {
                if (!Utils.isEmpty(paragraph.paraMediaUrl)) {
                    ImageLoaderUtils.displayImg(this, iv_cover, paragraph.paraMediaUrl,
                            null, R.drawable.bg_txt_info_cover);
                    break;
                } else if (!Utils.isEmpty(paragraph.path)) {
                    ImageLoaderUtils.displayImageFile(this, iv_cover, paragraph.path);
                    break;
                }
            }

            if (count == paragraphList.size()) {
                iv_cover.setImageResource(R.drawable.bg_txt_info_cover);
            }
        }
    }


    /**
     * The title bar back button and the hardware back key both go through the same confirmation.
     */
    @Override
    public void back(View v) {
        toBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Returning true consumes the key, so the activity closes only from the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            toBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Leaving discards the current edits; the activity finishes only when the user confirms, and
     * nothing is saved.
     */
    private void toBack () {
        DialogUtil dialogUtil = new DialogUtil(this, false);
        dialogUtil.showDialog("提示", "返回后正在编辑的内容将清空", new DialogUtil.OnDialogSureClickListener() {
            @Override
            public void onDialogSureBtnClick() {
                TxtInfoAddActivity.this.finish();
            }
        });
    }
}
