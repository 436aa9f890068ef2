/*
 * Serializable title and URL pair with an isCenter flag, all three set through its only
 * constructor.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

public class MomoInfo implements Serializable {
    public String title;
    public String url;
    public boolean isCenter;

    public MomoInfo(String title, String url, boolean isCenter) {
        this.title = title;
        this.url = url;
        this.isCenter = isCenter;
    }

}
