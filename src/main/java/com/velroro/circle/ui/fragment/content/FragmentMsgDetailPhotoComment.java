/*
 * Shows a comment box and mirrors it into the top title fragment. Each edit rebuilds the title's
 * bundle with the title string, the current text and the msg id, then refreshes that fragment. The
 * title bar therefore always holds the latest text, and this fragment keeps none itself.
 */
package com.velroro.circle.ui.fragment.content;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velroro.circle.R;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory.FragmentType;
import com.velroro.circle.ui.fragment.top.FragmentTopTitle;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a comment on a photo post (msg id in the arguments under
 * KEY_MSGDETAILPHOTOCOMMENT_MSGID). The text goes to the title bar, whose send button posts it.
 */
public class FragmentMsgDetailPhotoComment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_msgdetailphoto_comment, container, false);
		Bundle args = getArguments();
		// Missing arguments give a null msg id, which is still passed to the title bar rather than
		// stopping the page.
		final String msgId = args == null ? null : args.getString(FragmentTopTitle.KEY_MSGDETAILPHOTOCOMMENT_MSGID);
		// Primes the title bar with empty text before any typing, which overwrites text left over
		// from an earlier comment.
		updateTitle(msgId, "");
		((EditText) view.findViewById(R.id.et_comment)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, deletes included, so the whole text is sent each time;
				// typing "ok" sends "o" and then "ok".
				updateTitle(msgId, s.toString());
			}
		});
		return view;
	}

	private void updateTitle(String msgId, String text) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(FragmentTopTitle.KEY_MSGDETAILPHOTOCOMMENT_TITLE, getString(R.string.comment_title));
		map.put(FragmentTopTitle.KEY_MSGDETAILPHOTOCOMMENT_TEXT, text);
		map.put(FragmentTopTitle.KEY_MSGDETAILPHOTOCOMMENT_MSGID, msgId);
		systemBaseFrag.setOrUpdateFragmentBundle(FragmentType.FRAGMENT_TOP_TITLE, map);
		systemBaseFrag.refreshFrag(FragmentType.FRAGMENT_TOP_TITLE);
	}
}
