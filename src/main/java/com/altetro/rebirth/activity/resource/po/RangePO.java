/*
 * Plain public-field holder pairing an auditing type with class, school and area identifiers.
 */
package com.altetro.rebirth.activity.resource.po;

public class RangePO {
    public int auditingType;//审核类型
    public String classId;
    public String schoolId;
    public String areaCode;
}
