/*
 * Holds one notice as a serializable bean with private fields and plain getter/setter pairs. No
 * accessor validates or converts anything. Times are kept as raw long values, and state, level,
 * type and user type are all strings. The string constants near the end give the known notice type
 * codes. Callers compare those codes with noticeType.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class Notice implements Serializable{

    /**
     * A fixed version id keeps previously serialized notices readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 4867907919732550211L;

//    notice_content 通知内容
    private String noticeContent;
//    id 通知id
    private String id;
//    create_time 创建时间
    private long createTime;
//    notice_state 通知是否作废
    private String noticeState;
//    jxhd_notice_org_rel_dto_list 被接收的班级集合
    private String jxhdNoticeOrgRelDtoList;
//    user_id 发起人id
    private String userId;
//    user_name 发起人名称
    private String userName;
//    notice_level 通知级别
    private String noticeLevel;
//    notice_icon_url 通知图标
    private String noticeIconUrl;
//    modify_time 修改时间
    private long modifyTime;
//    notice_title 通知标题
    private String noticeTitle;
//    user_type 发起人类型
    private String userType;

    /**
     * Holds a string type code. Nothing here limits it to the NOTICE_TYPE_* values declared below.
     */
    private String noticeType;

    private String currData;

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * createTime and modifyTime are returned exactly as stored, so any formatting or unit handling
     * happens in callers.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getNoticeState() {
        return noticeState;
    }

    public void setNoticeState(String noticeState) {
        this.noticeState = noticeState;
    }

    public String getJxhdNoticeOrgRelDtoList() {
        return jxhdNoticeOrgRelDtoList;
    }

    /**
     * The receiving classes are kept as one unparsed String, and callers must parse it themselves.
     */
    public void setJxhdNoticeOrgRelDtoList(
            String jxhdNoticeOrgRelDtoList) {
        this.jxhdNoticeOrgRelDtoList = jxhdNoticeOrgRelDtoList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNoticeLevel() {
        return noticeLevel;
    }

    public void setNoticeLevel(String noticeLevel) {
        this.noticeLevel = noticeLevel;
    }

    public String getNoticeIconUrl() {
        return noticeIconUrl;
    }

    public void setNoticeIconUrl(String noticeIconUrl) {
        this.noticeIconUrl = noticeIconUrl;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    /**
     * These codes are strings, so compare them with equals. With ==, a value built at run time,
     * for example from parsed JSON, would not match.
     */
    public static final String NOTICE_TYPE_SCHOOL_NOTICE="1";//学校通知
    public static final String NOTICE_TYPE_CLASS_NOTICE="2";//班级公告
    public static final String NOTICE_TYPE_SCHOOL_NEWS="3";//学校公告

    public String getCurrData() {
        return currData;
    }

    public void setCurrData(String currData) {
        this.currData = currData;
    }


}
