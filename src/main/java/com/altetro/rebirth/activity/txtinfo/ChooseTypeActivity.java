/*
 * Lets the user pick several type entries from a server-loaded list and hands the picks back to
 * the caller. A previous selection arrives in the "selectedList" extra and becomes the one
 * selectedList that both adapters show. Tapping a row in the vertical list toggles that row's
 * membership, and tapping a chip in the horizontal strip removes it. Every change pushes the same
 * list back into both adapters. The server query runs only after the views are wired, and
 * confirming returns the list with RESULT_OK only when it is non-empty.
 */
package com.altetro.rebirth.activity.txtinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.txtinfo.adapter.SelectedAdapter;
import com.altetro.rebirth.activity.txtinfo.adapter.TypeAdapter;
import com.altetro.rebirth.activity.txtinfo.entity.TypeInfo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseTypeActivity extends BaseActivity{

    private ListView lv_type;
    private TypeAdapter typeAdapter;
    private List<TypeInfo> typeList;
    /**
     * Shared selection in pick order; the same instance is handed to both adapters, so every edit
     * goes through this list and is then re-pushed.
     */
    private List<TypeInfo> selectedList;
    private TextView tv_confirm;
    private RecyclerView rv_selected;
    private SelectedAdapter selectedAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txt_info_choose_type);
		// The cast is unchecked. A missing extra gives null, which is replaced by an empty list so
		// the later contains/add/remove calls need no null checks.
		selectedList = (List<TypeInfo>) (getIntent().getSerializableExtra("selectedList"));
		if (selectedList == null) {
            selectedList = new ArrayList<TypeInfo>();
        }
		
		initUI();
        // Runs after initUI because the response callback writes straight into typeAdapter.
        queryTypeList();
	}

    private void initUI() {
    	tv_title.setText("选择类型");
    	
    	tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    	tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast and keeps the activity open; nothing is
				// returned.
				if (Utils.listIsNullOrEmpty(selectedList)) {
                    ToastUtil.showToast(ChooseTypeActivity.this,"请选择类型");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selectedList", (Serializable)selectedList);
                    ChooseTypeActivity.this.setResult(Activity.RESULT_OK, intent);
                    ChooseTypeActivity.this.finish();
                }
			}
		});
    	
    	lv_type = (ListView) findViewById(R.id.lv_type);
        typeAdapter = new TypeAdapter(this);
        lv_type.setAdapter(typeAdapter);
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                TypeInfo typeInfo = (TypeInfo) typeAdapter.getItem(position);
                // Membership is decided by TypeInfo.equals. A second tap on the same row removes
                // it, and a tap adds only an item that is not already present.
                if(selectedList.contains(typeInfo)) {
                	selectedList.remove(typeInfo);
                } else {
                	selectedList.add(typeInfo);
                }
                // Both views are refreshed from the same list, so the row check marks and the chip
                // strip stay in step.
                typeAdapter.setSelectedList(selectedList);
                typeAdapter.notifyDataSetChanged();
                selectedAdapter.setList(selectedList);
                if (!Utils.listIsNullOrEmpty(selectedList)) {
                	// The newest pick sits at the end, so this scrolls the strip to it. The scroll
                	// is skipped when the toggle emptied the list, where size() - 1 would be -1.
                	rv_selected.smoothScrollToPosition(selectedList.size() - 1);
                }
            }
        });
        // Marks rows from the passed-in selection before any server data arrives.
        typeAdapter.setSelectedList(selectedList);
        typeAdapter.notifyDataSetChanged();
        
        rv_selected = (RecyclerView) findViewById(R.id.rv_selected);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_selected.setLayoutManager(layoutManager);
        
        // The gap comes from a dimension resource and is applied by SpaceItemDecoration between
        // chips.
        int space = getResources().getDimensionPixelSize(R.dimen.size_5);
        rv_selected.addItemDecoration(new SpaceItemDecoration(space));
        
        selectedAdapter = new SelectedAdapter(this);
        rv_selected.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemClickListener(new SelectedAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int postion) {
				// postion indexes selectedList directly, which relies on the strip showing
				// selectedList in the same order.
				TypeInfo typeInfo = selectedList.get(postion);
				selectedList.remove(typeInfo);
				selectedAdapter.setList(selectedList);
				typeAdapter.setSelectedList(selectedList);
                typeAdapter.notifyDataSetChanged();
			}
		});
        selectedAdapter.setList(selectedList);
    }
    
    private void queryTypeList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both ids are read from the stored preferences in spu.
        params.put("userId", spu.getString("userId"));
        params.put("schoolId", spu.getString("school_id"));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_TXTINFO_TYPE_LIST, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject response) {
                 String json = VolleyUtil.getData(response);
                 // Each success replaces typeList with the parsed "data" part of the response. The
                 // selection is kept, because typeAdapter still holds selectedList.
                 typeList = GsonUtil.toArrayListfromJson(json, new TypeToken<ArrayList<TypeInfo>>() {}.getType());
                 typeAdapter.setList(typeList);
            }

            @Override
            public void fail(String msg) {
                 // On failure only the message is shown, and the list stays as it was.
                 ToastUtil.showToast(ChooseTypeActivity.this, msg);
            }
        });
    }
    
    /**
     * Adds a left inset of space to every chip except the one at position 0, so gaps appear only
     * between chips. With space 10 px and three chips, the left offsets are 0, 10 and 10.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildPosition(view) != 0){
                outRect.left = space;
            }
        }
    }
	
}
