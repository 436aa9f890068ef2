/*
 * Describes a local file being uploaded or downloaded, with its progress, its status and its
 * target folder. It is Serializable so that it can be passed between components.
 */
package com.altetro.rebirth.activity.material.bean;

import java.io.Serializable;

/**
 * 本地上传或下载文件
 */
public class UploadFile implements Serializable {

	public String id;
	
	/**
	 * 本地绝对路径
	 */
	public String path;
	
	/**
	 * 文件名 带后缀
	 */
	public String name;
	
	/**
	 * 总大小
	 */
	public long totalSize;
	
	/**
	 * 上传文件大小
	 */
	public long uploadedSize;
	
	/**
	 * 状态
	 */
	public int status;
	
	/**
	 * 存放地址URL
	 */
	public String url;
	
	/**
	 * 所属文件夹的ID
	 */
	public String folderId;
	
	/**
	 * 文件类型(0资源1相机)
	 */
	public int fileType;
	
	public String description;
	
}
