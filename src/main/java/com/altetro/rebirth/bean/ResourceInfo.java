/*
 * Public-field list-item holder for a resource. Unlike ResourceDetail, it keeps createTime as a
 * String and isStore as a boolean, and it does not implement Serializable.
 */
package com.altetro.rebirth.bean;

/**
 * Adapter 资源item实体对象
 */

public class ResourceInfo {
    public int browseNum;
    public int convertState;//0:转码成功，1:暂未转码，2:正在转码(1-95)，3:转码错误，4:不需要转码(如文档)
    public String createTime;
    public String fileCode;
    public int fileFlag;

    public int fileId;
    public int fileSize;
    public boolean isStore;
    public String picUrl;
    public String provider;
    public int publicType;
    public String schoolName;
    public String subjectName;
    public String title;
    public String gradeMeterialName;
    public String ownerName;
    public int storeNum;
    public int type;

}
