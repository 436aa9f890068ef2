/*
 * One student's exam summary, holding totals, averages, ranks and the per-subject Score list.
 */
package com.altetro.rebirth.activity.score.bean;

import java.util.List;

public class StudentExam {
    /**
     * TYPE_ONE to TYPE_FOUR equal the column modes that ScoreAdapter.setType distinguishes, and
     * TYPE_FIVE falls into its hide-all branch.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public String examName;
    public String totalScore;
    public String classAvgTotalScore;
    public String gradeAvgTotalScore;
    public String examType;
    public String examTerm;
    public String avgScore;
    public String classRank;
    public String examRank;
    public String isShowRank;
    public String examYear;
    public long examDate;
    public List<Score> scoreList;
    public int showPage;


}
