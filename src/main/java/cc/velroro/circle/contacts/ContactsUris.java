/*
 * Static Uri lookups for the screens. Each builds a fresh table object only to ask it for its Uri,
 * so the authority is read from resources on every call.
 */
package cc.velroro.circle.contacts;

import android.content.Context;
import android.net.Uri;

/**
 * Uris of the contact provider's tables, by the names the screens use.
 */
public final class ContactsUris {
    public static Uri getCloudContactsUri(Context context) {
        // A new CloudContactTable each time; it holds no state, so nothing is lost.
        return new CloudContactTable().getContentUri(context);
    }

    public static Uri getBlockListUri(Context context) {
        return new BlockListTable().getContentUri(context);
    }

    /** The chat sessions (TB_IMCONTACTMSG): the screens read session columns under this name. */
    public static Uri getCloudNumbersUri(Context context) {
        return MessageStore.getSessionUri(context);
    }
}
