/*
 * Lists phone numbers, showing each number at once and filling in a contact name looked up for the
 * logged-in user. The lookup runs later through the supplied Handler, so each row first appears
 * with an empty name.
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactDao;
import cc.velroro.circle.manager.LoginUserManager;

import java.util.ArrayList;

public final class RecommendAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> numbers;

    private Configuration configuration;

    private Handler handler;

    public RecommendAdapter(Context context, ArrayList<String> numbers, Handler handler) {

        this.context = context;
        this.numbers = numbers;
        this.handler = handler;
        // Built once per adapter and used only to read the logged-in user id for name lookups.
        this.configuration = new AndroidConfiguration(context);

    }

    @Override
    public int getCount() {

        return this.numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.numbers.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = View.inflate(this.context, R.layout.recommend_list_item, null);
        }

        final TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
        TextView numberText = (TextView) convertView.findViewById(R.id.tv_number);

        final String number = numbers.get(position);

        numberText.setText(number);
        // Clears any name left over from a recycled row before the deferred lookup runs.
        nameText.setText("");

        // Empty numbers skip the lookup and keep a blank name.
        if (!TextUtils.isEmpty(number)) {
            // Runs on the Handler's thread after getView returns, and sets the name only if the
            // lookup finds a non-empty one.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    String displayName = ContactDao.getDisplayName(context, number, 
                            LoginUserManager.getLoginedUserId(configuration));
                    
                    if (!TextUtils.isEmpty(displayName)) {
                        nameText.setText(displayName);
                    }
                }
            });
        }
        
        return convertView;
    }

}
