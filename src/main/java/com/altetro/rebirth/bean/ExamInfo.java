/*
 * Serializable exam record for one exam subject. It carries the average score as a string, a
 * display flag and a list of per-subject ExamScore entries.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.List;

public class ExamInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String id;
	
	public String examName;
	
	public String examType;
	
	/**
	 * 考试科目类型
	 */
	public String examSubjectType;
	
	/**
	 * 科目平均分数
	 */
	public String avgScore;
	
	/**
	 * 科目
	 */
	public String subName;
	
	/**
	 * 考试某一科目日期
	 */
	public long examDate;
	
	/**
	 * 是否展示
	 */
	public boolean isShow;
	
	/**
	 * 科目分数列表
	 */
	public List<ExamScore> subjectList;
	
}
