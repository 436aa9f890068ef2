/*
 * Lists recommended people with avatar, name and creation time, and tapping a row starts a
 * SearchFriendTask for that person's user id. getView stores the row position as the row view's
 * id, which is how onClick finds the person again.
 */
package cc.velroro.circle.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.UserInfo2;
import cc.velroro.circle.task.SearchFriendTask;
import cc.velroro.circle.util.CommonUtils2;

import com.velroro.utils.DateTimeUtils;
import com.velroro.utils.ImageLoaderUtils;

import java.util.List;

public final class RecmdPeopleAdapter extends BaseAdapter implements OnClickListener {

    /** 页面引用 */
    private Activity activity;

    /** 数据集 */
    private List<UserInfo2> people;

    public RecmdPeopleAdapter(Activity activity, List<UserInfo2> people) {
        this.activity = activity;
        this.people = people;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem and getView still need a non-null list.
        return people == null ? 0 : people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.recmd_people_item, null);
            holder = new ViewHolder();

            holder.portrait = (ImageView)convertView.findViewById(R.id.iv_portrait);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iconText = (TextView) convertView.findViewById(R.id.tv_icon);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        UserInfo2 person = people.get(position);
        holder.nameText.setText(person.getName());
        // The creation time is formatted with the pattern yyyy-MM-dd HH:mm:ss.
        holder.timeText.setText(DateTimeUtils.long2String(person.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        
        // With no small icon URL the avatar becomes text from the name; otherwise the URL is
        // loaded with a default colour placeholder.
        if (TextUtils.isEmpty(person.getSmallIconUrl())) {
            CommonUtils2.setAvatarText(activity, holder.iconText, holder.portrait, person.getName());
        }
        else {
            ImageLoaderUtils.displayCloudContactAvatar(activity, holder.portrait, holder.iconText, person.getName(), person.getSmallIconUrl(), R.drawable.btn_default_colour);
        }
        
        // The id is rewritten on each bind, so a recycled view always points at the position it
        // currently shows.
        convertView.setId(position);
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Relies on the id set in getView; the list must not shrink between binding and the tap,
        // or this index goes out of range.
        UserInfo2 person = people.get(id);
        
        SearchFriendTask t = new SearchFriendTask(activity, person.getUserId());
        // The task is started with no parameters, and the user id travels through its constructor.
        t.execute(new Void[0]);
    }

    final static class ViewHolder {

        ImageView portrait;

        /** 昵称 */
        TextView nameText;
        
        TextView timeText;

        TextView iconText;

    }
}
