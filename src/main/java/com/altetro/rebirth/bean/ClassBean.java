/*
 * Plain holder for the current class, its grade, learning period, class code and school, each as a
 * string id or name.
 */
package com.altetro.rebirth.bean;

public class ClassBean{
	
	/**
	 * 当前班级ID
	 */
	public String classId;
	
	/**
	 * 当前班级名称
	 */
	public String className;
	
	/**
	 * 当前年级ID
	 */
	public String gradeId;
	
	/**
	 * 当前年级名称
	 */
	public String gradeName;
	
	/**
	 * 当前班级学期
	 */
	public String learnPeriod;
	
	/**
	 * 当前班级码
	 */
	public String classCode;
	
	/**
	 * 当前学校ID 
	 */
	public String schoolId;
	
	/**
	 * 当前学校名称 
	 */
	public String schoolName;
	
}
