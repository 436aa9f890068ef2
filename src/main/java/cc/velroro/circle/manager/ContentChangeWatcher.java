/*
 * Wraps three ContentObservers, on messages, contacts and the call log, that forward each change
 * to one ObserverCallback as a type code (0, 1 or 3) plus the selfChange flag. The constructor
 * builds them on the given handler, registerObservers attaches them and unregisterObservers
 * detaches them, and both skip the call log when the feature flag read at construction is on. A
 * listener may be set at any time; changes arriving while it is null are dropped.
 */
package cc.velroro.circle.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.util.CommonUtils2;

/**
 * Watches messages, contacts and the call log for changes.
 */
public final class ContentChangeWatcher {
    private boolean skipCallLog;

    private ContentObserver messageObserver;
    private ContentObserver callLogObserver;
    private ContentObserver contactsObserver;

    private Context context;
    private Handler handler;
    private ObserverCallback listener;

    public interface ObserverCallback {
        void onObserverCallBack(int type, boolean isSelfChange);
    }

    public final void setObserverCallback(ObserverCallback listener) {
        this.listener = listener;
    }

    public ContentChangeWatcher(Context context, Handler handler) {
        // type 0: messages
        messageObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (listener != null) {
                    listener.onObserverCallBack(0, selfChange);
                }
            }
        };
        // type 1: call log
        callLogObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (listener != null) {
                    listener.onObserverCallBack(1, selfChange);
                }
            }
        };
        // type 3: contacts
        contactsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (listener != null) {
                    listener.onObserverCallBack(3, selfChange);
                }
            }
        };
        this.handler = handler;
        this.context = context;

        // Read once, so registration and unregistration use the same value and stay paired even if
        // the flag changes later.
        skipCallLog = CommonUtils2.isFeatureEnabled();
    }

    public final void registerObservers() {
        // Fires the callback immediately with selfChange true, so the listener gets an initial
        // message event before any real change; contacts get no such initial call.
        messageObserver.onChange(true);
        Uri uriMMS = MessageStore.getSessionUri(context);
        context.getContentResolver().registerContentObserver(uriMMS, true, messageObserver);
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                true, contactsObserver);

        if (!skipCallLog) {
            callLogObserver.onChange(true);
            // notifyForDescendants is false here, so only changes reported on the call log URI
            // itself reach the observer, unlike messages and contacts.
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callLogObserver);
        }
    }

    public final void unregisterObservers() {
        context.getContentResolver().unregisterContentObserver(messageObserver);
        context.getContentResolver().unregisterContentObserver(contactsObserver);
        if (!skipCallLog) {
            context.getContentResolver().unregisterContentObserver(callLogObserver);
        }
    }
}
