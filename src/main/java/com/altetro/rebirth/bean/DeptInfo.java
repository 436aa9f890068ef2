/*
 * Serializable department node with id, name, grade and a list of child departments. Equality is
 * decided by deptId alone.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;
import java.util.List;

public class DeptInfo implements Serializable {

    private static final long serialVersionUID = 8700775226074099502L;

    public String deptId;

    public String deptName;

    public String gradeId;

    public List<DeptInfo> list;

    public List<DeptInfo> getList() {
        return list;
    }

    public void setList(List<DeptInfo> list) {
        this.list = list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeptInfo deptInfo = (DeptInfo) o;

        // deptId must be non-null on this object. When the ids differ, super.equals compares
        // identity, which is already false here, so the result is false.
        if (!deptId.equals(deptInfo.deptId)) return super.equals(o);

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeptInfo{");
        sb.append("deptId='").append(deptId).append('\'');
        sb.append(", deptName='").append(deptName).append('\'');
        sb.append(", gradeId='").append(gradeId).append('\'');
        // List.toString calls each child's toString, so the whole subtree prints recursively.
        sb.append(", list=").append(list);
        sb.append('}');
        return sb.toString();
    }
}
