/*
 * Links a contact ListView to a LetterListView index so that picking a letter scrolls the list to
 * the first row starting with it and flashes the letter in an overlay. create() returns the single
 * private implementation; bind or bindAt must be called first because they store the list, adapter
 * and overlay that onLetterChanged and release use. The projection, selection and sort order
 * describe contact rows ordered by sort_key, and the sortMode given to bindAt decides which column
 * the letter search scans.
 */
package cc.velroro.circle.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;

import cc.velroro.circle.util.ContactUtils;
import cc.velroro.circle.view.ContactOverlay;
import cc.velroro.circle.view.LetterListView;

public abstract class ContactListHelper {

    public abstract void bind(Activity activity, ListView listView,  LetterListView letterListView,CursorAdapter adapter);

    public abstract void bindAt(Activity activity, ListView listView,  LetterListView letterListView,CursorAdapter adapter, int sortMode);

    public abstract String[] getProjection();

    public abstract String getSortOrder();

    public abstract String getSelection();

    public abstract void release();

    public static final ContactListHelper create() {
        return new ContactListHelperImpl();
    }

    private static final class ContactListHelperImpl extends ContactListHelper
            implements LetterListView.OnLetterChangedListener {

        /**
         * Mixes ContactsContract columns with a raw sort_key column, which both the sort order and
         * the sort-mode-110 letter scan depend on.
         */
        private static final String PROJECTION[] = {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.LOOKUP_KEY,
                Contacts.HAS_PHONE_NUMBER,
                "sort_key"
        };
        private ListView listView;
        private LetterListView letterListView;
        /**
         * 110 scans sort_key, 120 or 1 scans spellchar; any other value, including the 0 left when
         * only bind is used, makes onLetterChanged respond to '#' alone.
         */
        private int sortMode;

        private CursorAdapter adapter;
        private ContactOverlay letterOverlay;

        @Override
        public final String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public final String getSortOrder() {
            return "sort_key" + " ASC";
        }

        @Override
        public final String getSelection() {
            // Builds "( sort_key like ? OR phone like ? ) AND IDENTITY = 0 AND cloudusernumber=?",
            // so selectionArgs must supply three values in that order: sort-key pattern, phone
            // pattern, user number.
            return new StringBuilder()
                    .append("( ").append("sort_key").append(" like ? ")
                    .append("OR ").append("phone").append(" like ? )")
                    .append(" AND IDENTITY = 0").append(" AND cloudusernumber=?")
                    .toString();
        }

        /**
         * Same wiring as bindAt except sortMode is left unchanged; each call creates a new
         * ContactOverlay.
         */
        @Override
        public final void bind(Activity activity, ListView listView, LetterListView letterListView, CursorAdapter adapter) {
            this.listView = listView;
            this.adapter = adapter;
            this.letterListView = letterListView;
            // The overlay is created even when letterListView is null, so release can still hide
            // it; release before any bind has no overlay to use.
            this.letterOverlay = new ContactOverlay(activity);
            if (letterListView != null) {
                letterListView.setOnLetterChangedListener(this);
            }
        }

        @Override
        public final void bindAt(Activity activity, ListView listView, LetterListView letterListView, CursorAdapter adapter, int sortMode) {
            this.listView = listView;
            this.adapter = adapter;
            this.letterListView = letterListView;
            this.letterOverlay = new ContactOverlay(activity);
            if (letterListView != null) {
                letterListView.setOnLetterChangedListener(this);
            }
            this.sortMode = sortMode;
        }

        @Override
        public final void onLetterChanged(char c) {
            // An empty list ignores every letter; '#' jumps to the top without scanning or showing
            // the overlay.
            if (listView.getCount() > 0) {
                if (c == '#') {
                    listView.setSelection(0);
                } else {
                    if (sortMode == 110 && adapter!= null) {
                        Cursor cursor = adapter.getCursor();
                        if (cursor != null) {
                            letterOverlay.showLetter(c);
                            // The scan moves the adapter's own cursor, so its current position is
                            // read first; a negative position skips the scan entirely.
                            int startPosition = cursor.getPosition();
                            int columnIndex = cursor.getColumnIndex("sort_key");
                            if (startPosition >= 0) {
                                if (cursor.moveToFirst()) {
                                    // Linear scan from the first row; the first row whose sort
                                    // character equals c is selected, e.g. rows A, A, B, C with c
                                    // = 'B' select position 2.
                                    do {
                                        char sortChar = ContactUtils.getSortCharAt(cursor, columnIndex);
                                        if (sortChar == c) {
                                            int position = cursor.getPosition();
                                            listView.setSelection(position);
                                            break;
                                        }
                                    } while (cursor.moveToNext());
                                }
                                cursor.move(startPosition);
                            }
                        }
                    }else if((sortMode == 120 ||sortMode == 1) && adapter != null){
                        Cursor cursor = adapter.getCursor();
                        if (cursor != null) {
                            letterOverlay.showLetter(c);
                            int startPosition = cursor.getPosition();
                            // Reads the spellchar column that ContactDao2.replaceContacts fills;
                            // rows where it is null are skipped and only its first character is
                            // compared.
                            int columnIndex = cursor.getColumnIndex("spellchar");
                            if (startPosition >= 0) {
                                if (cursor.moveToFirst()) {
                                    do {
                                        String spellchar = cursor.getString(columnIndex);
                                        if(spellchar != null){
                                            char sortChar = spellchar.charAt(0);
                                            if (sortChar == c) {
                                                int position = cursor.getPosition();
                                               listView.setSelection(position);
                                               break;
                                            }
                                        }
                                    } while (cursor.moveToNext());
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void release() {
            // Only hides the overlay; the list, adapter and listener stay as bound.
            letterOverlay.hide();
        }
    }
}
