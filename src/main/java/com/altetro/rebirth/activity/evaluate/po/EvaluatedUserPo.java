/*
 * Holds an evaluated user with class, total score and per-category stats, and can nest further
 * users through studentList; equality is based on userId.
 */
package com.altetro.rebirth.activity.evaluate.po;

import java.io.Serializable;
import java.util.List;

public class EvaluatedUserPo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;

    public String userName;

    public String userAvatar;

    public String classId;

    public String className;

    public String allScore;

    public List<CatStatPo> entryCatList;

    public List<EvaluatedUserPo> studentList;

    public void setEntryCatList(List<CatStatPo> entryCatList) {
        this.entryCatList = entryCatList;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EvaluatedUserPo other = (EvaluatedUserPo) obj;
        // Matching userIds make the objects equal; otherwise it defers to Object.equals, which
        // returns false here because identity was already checked.
        if (!userId.equals(other.userId))
            return super.equals(obj);
        return true;
    }

}
