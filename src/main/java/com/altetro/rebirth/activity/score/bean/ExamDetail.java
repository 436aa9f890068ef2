/*
 * Serializable holder for one exam's ranking data: exam metadata, column titles, each student's
 * StudentScore row, and per-column average lists at overall, grade and class level.
 */
package com.altetro.rebirth.activity.score.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 考试信息排名
 * </p>
 */
public class ExamDetail implements Serializable{

	public String examTerm;
	public String isShowRank;
	public String examName;
	public long examDate;
	public String isShowDate;
	public List<String> titleName;
	public List<StudentScore> stuScoreList ;
	public List<String> avgSocre ;
	public String examYear;
	public String examType;
	public List<String> gradeAvgScore ;
	public List<String> classAvgScore ;
	public String dateStr ;
	
	
	
	
}
