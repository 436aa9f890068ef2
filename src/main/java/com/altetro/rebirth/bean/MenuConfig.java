package com.altetro.rebirth.bean;

import java.util.List;

/**
 * Menu permissions for a class; flag fields use 0 for none, 1 for full and 2 for view only, as
 * noted on noticeFlag.
 */
public class MenuConfig {

	public int id; //新平台
	
	/**
	 * 班级ID
	 */
	public String classId;
	
	/**
	 * 通知
	 */
	public int noticeFlag;// 0:无权限 1:全部权限（可查看、添加） 2:受限权限（不可添加，只能查看）

	/**
	 * 作业
	 */
	public int homeworkFlag;
	
	/**
	 * 成绩
	 */
	public int scoreFlag;
	
	/**
	 * 评优
	 */
	public int appriaseFlag;
	
	/**
	 * 考勤
	 */
	public int kaoqingFlag;
	/**
	 * 相册
	 */
	public int albumFlag;
	/**
	 * 多媒体
	 */
	public int multimediaFlag;
	/**
	 * 图文信息
	 */
	public int txtinfoFlag;
	/**
	 * 拍照考勤
	 */
	public int paizhaokaoqingFlag;
	
	/**
	 * 公务
	 */
	public int oaFlag;
	
	/**
	 * 投票
	 */
	public int voteFlag;
	
	/**
	 * 缴费
	 */
	public int payFlag;
	
	/**
	 * 评教
	 */
	public int evaleduFlag;
	
	/**
	 * 宿舍考勤
	 */
	public int dormkaoqinFlag;
	
	/**
	 * 角色ID
	 */
	public String roleId;
	
	/**
	 * 当前学校
	 */
	public String schoolId;
	
	/**
	 * 增值应用
	 */
	public List<MenuExt> extList;
	
	/**
	 * 课程表
	 */
	public int courseFlag;
	
	/**
	 * 云直播
	 */
	public int yilivingFlag;
	
	public int ercworkFlag;


    public List<MenuExt> getExtList() {
        return extList;
    }

    public void setExtList(List<MenuExt> extList) {
        this.extList = extList;
    }
}
