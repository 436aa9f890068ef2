/*
 * Bundles an evaluation report: form settings such as name, base score and time types, the
 * evaluated objects, a header row of categories, and one EvaluateData row per evaluated person.
 * Getters and setters cover only the three lists; the other fields are read and written directly.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;
import java.util.List;

public class EvaluateReport implements Serializable {

    /**
     * 0.全班 1,部分同学
     **/
    public int beEvaledObjectType;

    public int statisticalTimeType;

    public String formName;

    public int baseScore;

    public int isEval;

    public String evalEffectDateDesc;

    public String formId;

    public List<EvaluateObject> beEvaledObjectList;

    public int evalEffectType;

    public List<CatPo> formHeaderList;

    public List<EvaluateData> dataList;

    public List<EvaluateObject> getBeEvaledObjectList() {
        return beEvaledObjectList;
    }

    /**
     * Each setter stores the given list reference itself, so later changes the caller makes to
     * that list show up in this report.
     */
    public void setBeEvaledObjectList(
            List<EvaluateObject> beEvaledObjectList) {
        this.beEvaledObjectList = beEvaledObjectList;
    }

    public List<CatPo> getFormHeaderList() {
        return formHeaderList;
    }

    public void setFormHeaderList(List<CatPo> formHeaderList) {
        this.formHeaderList = formHeaderList;
    }

    public List<EvaluateData> getDataList() {
        return dataList;
    }

    public void setDataList(List<EvaluateData> dataList) {
        this.dataList = dataList;
    }
}
