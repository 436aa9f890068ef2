/*
 * Serializable data holder for one paragraph of an article: its order, its text, and an optional
 * video or image resource with a preview image, a path and a duration.
 */
package com.altetro.rebirth.activity.txtinfo.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** 类描述 段落，一个段落字段包括段落文字内容和媒体资源（视频或者图片）
 * @category 段落，一个段落字段包括段落文字内容和段落资源（视频或者图片）
 * */
public class Paragraph implements Serializable {

	private static final long serialVersionUID = -5283140861196872414L;
	public static final String TYPE_MEDIA_VIDEO = "video";
	public static final String TYPE_MEDIA_IMAGE = "img";
	public static final String TYPE_MEDIA_TXT = "";
	@Expose
	public int paraOrder;
	public String id;
	public String previewImage; //预览图地址
	public String path;
	@Expose
	public String paraTxtContent;
	@Expose
	public String paraMediaUrl;
	public String paraMediaType;
	public float fileDuration;
}
