/*
 * Lists circle verification notifications for the logged-in user from the IM message log, through
 * a support CursorLoader and CircleNotificationAdapter. The loader picks that user's rows whose
 * message type is the VERIFY category code and whose content contains "#Circle", newest first, and
 * swaps each result cursor into the adapter. The right-hand header button offers to clear all
 * circle entries, and stopping the screen clears the circle unread count.
 */
package cc.velroro.circle.ui.circle;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CircleNotificationAdapter;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ImMessageLogProvider;
import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.im.xmpp.IXMPPMessage;

public class CircleNotificationActivity extends BaseFragmentActivity implements
		OnClickListener {
	private final static String TAG = CircleNotificationActivity.class.getName();
	private Button backButton;
	private ListView listView;
	private TextView rightView;
	private CircleNotificationAdapter notificationAdapter;
	private Configuration configuration;
	/**
	 * Columns fetched for each notification row, including _id.
	 */
	private final static String[] PROJECTION = new String[] {"SENDER",
		"CONTENT", 
		"SENDERNAME",
		"RECEIVER",
		"_id",
		};
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if(notificationAdapter!=null){
				// Each finished query replaces the adapter's cursor; on reset null is passed so
				// the adapter lets go of the loader's cursor.
				notificationAdapter.changeCursor(cursor);
			}
			
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The % on both sides of #Circle makes LIKE match it anywhere in the content.
			String[] selectionArgs = {LoginUserManager.getLoginedUserId(configuration), IXMPPMessage.MessageCategory.VERIFY.getCode()+"", "%#Circle%"};
			
			Uri uri = new ImMessageLogProvider().getContentUri(CircleNotificationActivity.this);
			String selection = "cloudusernumber =? AND MESSAGETYPE =? AND CONTENT LIKE ? ";
			return new CursorLoader(CircleNotificationActivity.this, uri, PROJECTION, selection, selectionArgs, "MESSAGETIME DESC ");
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if(notificationAdapter!=null){
				notificationAdapter.changeCursor(null);
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_notification);
		configuration = new AndroidConfiguration(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		rightView = (TextView)findViewById(R.id.tv_right);
		rightView.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.lv);
		notificationAdapter = new CircleNotificationAdapter(this, null);
		listView.setAdapter(notificationAdapter);
		// restartLoader with id 0 discards any earlier loader with that id and runs a fresh query.
		getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
	}


	protected void onStop() {
		super.onStop();
		// Runs on every stop, so notifications count as read once the screen is left or hidden.
		MessageStore.clearCircleUnread(this, LoginUserManager.getLoginedUserId(configuration));
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_right){
			PopupHelper popupHelper = new PopupHelper(CircleNotificationActivity.this);
			popupHelper.showOkDialog(v, getString(R.string.circle_clear_notify), new PopupHelper.OnSelectListener() {
				@Override
				public void onSelect(int which) {
					// Item 0 of the popup confirms clearing; any other choice does nothing.
					if(which==0){//清空圈间通知
						MessageStore.deleteCircleEntries(CircleNotificationActivity.this, LoginUserManager.getLoginedUserId(configuration));
					}
				}
			});
			
		}else if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
