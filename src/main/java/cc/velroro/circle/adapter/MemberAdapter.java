/*
 * Binds contact rows from a cursor into a selectable member list and keeps the choices in a map
 * shared with the caller, keyed by each row's user_id value. bindView reads the cursor columns,
 * stores the values the click handler needs as tags on the row layout, and sets the checkbox from
 * the map. onClick reads those tags back, adds or removes a GroupMember and reports the change to
 * the SelectionListener. Rows for the caller's own number or any fixed number are shown checked
 * and cannot be clicked. Among consecutive rows that share a first letter, only the first shows
 * the letter header.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public final class MemberAdapter extends CursorAdapter implements OnClickListener {

    /**
     * Passed in by the caller and changed in place by onClick and setSelectedIds. A key that is
     * present means that member is selected.
     */
    private final Map<String, GroupMember> selectedMembers;
    private final Context context;

    /**
     * Numbers that are always shown as chosen and locked; null means there are none.
     */
    private List<String> fixedNumbers;

    private String selfNumber;

    private boolean selectable = true;

    private OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    private SelectionListener selectListener;

    public MemberAdapter(Context context, Cursor c, boolean autoRequery, String selfNumber,
            Map<String, GroupMember> members, List<String> fixedNumbers) {

        super(context, c);

        this.context = context;
        this.selectable = autoRequery;

        this.selfNumber = selfNumber;
        this.fixedNumbers = fixedNumbers;

        this.selectedMembers = members;

    }

    public MemberAdapter(Context context, Cursor c, boolean autoRequery, String selfNumber,
            Map<String, GroupMember> members) {

        // Same as the full constructor, with no fixed numbers and false for the boolean flag.
        this(context, c, false, selfNumber, members, null);

    }

    public void setFixedNumbers(List<String> fixedNumbers) {

        this.fixedNumbers = fixedNumbers;

    }

    /** Keeps only the given ids in the shared selection. */
    public void setSelectedIds(List<String> ids) {
        // Removing through the key set drops whole entries from the shared map, so the caller sees
        // those members deselected too. An empty list clears the selection.
        selectedMembers.keySet().retainAll(ids);
    }

    public void setSelectListener(SelectionListener selectListener) {

        this.selectListener = selectListener;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        int userNameCol = cursor.getColumnIndex("username");
        int firstLetterCol = cursor.getColumnIndex("spellchar");
        int remarkCol = cursor.getColumnIndex("remark");
        int cloudNumberCol = cursor.getColumnIndex("cloudusernumber");
        int lookupKeyCol = cursor.getColumnIndex("lookupkey");
        int contactIdCol = cursor.getColumnIndex("CONTACTID");
        int phoneCol = cursor.getColumnIndex("phone");
        int idCol = cursor.getColumnIndex("_id");
        int userIdCol = cursor.getColumnIndex("user_id");

        // userId holds the username column and number holds the user_id column; number is the
        // selection key used throughout this adapter.
        String userId = cursor.getString(userNameCol);
        String number = cursor.getString(userIdCol);
        String displayName = cursor.getString(remarkCol);
        String cloudUserNumber = cursor.getString(cloudNumberCol);

        // The name falls back in order: remark, then the cached contact name for the user id and
        // cloud number, then the username.
        if (TextUtils.isEmpty(displayName)) {
            displayName = CircleDataCache.getContactName(number, cloudUserNumber);
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = cursor.getString(userNameCol);
        }

        String firstLetter = cursor.getString(firstLetterCol);

        String phone = cursor.getString(phoneCol);
        int contactId = 0;
        if (!cursor.isNull(contactIdCol)) {
            contactId = cursor.getInt(contactIdCol);
        }

        LinearLayout indexLayout = (LinearLayout) view.findViewById(R.id.linkman_title_layout);

        String potraitUrl = cursor.getString(cursor.getColumnIndex("potraitthumbnailurl"));

        // Prefers the thumbnail portrait and falls back to the full portrait URL when the
        // thumbnail is null or empty.
        if (potraitUrl == null || potraitUrl.isEmpty()) {
            potraitUrl = cursor.getString(cursor.getColumnIndex("portraiturl"));
        }
        TextView text = (TextView) view.findViewById(R.id.linkman_text);
        text.setText(displayName);

        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);

        TextView tv = (TextView) (view.findViewById(R.id.tv_icon));

        String lookupKey = cursor.getString(lookupKeyCol);

        String id = cursor.getString(idCol);

        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
        cb.setVisibility(View.VISIBLE);
        cb.setTag(R.id.number, number);
        cb.setTag(R.id.name, displayName);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.con_linkman_item);

        // These tags carry the row's data to onClick, which reads them back by the same ids, so
        // changing an id here needs the same change there.
        layout.setTag(R.id.name, displayName);
        layout.setTag(R.id.iv_icon, potraitUrl);
        layout.setTag(R.id.linkman_text, number);
        layout.setTag(R.id.number, phone);
        layout.setTag(R.id.cb_select, userId);
        layout.setTag(R.id.tv_login_prompt, lookupKey);
        // The checked state comes from the shared map on every bind, so a recycled row never keeps
        // the previous row's state.
        cb.setChecked(selectedMembers.containsKey(number));
        // Locked rows lose their click listener and are forced checked even when they are absent
        // from the map. selfNumber must be non-null here.
        if ((fixedNumbers != null && fixedNumbers.contains(number))
                || selfNumber.equals(number)) {

            layout.setOnClickListener(null);
            cb.setChecked(true);
            cb.setEnabled(false);
        }
        else {

            layout.setOnClickListener(this);
            cb.setEnabled(true);
        }

        // Without a portrait URL the avatar is drawn as text from the display name.
        if (TextUtils.isEmpty(potraitUrl)) {
            CommonUtils2.setAvatarText(context, tv, iv, displayName);
        }
        else {
            ImageLoaderUtils.displayCloudContactAvatar(context, iv, tv, displayName, potraitUrl, R.drawable.btn_default_colour);
        }

        if (!TextUtils.isEmpty(firstLetter)) {
            TextView indexTxt = (TextView) view.findViewById(R.id.linkman_title);

            indexTxt.setText(firstLetter);

            String lastFirstLetter = null;

            // Reads the previous row's letter, then steps forward again so the cursor is back on
            // this row before binding ends. The first row always shows its header.
            if (!cursor.isFirst()) {
                cursor.moveToPrevious();
                lastFirstLetter = cursor.getString(firstLetterCol);
                cursor.moveToNext();
            }

            if (lastFirstLetter == null || !firstLetter.equals(lastFirstLetter)) {
                indexLayout.setVisibility(View.VISIBLE);
            }
            else {
                indexLayout.setVisibility(View.GONE);
            }
        }
        else {
            // Rows without a first letter never show a header.
            indexLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = View.inflate(context, R.layout.item_select_contact, null);

        return view;
    }

    @Override
    public void onClick(View v) {

        String name = (String) v.getTag(R.id.name);
        String cloudNumber = (String) v.getTag(R.id.number);
        String potraitUrl = (String) v.getTag(R.id.iv_icon);
        String number = (String) v.getTag(R.id.linkman_text);
        String lookupKey = (String) v.getTag(R.id.tv_login_prompt);
        String displayName = (String) v.getTag(R.id.cb_select);

        // Toggles the member: an existing key is removed, otherwise a new GroupMember is added.
        // The checkbox is not changed here; it reflects the map the next time the row is bound.
        if (selectedMembers.containsKey(number)) {
            selectedMembers.remove(number);
            if (selectListener != null) {
                selectListener.onSelectChanged(false, number, name);
            }
        }
        else {

            GroupMember gm = new GroupMember();
            gm.setChecked(true);

            // An empty username becomes the noname string, used both as the member name and as the
            // name reported to the listener.
            if (TextUtils.isEmpty(displayName)) {
                name = context.getString(R.string.noname);
                displayName = name;
            }

            gm.setMemberName(displayName);

            // The phone column goes into memberNumber, while the user_id value becomes memberId
            // and the map key.
            gm.setMemberNumber(cloudNumber);
            gm.setCloudcallUser(1);

            gm.setPortraitUrl(potraitUrl);
            gm.setMemberId(number);
            gm.setLookUpKey(lookupKey);

            selectedMembers.put(number, gm);

            if (selectListener != null) {
                selectListener.onSelectChanged(true, number, name);
            }
        }
    }

}
