/*
 * Read-only holder of the fields a signed circle request carries. Only subclasses can set them,
 * because the fields are protected and no setter or constructor is declared.
 */
package cc.velroro.circle.comment.base;

/**
 * The fields every signed circle request carries: who asks, the password hash, the time and the
 * signature over them.
 */
public abstract class CircleRequestBase {
    /**
     * All five values are strings, the time included, and they stay null until a subclass fills
     * them.
     */
    protected String userId;
    protected String userNumber;
    protected String passwordHash;
    protected String timestamp;
    protected String sign;

    public String getUserId() {
        return userId;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
