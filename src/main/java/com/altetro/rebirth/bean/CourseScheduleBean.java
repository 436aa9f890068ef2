/*
 * One period of a course schedule with start and end time strings and the courses in that period.
 * Three type constants, 1 to 3, mark class, student and teacher schedules.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.List;

public class CourseScheduleBean implements Serializable {

    public static final int TYPE_COURSE_CLASS = 1;

    public static final int TYPE_COURSE_STUDENT = 2;

    public static final int TYPE_COURSE_TEACHER = 3;

    public int courseHourId;

    public String startTime;

    public String endTime;

    public String courseArray[];

    public int confId;

    public List<CourseBean> perCourseList;

    /**
     * Outer list of inner CourseBean lists, one level deeper than perCourseList.
     */
    public List<List<CourseBean>> courseList;


    public void setPerCourseList(List<CourseBean> perCourseList) {
        this.perCourseList = perCourseList;
    }

}
