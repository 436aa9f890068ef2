/*
 * Carries one resource library folder between screens as a Serializable extra. The two groups of
 * int constants are the allowed values of the two type fields.
 */
package com.altetro.rebirth.activity.material.bean;

import java.io.Serializable;

/**
 * 资源库文件夹类
 */
public class Folder implements Serializable {
	
	private static final long serialVersionUID = -5931463013032983165L;

	/**
	 * 默认文件夹
	 */
    public static final int FOLDER_TYPE_DEFAULT = 0;
	/**
	 * 资源中的文件夹
	 */
    public static final int FOLDER_TYPE_RESOURCE = 1;
    /**
     * 资源中创建的自定义文件夹
     */
    public static final int FOLDER_TYPE_CUSTOM = 2;
    /**
     * 相机
     */
    public static final int FOLDER_TYPE_ALBUM = 3;
	
    /**
     * 混合类型
     */
    public static final int FOLDER_RES_TYPE_MIX = 0;
    /**
     * 图片类型
     */
    public static final int FOLDER_RES_TYPE_PHOTO = 1;
    /**
     * 音视频类型
     */
    public static final int FOLDER_RES_TYPE_AUDIO_VIDEO = 2;
    /**
     * 文档类型
     */
    public static final int FOLDER_RES_TYPE_DOCUMENT = 3;
    
	/**
	 * 文件夹id
	 */
    public String id;
    
    /**
     * 文件夹名
     */
    public String name;
    
    /**
     * 文件夹描述
     */
    public String description;
    
    /**
     * 文件夹缩略图
     */
    public String thumbUrl;
    
    /**
     * 文件夹包含缩略图数量
     */
    public int thumbCount;
    
    /**
     * 文件夹类型
     */
    public int folderType;
    
    /**
     * 文件夹包含资源类型
     */
    public int folderResType;
    
    /**
     * 创建时间
     */
    public long createTime;
    
    /**
     * 修改时间
     */
    public long modifyTime;

    
    
    /**
     * No-argument constructor, so the fields are filled afterwards, for example when JSON is
     * parsed into a Folder list.
     */
    public Folder() {
	}
}
