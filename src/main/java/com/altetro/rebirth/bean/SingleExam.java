package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * Only a subset of the documented keys is mapped here.
 */
public class SingleExam implements Serializable{

//	user_id 学生id
	/**
	 * create_time 创建时间		
	 * examsdetails_id 考试详情id
	 * exams_id 考试id
	 * class_id 班级id
	 * school_id 学校id
	 * grade_id 年级id
	 * user_name 学生姓名
	 * score 学生考试成绩
	 * score_rank 学生考试班级排名
	 * score_school_rank 学生考试的学校排名
	 */

	public String id;

	public String classId;

	public String userId;

	public String userName;

	/**
	 * Score and rank are strings, not numbers.
	 */
	public String score;

	public String scoreRank;
}
