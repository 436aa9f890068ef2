// Stand-in for EaseUI (not served): a list of users with avatar and nickname.
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.altetro.rebirth.R;

import java.util.List;

public class EaseContactAdapter extends ArrayAdapter<EaseUser> {
    private final int layout;

    /** resource 0 means the default row, R.layout.ease_row_contact. */
    public EaseContactAdapter(Context context, int resource, List<EaseUser> users) {
        super(context, resource, users);
        layout = resource == 0 ? R.layout.ease_row_contact : resource;
    }

    /**
     * No letter headers or section index are built in this stub. EaseUI's contact adapter groups
     * its rows under each user's initial letter.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        EaseUser user = getItem(position);
        ((TextView) v.findViewById(R.id.name)).setText(user.getNick());
        EaseUserUtils.setUserAvatar(getContext(), user.getUsername(), (ImageView) v.findViewById(R.id.avatar));
        return v;
    }
}
