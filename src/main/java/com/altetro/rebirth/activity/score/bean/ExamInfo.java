/*
 * Serializable summary of one exam that ExamAdapter shows as a row; examDate is a timestamp and
 * the scores are strings.
 */
package com.altetro.rebirth.activity.score.bean;

import java.io.Serializable;

public class ExamInfo implements Serializable{

	public String id ;
	public String subName ;
	public String examName;
	public int examSubjectType;
	public int examType;
	public String totalScore;
	public String avgScore ;
	public long examDate;
	public String examDateStr;


}
