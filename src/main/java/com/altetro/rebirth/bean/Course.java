/*
 * Timetable entry whose slot titles sit in a fixed array indexed by position.
 */
package com.altetro.rebirth.bean;

import com.altetro.rebirth.utils.Utils;

import java.io.Serializable;

/**
 * 课程信息
 */
public class Course implements Serializable{
	
	private static final long serialVersionUID = 4426865436578206821L;
	
	// 课程时间戳
	public long	                                beginTime;
	// 班级id
	public String	                            className;
	// 课程节数id
	public String		                        timeScheduleId;
	// 标题信息
	public String[]	                            titles	= null;
	
	public Course()
	{
		super();
		// The array has 20 slots, so getTitle and addTitle throw ArrayIndexOutOfBoundsException
		// for pos outside 0 to 19.
		titles = new String[20];
	}
	
	public String getTitle(int pos)
	{
		String section = titles[pos];
		// Any slot that Utils.isEmpty reports empty comes back as an empty string.
		if (Utils.isEmpty(section))
		{
			section = "";
		}
		return section;
	}
	
	public void addTitle(String string, int pos)
	{
		titles[pos] = string;
	}
}
