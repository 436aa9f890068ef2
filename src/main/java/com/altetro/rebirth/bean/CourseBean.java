/*
 * Serializable timetable course entry with course, class, classroom, teacher and week number. It
 * can hold nested CourseBean entries.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseBean implements Serializable {


    private static final long serialVersionUID = 1L;

    public int id;

    public int courseId;

    public String courseName;

    public String classId;

    public String className;

    //教室
    public int classRoomId;

    public String classRoomName;

    //老师
    public int teacherId;

    public String teacherName;

    //周次
    public int weekNum;

    public List<CourseBean> courseList;

    public CourseBean() {
        // courseList starts as an empty list rather than null, so callers can add to it at once.
        this.courseList = new ArrayList<CourseBean>();
    }
}
