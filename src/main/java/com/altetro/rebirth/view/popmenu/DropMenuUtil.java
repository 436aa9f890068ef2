/*
 * Builds the home drop menu from a user type and class level, and opens the screen for a tapped
 * entry. getMenuList compares userType and classLevel as strings to pick which of four entries to
 * add. setBindClickListener matches the same R.id ids and starts the matching activity from the
 * given context, so both methods must keep their ids in step. The join-class entry also passes the
 * stored userId on.
 */
package com.altetro.rebirth.view.popmenu;

import android.content.Context;
import android.content.Intent;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity;
import com.altetro.rebirth.activity.register.JoinChannelActivity;
import com.altetro.rebirth.activity.resource.ResourceVideoRecordActivity;
import com.altetro.rebirth.ui.activity.MemberChooseActivity;
import com.altetro.rebirth.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class DropMenuUtil {
    /**
     * 获取下拉列表项
     * @return
     */
    public static List<MenuItem> getMenuList(String userType, String classLevel){
        List<MenuItem> menuItemList = new ArrayList<>();
        // userType "-1" gets only the join-class entry.
        if ("-1".equals(userType)) {
            menuItemList.add(new MenuItem(R.drawable.join_ic_class, R.id.menu_join_class, "加入班级"));
        } else if ("1".equals(userType)) {
            if ("32".equals(classLevel)) {
                menuItemList.add(new MenuItem(R.drawable.join_ic_release, R.id.menu_publish, "发布信息"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_shooting, R.id.menu_take_video, "拍摄微课"));
            }
            menuItemList.add(new MenuItem(R.drawable.join_ic_class, R.id.menu_join_class, "加入班级"));
        } else if ("2".equals(userType)) {
            if ("32".equals(classLevel)) {
                menuItemList.add(new MenuItem(R.drawable.join_ic_release, R.id.menu_publish, "发布信息"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_chatting, R.id.menu_start_chat, "发起聊天"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_shooting, R.id.menu_take_video, "拍摄微课"));
            } else {
                menuItemList.add(new MenuItem(R.drawable.join_ic_chatting, R.id.menu_start_chat, "发起聊天"));
            }
            menuItemList.add(new MenuItem(R.drawable.join_ic_class, R.id.menu_join_class, "加入班级"));
        } else if ("3".equals(userType)) {
            if ("64".equals(classLevel)) {
                menuItemList.add(new MenuItem(R.drawable.join_ic_release, R.id.menu_publish, "发布信息"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_shooting, R.id.menu_take_video, "拍摄微课"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_class, R.id.menu_join_class, "加入班级"));
            } else {
                menuItemList.add(new MenuItem(R.drawable.join_ic_release, R.id.menu_publish, "发布信息"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_chatting, R.id.menu_start_chat, "发起聊天"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_shooting, R.id.menu_take_video, "拍摄微课"));
                menuItemList.add(new MenuItem(R.drawable.join_ic_class, R.id.menu_join_class, "加入班级"));
            }
        }
        // Any other userType, null included, returns an empty list.
        return menuItemList;
    }

    /**
     * An id matching none of the four entries starts nothing.
     */
    public static void setBindClickListener(Context context, int itemId){
        if (itemId == R.id.menu_publish) {
            Intent intent = new Intent(context, PublishMessageActicity.class);
            context.startActivity(intent);
        } else if (itemId == R.id.menu_start_chat) {
            Intent intent = new Intent(context, MemberChooseActivity.class);
            intent.putExtra("function_type", 5);
            context.startActivity(intent);
        } else if (itemId == R.id.menu_take_video) {
            Intent intent = new Intent(context, ResourceVideoRecordActivity.class);
            intent.putExtra("shortcut" ,true );
            context.startActivity(intent);
        } else if (itemId == R.id.menu_join_class) {
            // The stored userId is read at click time, so it reflects the latest saved value.
            SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
            Intent intent = new Intent(context, JoinChannelActivity.class);
            intent.putExtra("userId", spu.getString("userId"));
            context.startActivity(intent);
        }
    }
}
