/*
 * Holds one evaluation category, which can nest child categories through two lists, and records
 * the score one evaluator gave it for a form, department and date.
 */
package com.altetro.rebirth.activity.evaluate.po;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CatPo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public String catName;

    public String parentName;
    
    public String parentId;

    public String catScore;
    
    @Expose
    public String catId;
    
    @Expose
    public String evalScore;
    
    public List<CatPo> list;

    public List<CatPo> catList;

    public boolean isShow;
    
    @Expose
    public String formId;
    
    public String userId;
    
    @Expose
    public String deptId;
    
    @Expose
    public String evalByUserId;
    
    @Expose
    public long evalDate;
    
    @Expose
    public String evalUserId;
    
    public List<CatPo> getList() {
        return list;
    }

    public void setList(List<CatPo> list) {
        this.list = list;
    }
}
