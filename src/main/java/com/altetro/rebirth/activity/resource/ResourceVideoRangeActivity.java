/*
 * Lets the user tick which publish ranges apply to a video and returns the edited list to
 * ResourceVideoPublishActivity. The list arrives as the "rangeList" extra, and each tap toggles
 * rows in place and refreshes the adapter. The Done button sends the list back with RESULT_OK;
 * leaving any other way returns no result.
 */
package com.altetro.rebirth.activity.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.resource.adapter.ResourceRangeAdapter;
import com.altetro.rebirth.activity.resource.po.ResourceRange;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceVideoRangeActivity extends BaseActivity {

	private TextView tv_right;
	private List<ResourceRange> rangeList = new ArrayList<>();
	private ListView lv_range;
	private ResourceRangeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_video_range);
		rangeList = (List<ResourceRange>) getIntent().getSerializableExtra("rangeList");
		
		tv_title.setText("发布范围");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("rangeList", (Serializable) rangeList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		lv_range = (ListView) findViewById(R.id.lv_range);
		lv_range.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResourceRange resourceRange = (ResourceRange) parent.getItemAtPosition(position);
				// Rows with no code other than type 3, that is the area and school rows, toggle on
				// their own.
				if (Utils.isEmpty(resourceRange.code) && resourceRange.type != 3) {
					resourceRange.hasSelected = !resourceRange.hasSelected;
				} else {
					if (resourceRange.type != 3) {
						resourceRange.hasSelected = !resourceRange.hasSelected;
						boolean hasSelected = false;
						for (ResourceRange resourceRange2 : rangeList) {
							if (!Utils.isEmpty(resourceRange2.code) && resourceRange2.hasSelected) {
								hasSelected = true;
								break;
							}
						}
						// Index 2 is the type 3 all-classes row, given the order built in
						// ResourceVideoPublishActivity; it is on while any class row is on.
						// Example: with classes A and B on, tapping A leaves B on, so it stays on;
						// tapping B then turns it off.
						ResourceRange expandResourceRange = rangeList.get(2);
						expandResourceRange.hasSelected = hasSelected;
					} else {
						// Tapping the type 3 row sets every class row to its new state.
						resourceRange.hasSelected = !resourceRange.hasSelected;
						for (ResourceRange resourceRange2 : rangeList) {
							if (!Utils.isEmpty(resourceRange2.code)) {
								resourceRange2.hasSelected = resourceRange.hasSelected;
							}
						}
					}
				}
				adapter.setList(rangeList);
			}
		});
		adapter = new ResourceRangeAdapter(this);
		lv_range.setAdapter(adapter);
		adapter.setList(rangeList);
	}
}
