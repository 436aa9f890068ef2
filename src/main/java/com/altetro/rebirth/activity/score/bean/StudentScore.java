package com.altetro.rebirth.activity.score.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 学生的  总分  总排  班排。
 * </p>
 */
public class StudentScore implements Serializable{
	
	
	public String userId;
	public String userName;
	/**
	 * Cell texts for this student's row in the ranking table.
	 */
	public List<String> scoreDetailList;
}
