/*
 * One subject's result for a student, with scores, averages and ranks kept as strings that
 * ScoreAdapter sets as text directly.
 */
package com.altetro.rebirth.activity.score.bean;

public class Score {

    public String subjectId;
    public String subjectName;
    public String subjectScore;
    public String subjectClassAvgScore;
    public String subjectAvgScore;
    public String subjectGradeAvgScore;
    public String subjectClassRank;
    public String subjectTotalRank;

}
