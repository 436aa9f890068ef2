/*
 * Groups a department's evaluated users and per-category stats with its total score and a
 * selection flag, keeping each score as a string.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;
import java.util.List;

public class EvaluateDeptPo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String deptId;

    public String deptName;

    public String allScore;

    public List<EvaluatedUserPo> studentList;

    public List<CatStatPo> entryCatList;

    public boolean hasSelected;

    public void setEntryCatList(List<CatStatPo> entryCatList) {
        this.entryCatList = entryCatList;

    }

}
