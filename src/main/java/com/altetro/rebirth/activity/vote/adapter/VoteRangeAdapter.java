/*
 * Lists VoteRangePo entries by their content text. Ticks come from each entry's own flag instead
 * of a selected list, so setSelectedList does not change them, and a changed flag shows after
 * setList or a notify call.
 */
package com.altetro.rebirth.activity.vote.adapter;

import android.content.Context;

import com.altetro.rebirth.activity.notice.adapter.TickListAdapter;
import com.altetro.rebirth.activity.vote.po.VoteRangePo;

/**
 * Target groups of a vote, a tick on the chosen ones (their flag).
 */
public class VoteRangeAdapter extends TickListAdapter<VoteRangePo> {

	public VoteRangeAdapter(Context context) {
		super(context);
	}

	@Override
	protected String label(VoteRangePo item) {
		return item.getContent();
	}

	@Override
	protected boolean ticked(VoteRangePo item) {
		return item.isFlag();
	}
}
