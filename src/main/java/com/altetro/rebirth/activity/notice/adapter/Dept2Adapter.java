/*
 * Shows each DeptInfo as a TickListAdapter row labelled with its deptName, ticked when the
 * selected list holds an equal item.
 */
package com.altetro.rebirth.activity.notice.adapter;

import android.content.Context;

import com.altetro.rebirth.bean.DeptInfo;

/**
 * A flat list of classes; the chosen ones are ticked.
 */
public class Dept2Adapter extends TickListAdapter<DeptInfo> {

	public Dept2Adapter(Context context) {
		super(context);
	}

	@Override
	protected String label(DeptInfo item) {
		return item.deptName;
	}
}
