/*
 * Describes one semester of a school: its year, number, name, date range and week counts.
 */
package com.altetro.rebirth.activity.evaluate.po;

public class SemesterConfigPo {
    public String id;

    public int schoolYear;

    public int semester;

    public int code;

    public String name;

    public long beginDate;

    public long endDate;

    public String schoolId;

    public int totalWeek;

    public int currentWeek;
    
    public int thisWeek;

    public int thisMonth;

    public SemesterConfigPo() {

    }

    public SemesterConfigPo(int schoolYear, int semester, String name) {
        this.schoolYear = schoolYear;
        this.semester = semester;
        // code takes the semester number, so new SemesterConfigPo(y, 2, n) has semester 2 and code
        // 2; the no-arg constructor leaves both at 0.
        this.code = semester;
        this.name = name;
        
    }

}
