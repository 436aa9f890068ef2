/*
 * Public-field holder of counts, a status, ids and a sum value. Nothing here derives sum from the
 * other counts; it holds whatever value was assigned.
 */
package com.altetro.rebirth.bean;

public class PushBean {

    public int banbenCnts;
    public String userId;
    public String deviceCode;
    public int newMemberCnts;
    public int status;
    public int id;
    public int sysMsgCnts;
    public int chatMsgCnts;
    public int appType;
    public int homeworkCnts;
    public int noticeCnts;
    public int kaoqingCnts;
    public int paizhaoKQCnts;
    public int appraiseCnts;
    public int sum;
}
