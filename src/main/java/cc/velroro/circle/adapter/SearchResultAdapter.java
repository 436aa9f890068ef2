/*
 * Renders search results of two kinds, contacts and chat messages, all carried in UserProfile
 * fields. The state field picks the kind. Contact rows take their name from the contact cache and
 * their portrait from the profile. Message rows turn the message type into display text, render
 * emoticons and take their portrait from the group or sender cache. A final step draws a loaded
 * avatar, a text avatar, or a fixed icon for sender id "10000".
 */
package cc.velroro.circle.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.UserProfile;
import cc.velroro.circle.data.CircleDataCache;
import cc.velroro.circle.util.CommonUtils2;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.velroro.utils.ExpressionUtil;
import com.velroro.utils.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context;

    /** 数据集 */
    private List<UserProfile> results;

    /** 用户id */
    private String userNumber;

    private HashMap<String, String> cache = new HashMap<String, String>();

    public SearchResultAdapter(Context context, List<UserProfile> results, String userNumber) {
        this.context = context;
        this.results = results;
        this.userNumber = userNumber;

    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_search, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iconText = (TextView) convertView.findViewById(R.id.tv_icon);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clears the previous row's image and hides the content line, since views are recycled
        // across both result types.
        holder.icon.setImageBitmap(null);
        holder.contentText.setVisibility(View.GONE);

        // A search result in UserProfile's fields (see SearchActivity); birthday = portrait url.
        UserProfile searchResult = results.get(position);
        // 0: 联系人结果, 1: 聊天消息结果
        int type = searchResult.getState();

        String portraitUrl = "";
        String fromId = null;
        if (type == 0) {
            holder.contentText.setVisibility(View.GONE);
            // For contacts the province field holds the number to look up. A cached name
            // overwrites the school field, which then serves as the display name and the avatar
            // text.
            String name = CircleDataCache.getContactName(searchResult.getProvince(), userNumber);
            if (!TextUtils.isEmpty(name)) {
                searchResult.setSchool(name);
            }

            holder.nameText.setText(searchResult.getSchool());

            portraitUrl = searchResult.getBirthday();
        }
        else if (type == 1) {
            // For messages, level holds the message type code and signature holds the text. Photo
            // and voice messages, and any with remark "location", show a fixed label instead.
            int contentType = searchResult.getLevel();
            String content = searchResult.getSignature();

            if (contentType == IXMPPMessage.MessageType.PHOTO.getCode()) {
                content = context.getString(R.string.im_image);
            }
            else if (contentType == IXMPPMessage.MessageType.VOICE.getCode()) {
                content = context.getString(R.string.im_voice);
            }
            else if ("location".equals(searchResult.getRemark())) {
                content = context.getString(R.string.im_location);
            }

            // Text with emoticon codes becomes a span, with a space appended before conversion.
            // Codes the utility cannot render show a not-supported message instead.
            boolean hasExpression = ExpressionUtil.checkHasExpress(content);

            if (hasExpression) {

                if (ExpressionUtil.isNotSupporExpression(content)) {
                    holder.contentText.setText(context.getString(R.string.expression_no_support));
                }
                else {
                    SpannableString span = ExpressionUtil.getExpressionString(context, content + " ");
                    holder.contentText.setText(span);
                }

            }
            else {
                holder.contentText.setText(content);
            }

            holder.nameText.setText(searchResult.getSchool());

            holder.contentText.setVisibility(View.VISIBLE);

            // A non-null city marks a group message, and its id picks the group portrait.
            // Otherwise the province holds the sender, and portraitUrl is taken from
            // CircleDataCache.getNickname for that sender.
            if (searchResult.getCity() != null) {
                fromId = searchResult.getCity();
                portraitUrl = CircleDataCache.getGroupPortrait(searchResult.getCity());
            }
            else {
                fromId = searchResult.getProvince();
                portraitUrl = CircleDataCache.getNickname(searchResult.getProvince(), userNumber);
            }
        }

        // Other states leave the icon cleared. For contacts fromId stays null, so they always
        // reach the avatar branch.
        if (type == 0 || type == 1) {
            // Sender id "10000" gets the fixed tip icon instead of an avatar.
            if (!"10000".equals(fromId)) {
                // With no portrait URL the avatar is drawn as text from the school field;
                // otherwise it is loaded with a default colour placeholder.
                if (TextUtils.isEmpty(portraitUrl)) {
                    CommonUtils2.setAvatarText(context, holder.iconText, holder.icon, searchResult
                            .getSchool());
                }
                else {

                    ImageLoaderUtils.displayCloudContactAvatar(context, holder.icon,
                            holder.iconText, searchResult.getSchool(), portraitUrl, R.drawable.btn_default_colour);
                }
            }
            else {
                holder.icon.setImageResource(R.drawable.tip_icon);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views on the convert view's tag for reuse.
     */
    public final static class ViewHolder {

        /** 图标 */
        ImageView icon;

        /** 标题布局 */
        LinearLayout titleLayout;

        /** 昵称 */
        TextView nameText;

        /** 标题文本 */
        TextView titleText;

        /** 内容 */
        TextView contentText;

        /**
         * Shows the text avatar used when there is no portrait URL.
         */
        TextView iconText;
    }
}
