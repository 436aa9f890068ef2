/*
 * Contact member stored by ORMLite under an int primary key, while equality is judged by userId.
 * Persisted columns cover identity, contact, role and class data and the owning loginUserId.
 * userType, teachingList and classes have no @DatabaseField, so they are not saved in the table.
 * toString prints every field, including the nested lists.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class Member implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    public String userId;

    @DatabaseField
    public String userName;

    /**
     * The table key is this int id, not userId, so two rows can share a userId while equals treats
     * them as the same member.
     */
    @DatabaseField(id = true)
    public int id;

    @DatabaseField
    public String gender;

    @DatabaseField
    public String mobile;

    @DatabaseField
    public String avatarUrl;

    @DatabaseField
    public String roleType;

    @DatabaseField
    public String nickName;

    @DatabaseField
    public int isClassLeader;

    @DatabaseField
    public String classId;

    @DatabaseField
    public String className;

    @DatabaseField
    public String classLeaderUserId;

    @DatabaseField
    public String loginUserId;//登录用户id

    @DatabaseField
    public String teachSubject; //老师任课科目

    /**
     * No annotation here, so this field and the two lists below are empty on a Member read back
     * from the database.
     */
    public String userType;

    public List<TeachSubject> teachingList;

    public List<ClassInfo> classes;//老师所有班级

    public List<ClassInfo> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Member member = (Member) o;

        // userId must be non-null on this object. Equal userIds mean equal members; otherwise
        // super.equals compares identity, already false at this point.
        if (!userId.equals(member.userId)) return super.equals(o);

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Member{");
        sb.append("id=").append(id);
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", gender='").append(gender).append('\'');
        sb.append(", mobile='").append(mobile).append('\'');
        sb.append(", avatarUrl='").append(avatarUrl).append('\'');
        sb.append(", roleType='").append(roleType).append('\'');
        sb.append(", nickName='").append(nickName).append('\'');
        sb.append(", isClassLeader=").append(isClassLeader);
        sb.append(", classId='").append(classId).append('\'');
        sb.append(", className='").append(className).append('\'');
        sb.append(", classLeaderUserId='").append(classLeaderUserId).append('\'');
        sb.append(", loginUserId='").append(loginUserId).append('\'');
        sb.append(", teachSubject='").append(teachSubject).append('\'');
        sb.append(", userType='").append(userType).append('\'');
        sb.append(", teachingList=").append(teachingList);
        sb.append(", classes=").append(classes);
        sb.append('}');
        return sb.toString();
    }
}
