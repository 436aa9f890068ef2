/*
 * Serializable public-field holder for one resource's details: counts, int flags, file location
 * and descriptive names. No serialVersionUID is declared. The JVM therefore computes one from the
 * class shape, and adding or removing a field makes earlier serialized instances unreadable.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 资源详情
 */

public class ResourceDetail implements Serializable {

    public int browseNum;//浏览量
    public String content;
    public long createTime;
    public int donePraised;
    public int doneStored;

    public int downloadNum;//下载量
    /**
     * An int code, not an enum, so values other than the three in the comment are not rejected
     * here.
     */
    public int fileFlag;//0:公共，1:个人，2:单位
    public int fileId;
    public int fileSize;
    public String fileUrl;
    public String fileExt;

    public int isComment;
    public int isDownload;
    public int isShare;
    public int isStore;//是否收藏
    public String label;
    public int praiseNum;//好评量
    public String provider;
    public int publicType;
    public String fileTranscodeUrl;//文件转码后地址
    public int storeNum;//收藏量
    public int shareNum;//分享量
    public String title;
    public int type;
    public String editionName;
    public String gradeMeterialName;
    public String ownerName;
    public String schoolName;
    public String subjectName;
    public String sectionName;
}
