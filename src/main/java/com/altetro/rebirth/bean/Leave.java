package com.altetro.rebirth.bean;

/**
 * Leave request; openTime and endTime are minutes, the Sec fields seconds as strings.
 */
public class Leave {
	
	/**
	 * 开始时间【分钟】
	 */
	public long openTime;
	
	/**
	 * 开始时间【秒】
	 */
	public String openTimeSec;
	
	/**
	 * 离校原因 
	 */
	public String cause;

	/**
	 * 反馈主键ID
	 */
	public String id;
	
	/**
	 * 学生id
	 */
	public String stId;
	
	/**
	 * 家长id
	 */
	public String paId;
	
	/**
	 * 卡号
	 */
	public String cardNumber;
	
	/**
	 * 离校类型 1表示短假，2表示长假
	 */
	public String type;
	
	/**
	 * 关闭时间【分钟】
	 */
	public long endTime;
	
	/**
	 * 关闭时间【秒】
	 */
	public String endTimeSec;
	
	public String studentName;

	/**
	 * approve takes the STATUS values below: 0 pending, 1 approved, 2 rejected.
	 */
	public int approve;

	public String classId;

	public static final int STATUS_NO_APPROVE = 0;//未审批

	public static final int STATUS_HAS_APPROVED = 1;//已审批

	public static final int STATUS_HAS_REJECTED = 2;//已驳回

}
