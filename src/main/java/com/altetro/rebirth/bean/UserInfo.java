/*
 * Serializable public-field user profile. Gender is a String code matched against the GENDER_*
 * constants, and parenthoodList nests further UserInfo records of the same shape.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = -7584297870048559281L;

	/**
	 * String codes, so compare gender with equals.
	 */
	public static final String GENDER_UNKNOW = "0"; // 性别未知
	public static final String GENDER_MALE = "1"; // 男
	public static final String GENDER_FEMALE = "2"; // 女

	public String id; // userId,用户号码
	public String cardNumber;
	public String gender; // 性別,0:未知,1:男,2:女
	public String name;
	public String avatarUrl;
	public String qrcoreUrl;
	public String userName; // 用户账号
	public String userCode; // 人员编号
	public String mobile; // 手机号

	public String studentNum;

	public String className;
	public String classId;
	public String schoolName;
	
	/**
	 * Each nested entry is itself a UserInfo and may carry its own list. Serializing one user
	 * therefore writes all linked users as well.
	 */
	public List<UserInfo> parenthoodList;
	
	/**
	 * Stores the given list reference itself, so later changes the caller makes to that list are
	 * seen here.
	 */
	public void setParenthoodList(List<UserInfo> parenthoodList) {
		this.parenthoodList = parenthoodList;
	}

}
