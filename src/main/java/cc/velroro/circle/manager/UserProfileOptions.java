/*
 * Supplies list adapters for profile editing screens: a tag adapter built from a "##"-joined
 * string, and a single-choice option adapter whose rows carry a name and a checked flag. Option
 * rows are HashMaps in optionItems. Tapping a row's rl_select area clears every flag, marks that
 * row, refreshes the adapter and reports the option to the OptionSelectedListener. Professions
 * come from a ProgressTask that calls the profession URL; on a non-null list it rebuilds the
 * option adapter with the requested initial selection before calling the
 * ProfessionsLoadedListener. stripPrefix stands apart and reports its result to the
 * SelectionChangedListener.
 */
package cc.velroro.circle.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleRequest;
import cc.velroro.circle.bo.ProfessionInfo;
import cc.velroro.circle.network.CircleApi2;
import cc.velroro.circle.network.UrlBuilder;
import cc.velroro.circle.parser.ProfessionListParser;
import cc.velroro.circle.progress.ProgressTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileOptions {

	public static final String TAG = UserProfileOptions.class.getName();

	private ArrayList<Map<String, String>> tagItems;
	/**
	 * Each map holds "name" (String) and "isSelected" (Boolean); getView and the click handlers
	 * read and write these same maps.
	 */
	private ArrayList<Map<String, Object>> optionItems;
	private SimpleAdapter tagAdapter;
	private SimpleAdapter optionAdapter;
	private Context context;
	private OnClickListener clickListener;
	private SelectionChangedListener resultListener;
	private OptionSelectedListener optionListener;
	
	
	public UserProfileOptions() {
	}

	public UserProfileOptions(Context context, OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}

	public final SimpleAdapter getOptionAdapter() {
		return optionAdapter;
	}

	public final SimpleAdapter getTagAdapter() {
		return tagAdapter;
	}

	public final void setResultListener(SelectionChangedListener resultListener) {
		this.resultListener = resultListener;
	}

	public final void setOptionListener(OptionSelectedListener optionListener) {
		this.optionListener = optionListener;
	}

	/**
	 * Example: "a##b" gives two rows, "a" and "b". Null or empty input leaves the previous
	 * tagAdapter in place, so getTagAdapter may return null or an older adapter.
	 */
	public final void setTags(String tags) {
		if (!TextUtils.isEmpty(tags) && tags.length() != 0) {
			String[] hob = tags.split("##");
			if (hob != null && hob.length > 0) {
				this.tagItems = new ArrayList<Map<String, String>>();
				for (int i = 0; i < hob.length; i++) {
					Map<String, String> itemmap = new HashMap<String, String>();
					itemmap.put("value", hob[i].toString());
					this.tagItems.add(itemmap);
				}
				
				this.tagAdapter = new SimpleAdapter(this.context, this.tagItems, R.layout.item_hobby_topic,
								new String[]{ "value" }, new int[] { R.id.tv_value });
			}
		}
	}

	/**
	 * Each call replaces optionItems and optionAdapter, so getOptionAdapter must be read again
	 * afterwards. Every option equal to selected starts checked, so duplicate names can start with
	 * more than one checked row; a null selected is treated as empty.
	 */
	public final void buildOptions(String selected, final String[] options) {
		if (selected == null || TextUtils.isEmpty(selected)) {
			selected = "";
		}
		
		this.optionItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < options.length; i++) {
			Map<String, Object> itemmap = new HashMap<String, Object>();
			String name = options[i];
			itemmap.put("name", options[i]);
			if (name.equals(selected)) {
				itemmap.put("isSelected", true);
			} else {
				itemmap.put("isSelected", false);
			}
			this.optionItems.add(itemmap);
		}

		this.optionAdapter = new SimpleAdapter(context, optionItems, R.layout.item_tv_and_checkbox, new String[] { "name", "isSelected" },
				new int[] { R.id.tv_key, R.id.cb_select }) {
			
			@Override
			public final View getView(final int i, View convertView, ViewGroup parent) {
				View view = super.getView(i, convertView, parent);

				// getItem returns the HashMap stored in optionItems, so flags changed by a click
				// show on the next bind.
				HashMap<String, Object> map = (HashMap<String, Object>) getItem(i);
				
				// The checkbox and text are set by hand from the map on every bind, because a
				// recycled convertView still carries the values of an earlier row.
				boolean selected = (Boolean) map.get("isSelected");
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
				cb.setChecked(selected);
				
				TextView tv = (TextView) view.findViewById(R.id.tv_key);	
				tv.setText((String) map.get("name"));
				RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_select);
				// A new listener is attached on each bind and captures this position i and the
				// options array.
				rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, Object> map = optionItems.get(i);
						// Tapping an already selected row skips the reset and refresh but still
						// notifies optionListener, so the same option can be reported more than
						// once.
						if (!((Boolean) map.get("isSelected"))) {
							for (Map<String, Object> m: optionItems) {
								m.put("isSelected", false);
							}
							
							map.put("isSelected", true);
							optionAdapter.notifyDataSetChanged();
						}
						
						if (null != optionListener) {
							optionListener.onOptionSelected(options[i], i);
						}
					}
				});

				return view;
			}
		};
	}
	
	
	/**
	 * Returns at once; the options are built and the callback runs only after the fetch completes
	 * and only if it yields a list.
	 */
	public final void loadProfessions(Activity context, String initialSelection, ProfessionsLoadedListener callback) {
		new ProfessionLoader(context, initialSelection, callback).execute(new Void[0]);
	}
	
	
	// Removes every "prefix##" from the input; the result is empty when the input has no "##"
	public final String stripPrefix(String prefix, String input) {
		String result = "";
		if (input != null) {
			if (!input.contains("##")) {
				result = "";
			} else {
				result = input.replace(prefix + "##", "");
			}
		}
		
		// For prefix "a" and input "x##a##y" the result is "x##y". The listener receives the
		// result on every call, including the empty result for null input or input without "##".
		if (null != this.resultListener) {
			this.resultListener.onSelectionChanged(result);
		}
		
		return result;
	}
	
	
	private final class ProfessionLoader extends ProgressTask {

		private String initialSelection;
		private ProfessionsLoadedListener callback;
		private final Activity activity;

		public ProfessionLoader(Activity activity,	String initialSelection, ProfessionsLoadedListener callback) {
			super(activity);
			this.initialSelection = initialSelection;
			this.callback = callback;
			this.activity = activity;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return this.fetchProfessions();
		}
		

		@SuppressWarnings("unchecked")
		@Override
		protected final void onPostExecute(Object result) {
			// A null result, from a failed request or a reply that is not a success, skips both
			// the rebuild and the callback, so the caller gets no notice.
			ArrayList<ProfessionInfo> professions = (ArrayList<ProfessionInfo>) result;
			super.onPostExecute(professions);
			if (professions != null) {
				String[] options = new String[professions.size()];
				for (int i = 0; i < professions.size(); i++) {
					options[i] = professions.get(i).getName();
				}
				// The option adapter is rebuilt before the callback runs, so the callback can
				// already fetch it through getOptionAdapter.
				buildOptions(this.initialSelection, options);
				if (null != this.callback) {
					this.callback.onProfessionsLoaded(options, professions);
				}
			}
		}

		
		/**
		 * Sends an empty JSON object to the profession URL and parses the reply with
		 * ProfessionListParser. It returns "professionList" only when "result" is "success", and
		 * null for any other reply, a null map or an exception.
		 */
		private ArrayList<ProfessionInfo> fetchProfessions() {
			try {
				String url = UrlBuilder.appUrlFromResource(UserProfileOptions.this.context, R.string.userinfo_getProfession_url);
				JSONObject json = new JSONObject();
				CircleRequest request = new CircleRequest(url, json, new ProfessionListParser());
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) CircleApi2.executeRequest(UserProfileOptions.this.context, request);
				if (map != null) {
					String ack = (String) map.get("result");
					if ("success".equals(ack)) {
						@SuppressWarnings("unchecked")
						ArrayList<ProfessionInfo> info = (ArrayList<ProfessionInfo>) map
								.get("professionList");
						return info;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	
	public static interface SelectionChangedListener {
		void onSelectionChanged(String selection);
	}
	
	/**
	 * i is the position of the option in the options array passed to buildOptions.
	 */
	public static interface OptionSelectedListener {
		void onOptionSelected(String option, int i);
	}
	
	/**
	 * professions holds the names in the same order as professionInfos, one per entry.
	 */
	public static interface ProfessionsLoadedListener {
		void onProfessionsLoaded(String[] professions, ArrayList<ProfessionInfo> professionInfos);
	}

}
