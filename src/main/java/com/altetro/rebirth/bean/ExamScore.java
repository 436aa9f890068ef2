/*
 * Serializable score of one user in one subject. Score, rank and average are all kept as strings,
 * and hasRank is an int flag.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class ExamScore implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String id;
	
	public String userId;
	
	public String userName;
	
	/**
	 * 科目ID
	 */
	public String subId;
	
	/**
	 * 科目
	 */
	public String subName;
	
	/**
	 * 科目详情
	 */
	public String subDivision;
	
	/**
	 * 用户的科目分数
	 */
	public String stringUserScore;
	
	/**
	 * 单一科目的分数排名
	 */
	public String scoreRank;
	


	/**
	 * 是否有排名
	 */
	public int hasRank;

	/**
	 * 科目平均分数
	 */
	public String stringAvgScore;


}
