/*
 * Holds one evaluated person's row in a report: name and ids, grade and class, a type code, the
 * total score as text, and per-category CatPo scores.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;
import java.util.List;

public class EvaluateData implements Serializable {    
    
    public String userName;
    
    public String userId;
    
    public String gradeName;
    
    public String gradeId;
    
    public String className;
    
    public String classId;
    
    public int beEvaledUserType;
    
    public String totalScore;
    
    public List<CatPo> list;
    
    public List<CatPo> getList() {
        return list;
    }

    public void setList(List<CatPo> list) {
        this.list = list;
    }
}
