/*
 * Offers one wheel over a list of T. setPicker installs the list and moves to its first entry. On
 * submit, the listener gets the wheel's current index as the first argument, with 0 in the other
 * two.
 */
package com.altetro.rebirth.view.pickerview;

import android.content.Context;

import com.altetro.rebirth.R;
import com.altetro.rebirth.view.pickerview.adapter.ArrayWheelAdapter;
import com.altetro.rebirth.view.pickerview.lib.WheelView;

import java.util.ArrayList;

/** Picker of one option from a list; submit reports the chosen index (the other two are 0). */
public class OptionsPickerView<T> extends BasePickerView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final WheelView options1;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		super(context, R.layout.pickerview_options);
		options1 = (WheelView) findViewById(R.id.options1);
	}

	public void setPicker(ArrayList<T> items) {
		// ArrayWheelAdapter keeps this list reference, so later changes to the list show up on the
		// wheel.
		options1.setAdapter(new ArrayWheelAdapter<T>(items));
		options1.setCurrentItem(0);
	}

	public void setCyclic(boolean cyclic) {
		options1.setCyclic(cyclic);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSubmit() {
		// Skips the callback when there is no list or it is empty, because getCurrentItem returns
		// 0 for an empty wheel and that would look like a real choice.
		if (listener != null && options1.getAdapter() != null && options1.getAdapter().getItemsCount() > 0) {
			listener.onOptionsSelect(options1.getCurrentItem(), 0, 0);
		}
	}
}
