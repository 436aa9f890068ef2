/*
 * Builds the album drop menu and opens the screen for a tapped entry. getMenuList returns three
 * entries, each pairing an icon, an R.id id and a label. setBindClickListener matches a tapped id
 * against those same ids and starts an activity from the given context, so the ids in both methods
 * must stay in step. An id that matches none of them starts nothing.
 */
package com.altetro.rebirth.view.popmenu;

import android.content.Context;
import android.content.Intent;

import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity;
import com.altetro.rebirth.activity.resource.ResourceVideoRecordActivity;
import com.altetro.rebirth.ui.activity.MemberChooseActivity;

import java.util.ArrayList;
import java.util.List;

public class DropMenuPhotoUtil {
    /**
     * 获取下拉列表项
     * @return
     */
    public static List<MenuItem> getMenuList() {
        // A new list is built on each call, in a fixed order.
        List<MenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(new MenuItem(R.drawable.ico_edit_file, R.id.menu_album_edit, "编辑相册"));
        menuItemList.add(new MenuItem(R.drawable.media_img_guanliwenjian, R.id.menu_album_manage, "管理相册"));
        menuItemList.add(new MenuItem(R.drawable.photo_img_tongbugenxin, R.id.menu_album_refresh, "同步更新"));
        return menuItemList;
    }

    public static void setBindClickListener(Context context, int itemId){
        if (itemId == R.id.menu_album_edit) {
            Intent intent = new Intent(context, PublishMessageActicity.class);
            context.startActivity(intent);
        } else if (itemId == R.id.menu_album_manage) {
            Intent intent = new Intent(context, MemberChooseActivity.class);
            intent.putExtra("function_type", 5);
            context.startActivity(intent);
        } else if (itemId == R.id.menu_album_refresh) {
            Intent intent = new Intent(context, ResourceVideoRecordActivity.class);
            intent.putExtra("shortcut" ,true );
            context.startActivity(intent);
        }
    }
}
