/*
 * Plain serializable data holder for one homework task: time stamps, state, subject, author,
 * attached files and linked course data, all as public fields. Only the two list fields also have
 * setters, which simply replace the stored list.
 */
package com.altetro.rebirth.activity.homework.bean;

import com.altetro.rebirth.bean.CourseInfo;
import com.altetro.rebirth.bean.FileDto;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWork implements Serializable {

	/**
	 * A fixed id keeps earlier serialized instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -1350407935837468501L;

	public String id;
	
	/** 分组时间串 **/
	public String groupByDayStr;
	public String currData;
	
	public long createTime;
	public String type;
	public String taskType;
	public long startTime;
	public String state;

	public ArrayList<CourseInfo> classDataDtoList;
	public ArrayList<FileDto> fileDtoList;

	public String completeTime;
	public String userName;
	public String userId;
	public String taskContent;
	public String subjectName;
	public String subjectId;
	public boolean isHeader;
	
	/** 是否有附件 **/
	public String attachmentFlag;
	
	/** 实际作业时间 **/
	public int homeworkTime;
	
	/** 家长签字 **/
	public String checkFlag;
	
	/** 作业标题 **/
	public String taskTitle;

	public void setFileDtoList(ArrayList<FileDto> fileDtoList) {
		this.fileDtoList = fileDtoList;
	}

	public void setClassDataDtoList(ArrayList<CourseInfo> classDataDtoList) {
		this.classDataDtoList = classDataDtoList;
	}
	
	
}
