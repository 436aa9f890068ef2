/*
 * Plain pair of a learning period's code and display name.
 */
package com.altetro.rebirth.bean;

public class LearnPeriod {

	/**
	 * 学期编号
	 */
	public String period;
	
	/**
	 * 学期名称
	 */
	public String periodName;
	
}
