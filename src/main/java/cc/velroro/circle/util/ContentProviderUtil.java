package cc.velroro.circle.util;

/**
 * Shared bits of content-provider queries.
 */
public final class ContentProviderUtil {
    /** Reads only the row id. */
    public static final String[] ID_PROJECTION = { "_id" };
}
