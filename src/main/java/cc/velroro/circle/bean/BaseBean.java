/*
 * Serializable base for the bean classes, carrying one userSpell string; toString prefixes it to
 * Object's class-and-hash text.
 */
package cc.velroro.circle.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private String userSpell;

    public final String getUserSpell() {
        return userSpell;
    }

    public final void setUserSpell(String value) {
        userSpell = value;
    }

    @Override
    public String toString() {
        return "userSpell=" + userSpell + ";instance=" + super.toString();
    }

}
