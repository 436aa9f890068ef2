/*
 * Serializable catalog node keyed by code, with a name and an int hasChildren flag. The
 * one-argument constructor sets only code, and toString prints all three fields.
 */
package com.altetro.rebirth.bean;

import java.io.Serializable;

/**
 * 资源目录
 */

public class ResourceCatalog implements Serializable {

    public ResourceCatalog() {
    }

    public ResourceCatalog(String code) {
        this.code = code;
    }

    public String code;
    public int hasChildren;

    public String name;

    @Override
    public String toString() {
        return "ResourceCatalog{" +
                "code='" + code + '\'' +
                ", hasChildren=" + hasChildren +
                ", name='" + name + '\'' +
                '}';
    }
}
