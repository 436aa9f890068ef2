/*
 * Builds the drop menu for one text item from permission flags held in shared preferences and from
 * the item's state. Edit needs modifyTxtInfo and share is always present. Delete needs
 * removeTxtInfo or a stored userId equal to createUserId.
 */
package com.altetro.rebirth.view.popmenu;

import android.content.Context;

import com.altetro.rebirth.R;
import com.altetro.rebirth.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class DropMenuTextinfoUtil {
    /**
     * 获取下拉列表项
     * @return
     */
    public static List<MenuItem> getMenuList(Context context, String createUserId, String auditStatus){
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
        List<MenuItem> menuItemList = new ArrayList<>();
        if (spu.getBoolean("modifyTxtInfo", false)) {
            menuItemList.add(new MenuItem(R.drawable.ico_edit_file, R.id.menu_textinfo_edit, "编辑"));
        }
        menuItemList.add(new MenuItem(R.drawable.text_img_share, R.id.menu_textinfo_share, "分享"));
        if (spu.getBoolean("removeTxtInfo", false) || spu.getString("userId").equals(createUserId)) {
            menuItemList.add(new MenuItem(R.drawable.photo_img_tongbugenxin, R.id.menu_textinfo_delete, "删除"));
        }
        String operName; // 发布or下架
        int imgId; // 发布or下架图标
        // An auditStatus of "1" offers take-down; any other value, null included, offers publish.
        if ("1".equals(auditStatus)) {
            operName = "下架";
            imgId = R.drawable.media_img_xiaxian;
        } else {
            operName = "发布";
            imgId = R.drawable.media_img_fabu;
        }
        // Each choice shows only with its own flag, putOffTxtInfo or putOnTxtInfo, and both share
        // menu_textinfo_publish, so a click handler must tell them apart by audit state.
        if ("1".equals(auditStatus)) {
            if (spu.getBoolean("putOffTxtInfo", false)) {
                menuItemList.add(new MenuItem(imgId, R.id.menu_textinfo_publish, operName));
            }
        } else {
            if (spu.getBoolean("putOnTxtInfo", false)) {
                menuItemList.add(new MenuItem(imgId, R.id.menu_textinfo_publish, operName));
            }
        }
        return menuItemList;
    }
}
