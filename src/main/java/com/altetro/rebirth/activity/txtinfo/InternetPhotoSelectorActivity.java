/*
 * Pages through server-side material files in a pull-to-refresh grid and returns the ones the user
 * ticks. The extras supply the pick limit chooseNum, the mediaType filter and a full-image flag
 * that is passed on to the preview screen. queryInternetList posts pageNum and pageSize plus an
 * args map. Its success callback either resets or extends the shared list and then hands it to the
 * adapter. The adapter reports through both onSelected overloads: the boolean one vetoes picks
 * beyond chooseNum, and the int one updates the buttons. Done returns the adapter's selection
 * under "materialList".
 */
package com.altetro.rebirth.activity.txtinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.album.PhotoSelectorPreviewActivity;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.txtinfo.adapter.InternetPhotoGridAdapter;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InternetPhotoSelectorActivity extends BaseActivity implements View.OnClickListener, InternetPhotoGridAdapter.OnSelectItemListener {
    public static final int REQUEST_CODE_PHOTO_PREVIEW = 1;
	private Button btn_back;
	private Button btn_done;
	private Button bt_preview;
	private PullToRefreshGridView gv_photo;
	private InternetPhotoGridAdapter adapter;
	/**
	 * Not used here except to be forwarded to PhotoSelectorPreviewActivity.
	 */
	private boolean show_full_image_check;
    /**
     * The intent default of 0 means every new pick is refused when the extra is missing.
     */
    private int chooseNum;
    private int mediaType;
    /**
     * The same instance is given to the adapter and grows page by page; it is cleared only when
     * page 1 loads.
     */
    private List<Material> list = new ArrayList<Material>();
    /**
     * Pages are 1-based, and page 1 means the list is replaced on success.
     */
    private int pageNum = 1;
    private int pageSize = 40;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_photo_selector);
		show_full_image_check = getIntent().getBooleanExtra("show_full_image_check", false);
        chooseNum = getIntent().getIntExtra("chooseNum", 0);
        mediaType = getIntent().getIntExtra("mediaType", 0);
		initUI();
		queryInternetList();
	}
	
	private void initUI(){
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		bt_preview = (Button)findViewById(R.id.bt_preview);
		bt_preview.setOnClickListener(this);
		bt_preview.setVisibility(View.GONE);
		
		btn_done = (Button)findViewById(R.id.btn_done);
		btn_done.setText(getString(R.string.done));
		btn_done.setOnClickListener(this);
		
		gv_photo = (PullToRefreshGridView)findViewById(R.id.gv_photo);
		adapter = new InternetPhotoGridAdapter(this,list);
		adapter.setOnSelectItemListener(this);
		gv_photo.setAdapter(adapter);
		gv_photo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts at page 1, so the success callback clears the list before
				// adding.
				pageNum = 1;
				queryInternetList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The next page is derived from the item count. After full pages the count is a
				// multiple of pageSize: for example, 80 items with pageSize 40 gives 80 / 40 + 1 =
				// 3.
				pageNum = list.size() / pageSize + 1;
				queryInternetList();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
		} else if(v.getId() == R.id.bt_preview){
			Intent intent = new Intent(this,PhotoSelectorPreviewActivity.class);
			intent.putExtra("show_full_image_check", show_full_image_check);
			// Passes the adapter's current selection; the preview result is not read back here.
			intent.putExtra("preview_photo_list", adapter.getSelectList());
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PREVIEW);
		} else if(v.getId() == R.id.btn_done){
			// Done needs at least one selected item; otherwise it shows a toast and stays open.
			if (Utils.listIsNullOrEmpty(adapter.getSelectList())) {
                ToastUtil.showToast(this, "请至少选择一张图片");
            } else {
                Intent intent = new Intent();
                intent.putExtra("materialList", adapter.getSelectList());
                setResult(RESULT_OK, intent);
                finish();
            }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onSelected(int selectCount, boolean selected) {
        // Deselections (selected false) always pass, whatever the count.
        boolean result = true;
		// selectCount is the count before this pick; a new selection is refused once it reaches
		// chooseNum, so with chooseNum 9 the tenth pick is rejected.
		if (selected && selectCount >= chooseNum) {
			ToastUtil.showToast(this, "不能超过" + chooseNum + "张");
			result = false;
		}
		return result;
	}

	@Override
	public void onSelected(int count) {
		// count is the current selection total. Zero disables both buttons, and the label then
		// reads done "(0)".
		if(count > 0){
			btn_done.setEnabled(true);
			bt_preview.setEnabled(true);
		}else{
			btn_done.setEnabled(false);
			bt_preview.setEnabled(false);
		}
		btn_done.setText(getString(R.string.done)+"("+count+")");
	}

	private void queryInternetList(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		params.put("userId", spu.getString("userId"));
		
		Map<String, Object> args = new HashMap<String, Object>();
		// args carries a token freshly generated from the stored one. role_id "64" scopes the
		// query to the school, and any other role scopes it to the class.
		args.put("token", TokenUtil.generateNewToken(spu.getString("token")));
		args.put("userId", spu.getString("userId"));
		if ("64".equals(spu.getString("role_id"))) {
            args.put("schoolId", spu.getString("school_id"));
        } else {
            args.put("classId", spu.getString("class_id"));
        }
		args.put("mediaType", mediaType);
		params.put("args", args);
		VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_MATERIAL_FILE_LIST, params, new VolleyUtil.IData() {

			@Override
			public void success(JSONObject response) {
				// The refresh indicator is stopped first in both callbacks so the grid never stays
				// in the refreshing state.
				gv_photo.onRefreshComplete();
				String listJson = VolleyUtil.getList(response);
				List<Material> tempList = GsonUtil.toArrayListfromJson(listJson,
						new TypeToken<ArrayList<Material>>() {
						}.getType());
				if(pageNum == 1){
					list.clear();
				}
				// A missing or short page means nothing more to load, so only pull-down stays. A
				// page of exactly pageSize, such as 40 of 40, re-enables pull-up.
				if (tempList == null
						|| tempList.size() != pageSize) {
					gv_photo.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					gv_photo.setMode(PullToRefreshBase.Mode.BOTH);
				}
				if (!Utils.listIsNullOrEmpty(tempList)) {
					list.addAll(tempList);
				}
				// The same list instance is handed back after the append so the adapter redraws
				// with every loaded page.
				adapter.setList(list);
			}

			@Override
			public void fail(String msg) {
				gv_photo.onRefreshComplete();
				ToastUtil.showToast(InternetPhotoSelectorActivity.this, msg);
			}
		});
	}
	
}
