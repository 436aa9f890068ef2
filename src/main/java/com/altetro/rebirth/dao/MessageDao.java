/*
 * Saves pushed messages (MyMessage) to their table. For single adds it also raises a per-category
 * unread counter in SharedPreferencesUtil, then asks the main activity and home fragment, reached
 * through their static instances, to refresh their unread display. addList only upserts rows and
 * touches neither counters nor the screen. These methods are not synchronized. SQL failures are
 * written into a StringWriter that is then discarded.
 */
package com.altetro.rebirth.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.bean.MyMessage;
import com.altetro.rebirth.fragment.HomeFragment;
import com.altetro.rebirth.utils.SharedPreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.List;

public class MessageDao {

    private DatabaseHelper helper;
    private Dao<MyMessage, Integer> messageDao;
    private SharedPreferencesUtil spu;

    public MessageDao(Context context) {
        spu = SharedPreferencesUtil.getInstance(context);

        try {
            helper = DatabaseHelper.getHelper(context);
            messageDao = helper.getDao(MyMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给消息表新增消息数据
     */
    public void add(MyMessage message) {
        try {
            // create runs first, and a thrown SQLException jumps past the switch, so a counter
            // rises only after a row is inserted. Using create rather than createOrUpdate means
            // each call adds a new row.
            messageDao.create(message);

            // The counter key is chosen by type. Types 10 and 20 share "unread_attendance", so one
            // message of each raises it by 2. Any type not listed is stored but not counted.
            switch (message.type) {//加未读消息数
                case 1://通知
                    int todoNums = spu.getInt("unread_notice", 0);
                    todoNums++;
                    spu.setInt("unread_notice", todoNums);
                    break;
                case 2://作业
                    int todoNums_homework = spu.getInt("unread_homework", 0);
                    todoNums_homework++;
                    spu.setInt("unread_homework", todoNums_homework);
                    break;
                case 3://日志
                    int todoNums_daily = spu.getInt("unread_daily", 0);
                    todoNums_daily++;
                    spu.setInt("unread_daily", todoNums_daily);
                    break;
                case 7://新生
                    // The one-argument getInt relies on SharedPreferencesUtil's own default for a
                    // missing key, unlike the cases above that pass 0.
                    int todoNums_newcomer = spu.getInt("unread_newcomer");
                    todoNums_newcomer++;
                    spu.setInt("unread_newcomer", todoNums_newcomer);
                    break;
                case 8://个人通知
                    int todoNums_individual_notice = spu.getInt("unread_individual_notice");
                    // Type 8 also makes the main activity reload class info, if that activity
                    // instance exists.
                    if (MainIMActivity.sMainActivity != null) {
                        MainIMActivity.sMainActivity.queryUserClassInfo();
                    }
                    todoNums_individual_notice++;
                    spu.setInt("unread_individual_notice", todoNums_individual_notice);
                    break;
                case 10://考勤
                    int todoNums_attendance = spu.getInt("unread_attendance");
                    todoNums_attendance++;
                    spu.setInt("unread_attendance", todoNums_attendance);
                    break;
                case 14://缴费
                    int todoNums_payment = spu.getInt("unread_payment");
                    todoNums_payment++;
                    spu.setInt("unread_payment", todoNums_payment);
                    break;
                case 13: // 拍照考勤
                    int photoattendance = spu.getInt("unread_photo_attendance");
                    photoattendance++;
                    spu.setInt("unread_photo_attendance", photoattendance);
                    break;
                case 20: //考勤
                    int todoNums_attendance2 = spu.getInt("unread_attendance");
                    todoNums_attendance2++;
                    spu.setInt("unread_attendance", todoNums_attendance2);
                    break;
                default:
                    break;
            }
            // HomeFragment is refreshed only when the main activity instance is also present.
            if (MainIMActivity.sMainActivity != null) {
                MainIMActivity.sMainActivity.refreshUnread();
                if (HomeFragment.self != null) {
                    HomeFragment.self.refreshUnread();
                }
            }
        } catch (SQLException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
        }
    }

    public void addList(List<MyMessage> myMessages) {
        try {
            for (MyMessage myMessage : myMessages) {
                // The upserts are not wrapped in a transaction, so a failure stops the loop while
                // the earlier items stay saved.
                messageDao.createOrUpdate(myMessage);
            }
        } catch (SQLException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
        }
    }
}
