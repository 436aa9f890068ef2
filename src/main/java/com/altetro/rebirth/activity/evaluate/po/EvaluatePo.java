/*
 * Describes one evaluation activity: who runs it, when it runs and is counted, its form score, and
 * the students, teachers, categories and departments it covers. Its constants name int codes for
 * enable state, timing, evaluated objects, report receivers, evaluators and rates.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;
import java.util.List;

public class EvaluatePo implements Serializable {

    public static final int EVALUATE_ENABLE = 1;
    public static final int EVALUATE_DISABLE = 0;

    public static final int EVALUATE_TIME_DAILY = 1;
    public static final int EVALUATE_TIME_SPECIFY = 2;

    /**
     * Object, report and user codes are single bits, so several can be OR'd into one mask; for
     * example, grade plus student gives 0x01 | 0x04 = 0x05.
     */
    public static final int EVALUATE_OBJECT_GRADE = 0x01;
    public static final int EVALUATE_OBJECT_CLASS = 0x02;
    public static final int EVALUATE_OBJECT_STUDENT = 0x04;
    public static final int EVALUATE_OBJECT_TEACHER = 0x08;

    public static final int REPORT_TO_TEACHER = 0x04;
    public static final int REPORT_TO_PARENT = 0x02;
    public static final int REPORT_TO_STUDENT = 0x01;

    public static final int EVALUATE_USER_ADMIN = 0x08;
    public static final int EVALUATE_USER_TEACHER = 0x04;
    public static final int EVALUATE_USER_PARENT = 0x02;
    public static final int EVALUATE_USER_STUDENT = 0x01;

    /**
     * Rate codes are plain values rather than bits, since month 0x03 equals 0x01 | 0x02; compare
     * them with == and treat -1 as the specify case.
     */
    public static final int EVALUATE_RATE_SEMESTER = 0x04;
    public static final int EVALUATE_RATE_MONTH = 0x03;
    public static final int EVALUATE_RATE_WEEK = 0x02;
    public static final int EVALUATE_RATE_DAY = 0x01;
    public static final int EVALUATE_RATE_SPECIFY = -1;

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    public String id;

    public String userId;

    /**
     * 学校ID
     */
    public String schoolId;

    /**
     * 活动名称
     */
    public String name;

    public int reportsUserType;

    public String evalUser;

    public int evalTimeType;

    public long evalStartTime;

    public long evalEndTime;

    public long createTime;

    public String descp;

    /**
     * 0表示草稿状态，1表示已发布，2表示进行中
     */
    public int isEval;

    public int formScore;

    public String reportsDept;

    public int evaluateByUser;

    public int statisticalTimeType;

    public long statisticalTime;


    /**
     * 指令人员列表.*
     */
    public List<EvaluatedUserPo> studentList;

    public List<EvaluatedUserPo> teacherList;

    public List<CatPo> catList;

    public List<EvaluateDeptPo> deptList;

}
