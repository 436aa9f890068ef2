/*
 * Holds one library resource as parsed from the list response and passed to the detail screen as a
 * Serializable extra. Two instances count as equal when they are the same class and have equal
 * resourceIds. The AUDIT_STATUS strings are the values FileFragment sends to filter the list by
 * publish state.
 */
package com.altetro.rebirth.activity.material.bean;

import java.io.Serializable;

/**
 * 资源类
 */
public class Material implements Serializable {
	
	private static final long serialVersionUID = 3953617040442356548L;

	/**
	 * 待发布
	 */
	public static final String AUDIT_STATUS_TO_PUBLISH = "0";
	
	/**
	 * 已发布
	 */
	public static final String AUDIT_STATUS_PUBLISHED = "1";
	
	/**
	 * 已下架
	 */
	public static final String AUDIT_STATUS_UNDER_CARRIAGE = "2";
	
	/**
     * 资源ID
     */
    public Integer resourceId;
    
    /**
     * 资源名称
     */
    public String title;
    
    /**
     * 资源预览图地址
     */
    public String previewImage;
    
    /**
     * 文件地址
     */
    public String srcUrl;
    
    /**
     * 文件地址(url) 若58地址为空则代表原地址存在
     */
    public String url;
    
    /**
     * 工作流实例id
     */
    public String converId;
    
    /**
     * 元数据地址
     */
    public String descp;
    
    
    /**
     * 15年备份地址
     */
    public String backupSrcUrl;
    
    
    /**
     * 文件一致性验证id
     */
    public String ercFileId;
    
    /**
     * 创建时间
     */
    public long createTime;
    
    /**
     * 最后一次修改时间
     */
    public long modifyTime;
    
    /**
     * 创建人ID
     */
    public String createUserId;
    
    /**
     * 外部文件夹相关
     */
    /**
     * 文件夹Id
     */
    public String folderId;
    
    /**
     * 文件夹名称
     */
    public String folderName;
    
    /**
     * 文件夹描述
     */
    public String folderDesc;
    
    /**
     * 文件夹资源关系ID
     */
    public Integer folderRelId;
    
    /**
     * 类别 图片  视频 音频  文本
     */
    public String type;
    
    /**
     * 附加字段
     */
    public float fileDuration; //视频:时间  文档:页数  
    public String auditStatus;// 0-待发布 1-已发布 2-已下架
    public String auditStatusName;
    public String classId;// 所属的班级id(云校云班级的话就是调用接口获取到的classId,云校对外班级就是与外部学校maping的班级id)
    public int flag;//标记是云校还是对外班级
    
    
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Material other = (Material) obj;
		if (this.resourceId.equals(other.resourceId)) {
			return true;
		}
		return super.equals(obj);
	}
}
