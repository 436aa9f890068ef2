/*
 * Serializable record of one short article: its author, audit status, cover, timestamps and type
 * names, plus its paragraph list and type objects. The list screen puts the whole object into an
 * Intent extra, so the nested Paragraph and TypeInfo must stay Serializable too.
 */
package com.altetro.rebirth.activity.txtinfo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @category 时文信息：小专题
 * */
public class TxtInfo implements Serializable {
	
	private static final long serialVersionUID = -7080868204170016956L;
	
	/***
	 * 待发布：0 
	 * 已发布：1
	 * 已下架：2
	 * */
	public final static String AUDIT_STATUS_TO_PUBLISH = "0";
	/**
	 * The status constants are strings, so auditStatus must be compared with equals, not ==.
	 */
	public final static String AUDIT_STATUS_PUBLISHED = "1";
	public final static String AUDIT_STATUS_UNDER_CARRIAGE = "2";
	
	/** 时文id*/
	public String id;
	
	/** 时文标题*/
	public String title;
	
	/** 创建者id*/
	public String createUserId;
	
	/** 创建者头像路径*/
	public String createUserHeadUrl;
	
	/** 创建者名字*/
	public String createUserName;
	
	/**
	  *审核状态
	   *待发布：0
	   *已发布：1
	   *已下架：2 
	**/
	public String auditStatus; 
	
	/** 封面url*/
	public String coverUrl;
	
	/** 创建时间*/
	public long createTime;
	
	/** 修改时间*/
	public long modifyTime;
	/** 类型名称*/
	public String typeNames;
	/**审核状态描述 "待发布：0","已发布：1", "已下架：2"*/
	public String auditStatusDesc;
	
	/**段落列表*/
	public List<Paragraph> paras;
	/**
	 * The accessors and the public fields reach the same lists. Either list stays null when the
	 * parsed JSON has no such key.
	 */
	public List<Paragraph> getParas() {
		return paras;
	}
	public void setParas(List<Paragraph> paras) {
		this.paras = paras;
	}
	public List<TypeInfo> getTypes() {
		return types;
	}
	public void setTypes(List<TypeInfo> types) {
		this.types = types;
	}
	/**类型对象*/
	public List<TypeInfo> types;
	
}
