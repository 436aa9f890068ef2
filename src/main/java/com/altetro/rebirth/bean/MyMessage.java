/*
 * Holds one message row stored through ORMLite, with a shared static map that turns numeric type
 * codes into display labels for getBizType. The display time has two sources. getTime uses
 * push_time, reformatted by getTimeAMorPM, when push_time is non-empty, and otherwise returns the
 * stored time field. getLongTime reads only push_time and turns it into epoch milliseconds. Both
 * push_time paths parse with Utils.FULL_FORMATER, so text that does not match that format gives ""
 * from getTime and 0 from getLongTime.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class MyMessage implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * The static block below fills this shared, mutable map once. Several codes share a label, for
     * example 10 and 20 both map to attendance "考勤". A code with no entry makes getBizType return
     * null.
     */
    public static Map<Integer, String> bizMap = new HashMap<Integer, String>();

    public static final int TYPE_NOTICE = 1; // 通知公告
    public static final int TYPE_HOMEWORK = 2; // 作业
    public static final int TYPE_DAILY = 3; // 日常表现
    public static final int TYPE_NEWCOMER = 7; // 新成员
    public static final int TYPE_INDIVIDUAL_NOTICE = 8; // 个人通知
    public static final int TYPE_ATTENDANCE_PARENT = 10;//考勤
    public static final int TYPE_PHOTO_ATTENDANCE = 13; // 拍照考勤
    public static final int TYPE_PAYMENT = 14;//缴费
    public static final int TYPE_ATTENDANCE_TEACHER = 20;//考勤
    public static final int TYPE_VOTE = 21; // 投票
    public static final int TYPE_GRADE = 22;//成绩查询
    public static final int TYPE_ONLINE_WORK = 23;//在线作业
    public static final int TYPE_GROUPNAME_EDIT = 24;//修改群名称
    public static final int TYPE_EVALUATE = 25;//综合评价
    public static final int TYPE_LEAVE_TEACHER= 26;//请假条
    public static final int TYPE_LEAVE_PARENT= 27;//请假条
    public static final int TYPE_DORM_TEACHER = 30;//宿舍考勤
    public static final int TYPE_DORM_PARENT = 29;//宿舍考勤
    public static final int TYPE_OA = 31;//校园办公
    public static final int TYPE_OUT_IN = 33; // 出入登记


    static {
        bizMap.put(TYPE_NOTICE, "通知公告");
        bizMap.put(TYPE_HOMEWORK, "家庭作业");
        bizMap.put(TYPE_DAILY, "日常表现");
        bizMap.put(TYPE_NEWCOMER, "新成员");
        bizMap.put(TYPE_INDIVIDUAL_NOTICE, "个人通知");
        bizMap.put(TYPE_ATTENDANCE_PARENT, "考勤");
        bizMap.put(TYPE_PHOTO_ATTENDANCE, "拍照考勤");
        bizMap.put(TYPE_PAYMENT, "缴费");
        bizMap.put(TYPE_ATTENDANCE_TEACHER, "考勤");
        bizMap.put(TYPE_VOTE, "投票");
        bizMap.put(TYPE_GRADE, "成绩查询");
        bizMap.put(TYPE_ONLINE_WORK, "在线作业");
        bizMap.put(TYPE_EVALUATE, "综合评价");
        bizMap.put(TYPE_LEAVE_TEACHER, "请假条");
        bizMap.put(TYPE_LEAVE_PARENT, "请假条");
        bizMap.put(TYPE_DORM_TEACHER, "宿舍考勤");
        bizMap.put(TYPE_DORM_PARENT, "宿舍考勤");
        bizMap.put(TYPE_OA, "校园办公");
        bizMap.put(TYPE_OUT_IN, "出入登记");
    }

    /**
     * With id = true and no generation, the caller supplies the key, so two messages given the
     * same id refer to the same row.
     */
    @DatabaseField(id = true)
    public int id ;
    @DatabaseField
    public int type;
    /**
     * Defaults to "" so that getTime returns an empty string rather than null when neither time
     * nor push_time was set.
     */
    @DatabaseField
    public String time = "";
    @DatabaseField
    public String messageName;
    @DatabaseField
    public String messageContent;
    @DatabaseField
    public String picUrl;

    @DatabaseField
    public String biz_id;
    @DatabaseField
    public String push_time; // 推送时间
    @DatabaseField
    public String app_name; // 应用昵称
    @DatabaseField
    public String biz_pic;
    @DatabaseField
    public String extmsg;
    @DatabaseField
    public String detail_url;
    @DatabaseField
    public String ownerUserId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        if (!Utils.isEmpty(push_time)) {
            return getTimeAMorPM(push_time);
        }
        return time;
    }

    /**
     * Ignores the time field. Returns 0 when push_time is empty or cannot be parsed, so a sort on
     * this value puts those messages at the epoch.
     */
    public long getLongTime() {
        if (!Utils.isEmpty(push_time)) {
            try {
                Date date = Utils.FULL_FORMATER.parse(push_time);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setTime(String time) {
        this.time = time;

    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Looks the type up in bizMap and returns null for a code the static block never added.
     */
    public String getBizType() {
        return bizMap.get(type);
    }

    /**
     * Builds a label of the form date, two spaces, part-of-day word, then 12-hour time. Example: a
     * push_time at 13:30 gives the date, then "中午01:30".
     */
    public String getTimeAMorPM(String time) {
        try {
            Date date = Utils.FULL_FORMATER.parse(time);
            String preDate = Utils.YEAR_MONTH_DAY_FORMATER.format(date);
            String am = DateUtils.timestamp2String(date.getTime(), "HH:mm");
            // The first two characters of the 24-hour "HH:mm" text are the hour, so "13:30" yields
            // 13.
            am = am.substring(0, 2);
            String ampm = "";
            int hourOfDay = Integer.parseInt(am);
            // Hours 0–11 map to morning (上午), 12–13 to noon (中午), and 14–23 to afternoon (下午).
            if (hourOfDay < 12) {
                ampm = "上午";
            } else if (hourOfDay < 14) {
                ampm = "中午";
            } else {
                ampm = "下午";
            }
            // Uses 12-hour text with no AM/PM marker, because the part-of-day word chosen above
            // already carries that meaning.
            String hour = DateUtils.timestamp2String(date.getTime(), "hh:mm");
            return preDate + "  " + ampm + hour;
        } catch (ParseException e) {
            // A parse failure is printed and becomes an empty label, which getTime passes on
            // unchanged.
            e.printStackTrace();
            return "";
        }
    }

}
