/*
 * Serializable value-added app entry, the element type of MenuConfig's extList, with id, name,
 * code, URL and icon as strings.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class MenuExt implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	public String appId;
	
	/**
	 * 增值应用名称
	 */
	public String appName;
	
	/**
	 * 增值应用CODE
	 */
	public String appCode;
	
	/**
	 * 增值应用的URL
	 */
	public String appUrl;
	
	/**
	 * 应用LOGO
	 */
	public String appIcon;

}
