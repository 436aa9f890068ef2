/*
 * Serializable record of one app release, holding release type, integer version, a JSON info
 * string, download URL and an int force flag.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class AppBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 发布类型 0正式包，1测试包
     */
    public int appType;

    /**
     * 版本号
     */
    public int version;

    /**
     * 版本信息 json字符串
     */
    public String info;

    /**
     * 下载地址
     */
    public String url;

    /**
     * 0 无要求  1强制
     */
    public int forceFlag;

}
