/*
 * initDialog builds a full-screen dialog and must run before show. Every text change filters the
 * page's nearby positions into results; the adapter holds that same list, so search clears and
 * refills it, then notifies. Picking a row maps it back to its index in getNearPositions and
 * passes it to the page's own onItemClick. Every dismissal, whether by pick, cancel or back,
 * restores the top title fragment.
 */
package com.velroro.circle.ui.view.child;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velroro.circle.ui.R;
import com.velroro.circle.ui.adapter.PositionAdapter;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.content.FragmentGetLocation;
import com.velroro.utils.map.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen search over the places the location page found around the user's fix: rows whose
 * name or address holds the typed words; a row picked is chosen as on the page. Closing it brings
 * the title bar back.
 */
public class DialogSearchLocation {
	private final FragmentGetLocation fragment;
	/**
	 * Shared with the adapter and final, so it is only cleared and refilled, never replaced.
	 */
	private final List<Position> results = new ArrayList<Position>();
	private Dialog dialog;
	private PositionAdapter adapter;

	public DialogSearchLocation(FragmentGetLocation fragment) {
		this.fragment = fragment;
	}

	/** latitude/longitude: the page's first fix, around which its places were found. */
	public void initDialog(double latitude, double longitude) {
		dialog = new Dialog(fragment.getActivity(), android.R.style.Theme_Light_NoTitleBar);
		View view = View.inflate(fragment.getActivity(), R.layout.dialog_search_location, null);
		dialog.setContentView(view);
		adapter = new PositionAdapter(fragment.getActivity(), results);
		ListView listView = (ListView) view.findViewById(R.id.lv_search_result);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Position place = results.get(pos);
				dialog.dismiss();
				// The page's list has a header row, so its item i is row i+1.
				fragment.onItemClick(null, null, fragment.getNearPositions().indexOf(place) + 1, 0);
			}
		});
		((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so spaces alone clear the list instead of matching every address that
				// holds a space.
				search(s.toString().trim());
			}
		});
		view.findViewById(R.id.btn_search_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				fragment.systemBaseFrag.setAndShowTopFragment(FragmentType.FRAGMENT_TOP_TITLE, null);
			}
		});
	}

	private void search(String words) {
		results.clear();
		// Empty words show nothing rather than every place. Matching is a case-sensitive substring
		// test on name or address, e.g. "Park" matches "Central Park" but not "park".
		if (words.length() > 0) {
			for (Position p : fragment.getNearPositions()) {
				if (contains(p.getName(), words) || contains(p.getAddress(), words)) {
					results.add(p);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static boolean contains(String text, String words) {
		// A null name or address never matches.
		return text != null && text.contains(words);
	}

	public void show() {
		dialog.show();
	}
}
