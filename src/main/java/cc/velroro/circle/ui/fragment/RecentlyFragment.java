/*
 * Lists the logged-in user's recent chat sessions, both single contacts and groups, inside the
 * hosting ForwardActivity and lets the user pick one as a forward target. onCreate builds the
 * adapter and casts the host, so any other host activity fails with a ClassCastException.
 * onCreateView inflates the list once and starts loader id 1 with no arguments. search restarts
 * that same loader with a keyword. The loader callbacks feed each result cursor to the adapter,
 * and a click reads the chosen row and calls forwardTo.
 */
package cc.velroro.circle.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.RecentSessionAdapter;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactsUris;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.ForwardActivity;
import cc.velroro.circle.ui.base.BaseFragment;
import cc.velroro.circle.view.QLXListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Fragment  最近联系人和聊天
 */
public class RecentlyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private QLXListView listView;
    private Configuration configuration;
    private RecentSessionAdapter adapter;
    private ForwardActivity forwardActivity;

    private final String className = RecentlyFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = new AndroidConfiguration(getActivity());
        adapter = new RecentSessionAdapter(getActivity(), configuration, null);
        forwardActivity = ((ForwardActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation; it is detached from its old parent so it can be
        // returned again, because adding a view that still has a parent throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_recently, null);
            listView = (QLXListView) rootView.findViewById(R.id.lv);
            listView.setPullLoadEnable(false, false);
            listView.setPullRefreshEnable(false);
            // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the
            // list is flinging.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
            // The header takes position 0, so clicks on it reach onItemClick but yield no Cursor
            // and are ignored there.
            listView.addHeaderView(forwardActivity.getContactSearchView());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Runs only on first inflation; null args make onCreateLoader build the unfiltered
            // query.
            getActivity().getSupportLoaderManager().initLoader(1, null, loaderCallbacks);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Projection for the query; onItemClick looks columns up by name, so their order here does not
     * matter.
     */
    private static final String[] columns = {
            "_id",
            "ROSTERNAME",
            "ROSTERNUMBER",
            "GROUPID",
            "GROUPCODE",
            "GROUPNAME",
            "lookupkey",
            "CONTACTID",
            "spellchar",
            "LASTMESSAGE",
            "ORIENTATION",
            "LASTCHATTIME",
            "UNREADMESSAGECOUNT",
            "FILETYPE",
            "MESSAGETYPE",
            "DRAFT",
            "TEXT_TYPE"
    };

    /**
     * 用于管理联系人数据的加载器回调
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Set in onCreateLoader so onLoadFinished can tell whether the delivered cursor is a
        // filtered search result.
        String keyword = null;

        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String userId = LoginUserManager.getLoginedUserId(configuration);
            if (args != null) {
                keyword = args.getString("cloudconstant_key");
            } else {
                keyword = null;
            }
            // Keeps rows of the given user that are either not a group or a group that has a name,
            // plus the MessageStore filter.
            String selection = "userid  = ? AND (GROUPID IS NULL OR (GROUPID IS NOT NULL AND GROUPNAME IS NOT NULL))  " + MessageStore.NOT_CIRCLE_FILTER;
            CursorLoader cursorLoader;
            if (TextUtils.isEmpty(keyword)) {
                // Most recent chat first; rows with equal LASTCHATTIME fall back to _id
                // descending.
                cursorLoader = new CursorLoader(getActivity(), ContactsUris.getCloudNumbersUri(getActivity()), columns, selection, new String[]{userId}, "LASTCHATTIME DESC,_id DESC");
            } else {
                // Wraps the keyword for a substring LIKE match, e.g. "ab" becomes "%ab%".
                String _keyword = "%" + keyword + "%";
                String _s = "(userid  = ?) AND (GROUPID IS NULL OR (GROUPID IS NOT NULL AND GROUPNAME IS NOT NULL))  " + MessageStore.NOT_CIRCLE_FILTER + "  AND (ROSTERNUMBER  like ? OR ROSTERNAME  like ? OR GROUPNAME  like ? OR LASTMESSAGE  like ?  OR LASTMESSAGE  like ?)";
                // Six selection args: userId for the first placeholder, then the wrapped keyword
                // once for each of the five LIKE placeholders, LASTMESSAGE included twice.
                cursorLoader = new CursorLoader(getActivity(), ContactsUris.getCloudNumbersUri(getActivity()), columns, _s, new String[]{userId, _keyword, _keyword, _keyword, _keyword, _keyword}, "LASTCHATTIME DESC,_id DESC");
            }
            return cursorLoader;
        }

        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (adapter != null && cursor != null) {
                // Runs only when both adapter and cursor exist; a null cursor leaves the list
                // showing its previous data.
                adapter.changeCursor(cursor);
                if (!TextUtils.isEmpty(keyword)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cloudconstant_key", keyword);
                }
            }

        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
            if (adapter != null) {
                // Clears the adapter's cursor so it no longer uses data from the reset loader.
                adapter.changeCursor(null);
            }
        }
    };

    public final void search(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("cloudconstant_key", keyword);
        // Restarting id 1 discards the current loader and calls onCreateLoader with this bundle; a
        // null or empty keyword gives the unfiltered query.
        forwardActivity.getSupportLoaderManager().restartLoader(1, bundle, loaderCallbacks);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Cursor) {
            Cursor itemCursor = (Cursor) item;
            // All three columns are in the projection, so these indexes are valid for rows from
            // this loader.
            int nameColumn = itemCursor.getColumnIndex("ROSTERNAME");
            int numberColumn = itemCursor.getColumnIndex("ROSTERNUMBER");
            int groupIdColumn = itemCursor.getColumnIndex("GROUPID");
            String number = itemCursor.getString(numberColumn);
            String groupId = itemCursor.getString(groupIdColumn);
            String name = itemCursor.getString(nameColumn);
            // A null or empty GROUPID marks a single contact, forwarded by ROSTERNUMBER with
            // false; otherwise the group is forwarded by GROUPID and GROUPNAME with true.
            if (TextUtils.isEmpty(groupId)) {
                forwardActivity.forwardTo(number, false, name);
            } else {
                String groupName = itemCursor.getString(itemCursor.getColumnIndex("GROUPNAME"));
                forwardActivity.forwardTo(groupId, true, groupName);
            }
        }
    }
}
