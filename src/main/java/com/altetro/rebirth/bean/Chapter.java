/*
 * Serializable chapter node that forms a tree: subChapterList holds child chapters and parentId
 * points upward. The class keeps two status sets, scan states 0 to 2 and chapterStatus values 1 to
 * 3. No field of this class holds the scan constants.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.List;

public class Chapter implements Serializable{


	private static final long serialVersionUID = -1602466750582682146L;

	public static final int STATUS_NO_SCAN= 0;

	public static final int STATUS_SCANED = 1;

	public static final int STATUS_SCANING = 2;

	public static final int CHAPTER_STATUS_NO_START   = 1; //未开始

	public static final int CHAPTER_STATUS_IN_PROGRESS  = 2;//进行中

	public static final int CHAPTER_STATUS_OVERDUE   = 3;//已过期


	public int id; //课程id

	public String chapterName; //课程名称

	public String parentId; //父课程id

	public int chapterLevel; //课程等级

	public int browseCount;//学习人数

	public String description;//课程描述

	public long startDate; //开始时间

	public long endDate;//截止时间

	public int chapterStatus; //课程状态 1:未开始 2:进行中 3:已过期

	public String attachmentUrl; //附件地址

	public int hadRead; //是否浏览

	public List<Chapter> subChapterList;//子课程

	/**
	 * Stores the given list reference as is; later changes to that list show through here.
	 */
	public void setSubChapterList(List<Chapter> subChapterList) {
		this.subChapterList = subChapterList;
	}
}
