/*
 * ORMLite-persisted permission record for one class, keyed by an int id and holding the class,
 * role and school ids plus one int flag per feature module. Every flag is a plain int with a
 * getter and setter and no validation. The existing 0/1/2 meaning on noticeFlag is not enforced
 * here or applied to the other flags in code. Readers rely on the stored values exactly as they
 * were written.
 */
package com.altetro.rebirth.bean;

import com.j256.ormlite.field.DatabaseField;

public class ApplicationConfig {

    /**
     * Primary key column: ORMLite finds and updates rows by this value, and an id never set is 0.
     */
    @DatabaseField(id = true)
    private int id; //新平台

    @DatabaseField
    private String classId; // 班级ID

    @DatabaseField
    private int noticeFlag;// 0:无权限 1:全部权限（可查看、添加） 2:受限权限（不可添加，只能查看）

    /**
     * Stored like noticeFlag as an unchecked int column. The remaining feature flags below follow
     * the same pattern.
     */
    @DatabaseField
    private int homeworkFlag;

    @DatabaseField
    private int scoreFlag;

    @DatabaseField
    private int appriaseFlag;

    @DatabaseField
    private int courseFlag;

    @DatabaseField
    private int kaoqingFlag;

    @DatabaseField
    private int albumFlag;

    @DatabaseField
    private int paizhaokaoqingFlag;

    @DatabaseField
    private int voteFlag;

    @DatabaseField
    private int payFlag;

    @DatabaseField
    private int evaleduFlag;

    /**
     * Role and school ids are string columns, unlike the int primary key.
     */
    @DatabaseField
    private String roleId;// 角色ID

    @DatabaseField
    private String schoolId;//当前学校ID

    @DatabaseField
    private int ercworkFlag;

    @DatabaseField
    private int afterschoolFlag;

    /**
     * ORMLite builds each row object with this no-argument constructor before filling its fields
     * from the columns.
     */
    public ApplicationConfig() {
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id on a loaded object makes a later ORMLite update address the row with the new
     * key.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Accessors pass values through unchanged; no flag gets a default or range check here.
     */
    public int getNoticeFlag() {
        return noticeFlag;
    }

    public void setNoticeFlag(int noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    public int getHomeworkFlag() {
        return homeworkFlag;
    }

    public void setHomeworkFlag(int homeworkFlag) {
        this.homeworkFlag = homeworkFlag;
    }

    public int getScoreFlag() {
        return scoreFlag;
    }

    public void setScoreFlag(int scoreFlag) {
        this.scoreFlag = scoreFlag;
    }

    public int getAppriaseFlag() {
        return appriaseFlag;
    }

    public void setAppriaseFlag(int appriaseFlag) {
        this.appriaseFlag = appriaseFlag;
    }

    public int getCourseFlag() {
        return courseFlag;
    }

    public void setCourseFlag(int courseFlag) {
        this.courseFlag = courseFlag;
    }

    public int getKaoqingFlag() {
        return kaoqingFlag;
    }

    public void setKaoqingFlag(int kaoqingFlag) {
        this.kaoqingFlag = kaoqingFlag;
    }

    public int getAlbumFlag() {
        return albumFlag;
    }

    public void setAlbumFlag(int albumFlag) {
        this.albumFlag = albumFlag;
    }

    public int getPaizhaokaoqingFlag() {
        return paizhaokaoqingFlag;
    }

    public void setPaizhaokaoqingFlag(int paizhaokaoqingFlag) {
        this.paizhaokaoqingFlag = paizhaokaoqingFlag;
    }

    public int getVoteFlag() {
        return voteFlag;
    }

    public void setVoteFlag(int voteFlag) {
        this.voteFlag = voteFlag;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public int getEvaleduFlag() {
        return evaleduFlag;
    }

    public void setEvaleduFlag(int evaleduFlag) {
        this.evaleduFlag = evaleduFlag;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getErcworkFlag() {
        return ercworkFlag;
    }

    public void setErcworkFlag(int ercworkFlag) {
        this.ercworkFlag = ercworkFlag;
    }

    public int getAfterschoolFlag() {
        return afterschoolFlag;
    }

    public void setAfterschoolFlag(int afterschoolFlag) {
        this.afterschoolFlag = afterschoolFlag;
    }
}
