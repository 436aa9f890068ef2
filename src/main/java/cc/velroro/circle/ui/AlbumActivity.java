/*
 * Shows a grid of album photos, for either a user's own album or a circle's album, together with
 * pending upload entries. It lets permitted users add photos, retry or delete uploads, and
 * batch-delete photos. onCreate only reads the extras and requests circle details; the
 * onGetCircleDetail callback works out permission and the read-only flag, binds the views and
 * adapter, and starts the first load, so view fields and the adapter are only set after that
 * callback. Photos come first from the local store in reloadPhotos, then from the network through
 * AlbumPhotoManager when the handler finds the cached list out of date. The adapter mode (1, 16 or
 * 256) decides what a tap does and what the title, edit button and bottom bar show.
 */
package cc.velroro.circle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.adapter.AlbumPickerAdapter;
import cc.velroro.circle.bean.AlbumPhotoInfo;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.contacts.UploadAlbumCache;
import cc.velroro.circle.contacts.UploadAlbumCache.UploadAlbumCacheInfo;
import cc.velroro.circle.manager.AlbumPhotoManager;
import cc.velroro.circle.manager.AlbumPhotoManager2;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.PhotoUploadManager;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.ui.ImagePreviewActivity.ImagePreviewInfo;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.PopupHelper;
import cc.velroro.circle.xmpp.SelectPicActivity;

import com.velroro.utils.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CircleOperationUtils.OnCircleDetailListener,
		AlbumPhotoManager.Listener, AlbumPhotoManager.AlbumLoadListener,
		PhotoUploadManager.PhotoUploadListener {

	/**
	 * Bundle key under which openPhoto passes the tapped photo's index to AlbumPhotoActivity.
	 */
	public static String SET_ICON_TYPE = "SETICON";
	/**
	 * Bundle key for the parcelable photo list handed to AlbumPhotoActivity.
	 */
	public static String USER_ALBUM_PHOTO_LIST = "USERALBUMPHOTOLIST";
	/**
	 * Result extra; finishWithResult sets it to 1 when dataChanged is nonzero, and child results
	 * are read back through the same key.
	 */
	public static String UPDATE_ALBUM = "UPDATEALBUM";
	public static int MSG_REFRESH_ADAPTER = 1;
	public static int MSG_REFRESH_UPLOADS = 2;
	public static int MSG_RELOAD_PHOTOS = 3;

	private GridView photoGrid;
	private String ownerId;
	private String circleId;
	private String selectType = "0";
	private AlbumPhotoManager albumManager;
	private ProgressBar loadingProgress;
	private AlbumPickerAdapter photoAdapter;
	private View backButton;
	private TextView editButton;
	private TextView selectAllText;
    private TextView deleteButton;
	private String loginedUserId;
	private String albumUserId;
	private String albumTitle;
	private PhotoUploadManager uploadManager;
	private ProgressBar titleProgress;
	private TextView titleText;
	private String activityClassName = AlbumActivity.class.getName();
	/**
	 * -1 until onGetCircleDetail grants 1; 1 enables mode 1 (the add cell) and the upload-entry
	 * query in reloadPhotos.
	 */
	private int permission = -1;
	/**
	 * Set to 1 by a successful delete or a successful upload-entry insert, and overwritten from
	 * child activity results.
	 */
	private int dataChanged = 0;
	/**
	 * Taken from EXTRA_UPDATE_DATE; MSG_RELOAD_PHOTOS compares it with the first cached photo's
	 * album update time to decide whether to fetch from the network.
	 */
	private long albumId = AlbumPhotoManager.SENTINEL_ID;
	private Configuration configuration;
	/**
	 * Set true only when ContactGroupDao.isGroupFounder returns true for this circle; it widens
	 * canEditAs.
	 */
	private boolean isMember = false;
	/**
	 * When true, tapping a photo opens the plain ImagePreviewActivity instead of
	 * AlbumPhotoActivity.
	 */
	private boolean isReadOnly = false;
	private View manageLayout;

	/**
	 * Runs on the UI thread that created the activity, so adapter lists and views are only touched
	 * here or in runnables posted to it.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_ADAPTER) {
				// In mode 256 the refresh is skipped, so a background load does not redraw the
				// grid while the user is selecting.
				if (photoAdapter.getMode() != 256) {
					photoAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == MSG_REFRESH_UPLOADS) {
				updateTitle();
				photoAdapter.notifyDataSetChanged();

			} else if (msg.what == MSG_RELOAD_PHOTOS) {
				// With no album update time passed in, no network load is made and only the local
				// data is shown.
				if (albumId != AlbumPhotoManager.SENTINEL_ID) {
					List<AlbumPhotoInfo> photos = photoAdapter.getPhotos();
					// A network load runs when the cache is empty or stale. For example, albumId
					// 500 and a first photo with update time 480 triggers loadAlbum. The spinner
					// is shown only when there is nothing to display meanwhile.
					if (photos.size() <= 0
							|| albumId != photos.get(0).getAlbumUpdateTime()) {
						if (photos.size() <= 0) {
							loadingProgress.setVisibility(View.VISIBLE);
						}
						albumManager.loadAlbum(AlbumActivity.this, LoginUserManager.getLoginedUserId(configuration),
								selectType, circleId, albumUserId, ownerId);
					}
				}
				photoAdapter.notifyDataSetChanged();
			}
			// Runs after every message type, so edit-button visibility follows each change in
			// pending uploads.
			updateEditButton();
		};
	};

	/**
	 * With upload entries present, a personal album shows the edit button only when permission is
	 * 1, and a circle album always shows it. With none, the button is hidden, except in mode 256,
	 * where it must stay visible as the cancel control.
	 */
	public final void updateEditButton() {
		if (photoAdapter.hasPendingUploads()) {
			if (!isCircleAlbum()) {
				if (permission == 1) {
					editButton.setVisibility(View.VISIBLE);
				} else {
					editButton.setVisibility(View.GONE);
				}
			} else {
				editButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (photoAdapter.getMode() != 256) {
				editButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateTitle() {
		// In mode 256 the back button is hidden, and leaving selection goes through the edit
		// button or the back key instead.
		if (photoAdapter.getMode() == 256) {
			titleText.setText(getString(R.string.album_photo_manager));
			backButton.setVisibility(View.GONE);

		} else {
			backButton.setVisibility(View.VISIBLE);
			String userId = LoginUserManager.getLoginedUserId(configuration);
			boolean isUploading = false;
			// Personal albums ask the upload cache about any pending upload of the user. Circle
			// albums ask only about unfinished uploads for this circle.
			if (TextUtils.isEmpty(circleId)) {
				isUploading = UploadAlbumCache.hasPendingUpload(this, userId);
			} else {
				isUploading = UploadAlbumCache.hasUnfinishedUpload(this, userId,
						circleId);
			}
			if (isUploading) {
				titleText.setText(getString(R.string.multi_uploading));
				titleProgress.setVisibility(View.VISIBLE);
			} else {
				titleProgress.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(albumTitle)) {
					titleText.setText(albumTitle);
				} else if (TextUtils.isEmpty(circleId)) {
					titleText.setText(getString(R.string.myphotos));
				} else {
					titleText.setText(getString(R.string.circlephotos));
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// All extras may be absent; selectType then keeps "0" and the other ids stay null, which
		// onGetCircleDetail checks.
		Bundle extras = getIntent().getExtras();
		configuration = new AndroidConfiguration(this);
		loginedUserId = LoginUserManager.getLoginedUserId(configuration);
		if (extras != null) {
			selectType = extras
					.getString(AlbumPhotoManager.EXTRA_SELECT_TYPE);
			ownerId = extras.getString(AlbumPhotoManager.EXTRA_SELECT_USERID);
			albumUserId = extras.getString(AlbumPhotoManager.EXTRA_ALBUM_ID);
			circleId = extras.getString(AlbumPhotoManager.EXTRA_CIRCLE_ID);
			albumTitle = extras.getString(AlbumPhotoManager.EXTRA_TITLE);
			albumId = extras.getLong(
					AlbumPhotoManager.EXTRA_UPDATE_DATE,
					AlbumPhotoManager.SENTINEL_ID);
		}

		AppPreferences appPreferences = new AppPreferences(this);
		// The circle-detail callback does all further setup, even for a personal album with no
		// circleId.
		CircleOperationUtils utils = new CircleOperationUtils(getApplicationContext());
		utils.getCircleDetail(circleId, loginedUserId,
				appPreferences.getLatitude(),
				appPreferences.getLongitude(), this);

	}

	/**
	 *
	 * @description:reload the data behind the photos
	 *
	 */
	private void reloadPhotos() {
		// Reading from the database runs off the UI thread. The adapter's lists are refilled on
		// the UI thread through the handler, in order with its messages: MSG_REFRESH_UPLOADS only
		// when upload entries exist, then MSG_RELOAD_PHOTOS every time.
		new Thread() {
			public void run() {
				final List<AlbumPhotoInfo> photos = AlbumPhotoManager2.getAlbumPhotos(
						AlbumActivity.this,
						ownerId, albumUserId, selectType);

				final List<AlbumPhotoInfo> oldPhotos = photoAdapter.getPhotos();
				// An empty or null local result leaves the current list untouched rather than
				// clearing it.
				if (oldPhotos != null && photos != null && photos.size() > 0) {
					handler.post(new Runnable() {
						public void run() {
							oldPhotos.clear();
							oldPhotos.addAll(photos);
						}
					});
				}
				// Upload entries are shown only to users who may add photos.
				if (permission == 1) {
					final List<UploadAlbumCacheInfo> uploadInfos = UploadAlbumCache
							.queryUploads(AlbumActivity.this,
									LoginUserManager.getLoginedUserId(configuration),
									albumUserId, circleId);
					if (uploadInfos != null && uploadInfos.size() > 0) {
						for (UploadAlbumCacheInfo info : uploadInfos) {
							// Each entry's state is recomputed from the live upload manager: 0
							// when it is uploading now, 1 otherwise. Only entries whose state
							// changed are written back to the cache.
							int oldState = info.getState();
							if (uploadManager.isUploading(info)) {
								info.setState(0);
							} else {
								info.setState(1);
							}
							if (oldState != info.getState()) {
								UploadAlbumCache.updateState(AlbumActivity.this, info);
							}
						}
						handler.post(new Runnable() {
							public void run() {
								photoAdapter.getContacts().clear();
								photoAdapter.getContacts().addAll(uploadInfos);
							}
						});
						handler.sendEmptyMessage(MSG_REFRESH_UPLOADS);
					}
				}
				handler.sendEmptyMessage(MSG_RELOAD_PHOTOS);
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload manager is a shared instance, so the listener must be removed or callbacks
		// would keep reaching this finished activity.
		if (uploadManager != null) {
			uploadManager.removeListener(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In mode 256 the back key leaves selection mode, falling back to mode 16 for guests
			// or without permission, or to mode 1 otherwise. Outside mode 256 the activity
			// finishes with its result.
			if (photoAdapter.getMode() == 256) {
				if (!LoginUserManager.isLogined(configuration) || permission == -1) {
					photoAdapter.setMode(16);
				} else {
					photoAdapter.setMode(1);
				}
				refreshEditMode();

			} else {
				finishWithResult();
			}
		}
		return false;
	};

	private void finishWithResult() {
		Intent data = new Intent();
		// The result is always RESULT_OK; only the UPDATE_ALBUM extra tells the caller whether
		// anything changed.
		if (dataChanged != 0) {
			data.putExtra(UPDATE_ALBUM, 1);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 *
	 * @description:judge the permission
	 * @param imgUserId
	 * @return if true you can do.
	 */
	public final boolean canEditAs(String imgUserId) {
		// True for any personal album (empty circleId), for images owned by the logged-in user, or
		// when isMember was set.
		return (TextUtils.isEmpty(circleId)
				|| TextUtils.equals(LoginUserManager.getLoginedUserId(configuration), imgUserId) || isMember);
	}

	public final boolean isCircleAlbum() {
		return (!TextUtils.isEmpty(circleId));
	}

	/**
	 * Deletes the selected upload entries and selected photos in the background, then restores the
	 * normal mode on the UI thread.
	 */
	private final class DeletePhotosTask extends ProgressTask {
		private boolean hasPhotos;
		private List<AlbumPhotoInfo> selectedPhotos;

		public DeletePhotosTask(Activity activity) {
			super(activity);
		}

		@Override protected final Object doInBackground(Object[] params) {
			// Upload entries are removed from the cache and the adapter right away; only photos
			// need the server request.
			List<UploadAlbumCacheInfo> contacts = photoAdapter.getSelectedContacts();
			selectedPhotos = photoAdapter.getSelectedPhotos();

			for (UploadAlbumCacheInfo upload : contacts) {
				UploadAlbumCache.removeUpload(AlbumActivity.this, upload);
				photoAdapter.removeContactOnly(upload);
			}
			int total = selectedPhotos.size();
			if (total > 0) {
				hasPhotos = true;
				dataChanged = 1;
			} else {
				hasPhotos = false;
			}
			// Ids are joined with "##" between them. For example, three photos a, b and c give
			// "a##b##c", and one photo gives just its id. No selected photos leaves the string
			// empty, so no request is sent and null is returned.
			String photosId = "";
			if (total == 1) {
				photosId = selectedPhotos.get(0).getPhotoId();
			} else {
				for (int i = 0; i < total; i++) {
					if (i != total - 1) {
						photosId = photosId.concat(
								selectedPhotos.get(i).getPhotoId()).concat("##");
					} else {
						photosId = photosId.concat(selectedPhotos
								.get(i).getPhotoId());
					}
				}
			}
			Map<String, Object> delResult = null;
			if (!TextUtils.isEmpty(photosId)) {
				User user = LoginUserManager.getLoginedUser(configuration);
				AlbumPhotoManager manager = new AlbumPhotoManager(AlbumActivity.this);
				delResult = manager.requestDeletePhotos(user.getUserId(),
						user.getPassword(), photosId);
			}
			return delResult;
		}

		@SuppressWarnings("unchecked")
		@Override protected final void onPostExecute(Object result) {
			super.onPostExecute(result);
			Map<String, Object> resultMap = (Map<String, Object>) result;
			// A null map after a request shows a generic failure toast. A null map when only
			// upload entries were deleted stays silent, because hasPhotos is false.
			if (resultMap != null) {
				String returnCode = (String) resultMap.get("result");
				String description = (String) resultMap.get("text");
				// Photos leave the grid only when the server reports "success"; any other code
				// shows the server's text.
				if ("success".equals(returnCode)) {
					// remove list item
					if (selectedPhotos != null) {
						for (AlbumPhotoInfo photo : selectedPhotos) {
							photoAdapter.removePhoto(photo);
						}
					}
				} else {
					Toast.makeText(AlbumActivity.this, description,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (hasPhotos) {
					Toast.makeText(AlbumActivity.this,
							R.string.operation_fail, Toast.LENGTH_SHORT).show();
				}
			}
			// Whatever the outcome, selection mode ends the same way the back key does.
			if (!LoginUserManager.isLogined(configuration) || permission == -1) {
				photoAdapter.setMode(16);
			} else {
				photoAdapter.setMode(1);
			}
			refreshEditMode();
			updateEditButton();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finishWithResult();
		} else if (id == R.id.tv_edit) {
			if (photoAdapter.getMode() == 256) {
				if (!LoginUserManager.isLogined(configuration) || permission == -1) {
					photoAdapter.setMode(16);
				} else {
					photoAdapter.setMode(1);
				}
			} else {
				photoAdapter.setMode(256);
			}
			refreshEditMode();

		} else if (id == R.id.tv_bottom_left) {
			// Each selection state leads to a different action here and in updateBottomButtons.
			// States 1 and 2 lead to selectAll, and state 0 leads to invertSelection.
			int selectState = photoAdapter.getSelectionState();
			if (selectState == 2 || selectState == 1) {
				photoAdapter.selectAll();
			} else if (selectState == 0) {
				photoAdapter.invertSelection();
			}
			updateBottomButtons();

		} else if (id == R.id.tv_bottom_right) {
			if (photoAdapter.getMode() == 256) {
				int selectState = photoAdapter.getSelectionState();
				// In state 1 the delete button is disabled, so the tap is ignored and no dialog is
				// shown.
				if (selectState == 1) {
					return;
				}
				new PopupHelper(this).showConfirmDialog(v, getString(R.string.delete_photo),
						getString(R.string.sure_to_delete_photo),
						new PopupHelper.OnSelectListener() {

							@Override
							public void onSelect(int position) {
								// Only the first dialog option (position 0) starts the deletion.
								if (position == 0) {
									new DeletePhotosTask(AlbumActivity.this).execute();
								}
							}
						});
			}
		}
	}

	private void refreshEditMode() {
		if (photoAdapter.getMode() == 256) {
			// Entering selection mode starts with delete disabled until something is picked.
			deleteButton.setEnabled(false);
			selectAllText.setText(getString(R.string.album_select_all));
			editButton.setText(getString(R.string.cancel));
			manageLayout.setVisibility(View.VISIBLE);

		} else {
			editButton.setText(getString(R.string.edit));
			manageLayout.setVisibility(View.GONE);
		}
		updateEditButton();
		updateTitle();
	}

	private void updateBottomButtons() {
		if (photoAdapter.getMode() == 256) {
			// State 1 disables delete, and states 0 and 2 enable it. Only state 0 offers the
			// reverse-selection label, matching the action taken in onClick.
			switch (photoAdapter.getSelectionState()) {
			case 1:
				deleteButton.setEnabled(false);
				selectAllText.setText(getString(R.string.album_select_all));
				break;
			case 0:
				deleteButton.setEnabled(true);
				selectAllText.setText(getString(R.string.album_select_reverse));
				break;
			case 2:
				deleteButton.setEnabled(true);
				selectAllText.setText(getString(R.string.album_select_all));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In mode 1, grid position 0 is the add-photo cell and opens the multi-photo picker
		// (request 10). Other positions are shifted down by one before openPhoto so the cell is
		// skipped.
		if (photoAdapter.getMode() == 1) {
			if (position == 0) {
				configuration = new AndroidConfiguration(this);
				Intent intent = new Intent(this, SelectPicActivity.class);
				intent.putExtra("show_des", true);
				intent.putExtra("multi_photo", true);
				startActivityForResult(intent, 10);
			} else {
				Object item = parent.getItemAtPosition(position);
				openPhoto(item, view, position - 1);
			}
		} else if (photoAdapter.getMode() == 256) {
			Object item = parent.getItemAtPosition(position);
			// In mode 256 a tap only toggles the selection and refreshes the bottom bar; nothing
			// is opened.
			photoAdapter.toggleSelection(position);
			updateBottomButtons();
		} else {
			Object item = parent.getItemAtPosition(position);
			openPhoto(item, view, position);
		}
	}

	private void openPhoto(Object item, View view, int position) {
		if (item instanceof AlbumPhotoInfo) {
			// Upload entries come before photos in the grid positions, so their count is
			// subtracted. For example, in mode 1 with 2 upload entries, position 5 becomes 4 in
			// onItemClick and 2 here, the third photo.
			position = position - photoAdapter.getContacts().size();
			if (!isReadOnly) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(AlbumActivity.this,
						AlbumPhotoActivity.class);
				bundle.putParcelableArrayList(USER_ALBUM_PHOTO_LIST,
						(ArrayList<? extends Parcelable>) photoAdapter.getPhotos());
				bundle.putInt(SET_ICON_TYPE, position);
				bundle.putString(AlbumPhotoManager.EXTRA_CIRCLE_ID, circleId);
				intent.putExtras(bundle);
				startActivityForResult(intent, 5);
			} else {
					Intent intent = new Intent(this, ImagePreviewActivity.class);
					ArrayList<ImagePreviewInfo> imagePreviewInfos = new ArrayList<ImagePreviewInfo>();
					List<AlbumPhotoInfo> photos = photoAdapter.getPhotos();
					int total = photos.size();
					for (int i = 0; i < total; i++) {
						ImagePreviewInfo imagePreviewInfo = new ImagePreviewInfo();
						imagePreviewInfo.description = photos.get(i).getDescription();
						imagePreviewInfo.url = photos.get(i).getPhotoUrl();
						imagePreviewInfos.add(imagePreviewInfo);
					}
					intent.putExtra("extra_photo_list", imagePreviewInfos);
					intent.putExtra("extra_selected_index", position);
					startActivity(intent);
				}
		} else {
			if (item instanceof UploadAlbumCacheInfo) {
				final UploadAlbumCacheInfo info = (UploadAlbumCacheInfo) item;
				// Only entries in state 1, meaning not running in the upload manager or marked
				// failed, offer the retry and delete menu. Running entries ignore taps.
				if (info.getState() == 1) {
					String title[] = new String[] { getString(R.string.upload_all),
							getString(R.string.upload_again),
							getString(R.string.delete) };
					new PopupHelper(this).showFourSelection(view, title,
							new PopupHelper.OnSelectListener() {

								@Override
								public void onSelect(int position) {
									if (position == 0) {
										// Retry-all runs in a thread because every entry is
										// written to the cache and queued, then the title and grid
										// are refreshed through the handler.
										Thread thread = new Thread() {
											public void run() {
												for (int i = 0; i < photoAdapter
														.getContacts().size(); i++) {
													photoAdapter.getContacts().get(i)
															.setState(0);
													UploadAlbumCache.updateState(AlbumActivity.this,
																	photoAdapter.getContacts().get(
																			i));
													uploadManager.uploadPhoto(
																	AlbumActivity.this,
																	photoAdapter.getContacts().get(
																			i));
												}
												handler.sendEmptyMessage(MSG_REFRESH_UPLOADS);
											}
										};
										thread.start();
									} else if (position == 1) {
										// The state is set to 0 and stored before the upload is
										// queued, so updateTitle and the redraw already show it as
										// uploading.
										info.setState(0);
										UploadAlbumCache.updateState(AlbumActivity.this, info);
										updateTitle();
										uploadManager.uploadPhoto(AlbumActivity.this, info);
										photoAdapter.notifyDataSetChanged();
									} else if (position == 2) {
										UploadAlbumCache.removeUpload(AlbumActivity.this,
												info);
										photoAdapter.removeContact(info);
										photoAdapter.notifyDataSetChanged();
									}
								}
							});
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Request 10 is the photo picker, and request 5 is AlbumPhotoActivity, whose changes
		// trigger a fresh local reload.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				if (result != null) {
					List<String> paths = result
							.getStringArrayListExtra("select_photo_list");
					String description = result
							.getStringExtra("extra_description");
					// The picked paths and the shared description go to AddPhotosTask, which
					// resizes and queues them.
					new AddPhotosTask(paths, description).execute();
				}
				dataChanged = result.getIntExtra(UPDATE_ALBUM, 0);
			}
		} else if (resultCode == RESULT_OK) {
			if (requestCode == 5) {
				dataChanged = result.getIntExtra(UPDATE_ALBUM, 0);
				reloadPhotos();
			}
		}
	}

	/**
	 * Resizes the picked photos, queues each upload and records it in the upload cache, then
	 * refreshes the grid. It returns true only if at least one photo was resized.
	 */
	private final class AddPhotosTask extends ProgressTask {
		private final List<String> photoPaths;
		private final String description;
		
		public AddPhotosTask(List<String> photoPaths, String description) {
			super(AlbumActivity.this);
			this.photoPaths = photoPaths;
			this.description = description;
		}

		@Override protected final Object doInBackground(Object[] params) {
			List<String> newPhotoPaths = new ArrayList<String>();
			if (photoPaths != null) {
				for (String path : photoPaths) {
					String resizedPath = BitmapUtil.resizePhoto(
							AlbumActivity.this, path, R.id.default_application_sdpath);
					// A photo whose resize returns an empty path is dropped without notice.
					if (!TextUtils.isEmpty(resizedPath)) {
						newPhotoPaths.add(resizedPath);
					}
				}
			}
			if (newPhotoPaths.size() > 0) {
				for (String path : newPhotoPaths) {
					UploadAlbumCacheInfo uploadCache = new UploadAlbumCacheInfo(
							LoginUserManager.getLoginedUserId(configuration), circleId, albumUserId,
							path);
					uploadCache.setDescription(description);
					// A non-empty circleId marks the upload as a circle upload, which
					// onUploadFinished uses to match it to this album.
					if (!TextUtils.isEmpty(circleId)) {
						uploadCache.setCircleUpload(true);
					}
					uploadManager.uploadPhoto(getApplicationContext(), uploadCache);
					// An entry is added to the grid and counted as a change only if the cache
					// insert succeeds, although its upload has already been queued.
					if (UploadAlbumCache.insert2(AlbumActivity.this, uploadCache)) {
						dataChanged = 1;
						photoAdapter.addContact(uploadCache);
					}
				}
				handler.sendEmptyMessage(MSG_REFRESH_UPLOADS);
				return true;
			}
			return false;
		}
	}

	@Override
	public final void onAlbumLoaded(List<AlbumPhotoInfo> photos, String albumUserId) {
		loadingProgress.setVisibility(View.GONE);
		List<AlbumPhotoInfo> oldPhotos = photoAdapter.getPhotos();
		// The album user id reported by the load replaces the one from the extras for later local
		// reloads and uploads.
		this.albumUserId = albumUserId;
		// An empty network result keeps the current list; clearing happens only through
		// onLoadResult with RESULT_EMPTY.
		if (photos != null && photos.size() > 0 && oldPhotos != null) {
			oldPhotos.clear();
			oldPhotos.addAll(photos);
		}
		handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
	}

	@Override
	public final void onLoadResult(int indicator) {
		loadingProgress.setVisibility(View.GONE);
		if (indicator == AlbumPhotoManager.RESULT_EMPTY) {
			photoAdapter.getPhotos().clear();
			handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
		}
	}

	@Override
	public final void onUploadFinished(final boolean success,
			final UploadAlbumCacheInfo uploadInfo, final AlbumPhotoInfo photo) {
		if (success) {
			// On success the resized local copy is deleted, since the photo now exists on the
			// server.
			String path = uploadInfo.getImagePath();
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
		photoGrid.post(new Runnable() {
			@Override public void run() {
				updateTitle();
				// Callbacks from the shared upload manager are applied only to uploads of the
				// logged-in user. A personal upload always matches, and a circle upload matches
				// only when its circle is the one shown.
				if (uploadInfo != null && LoginUserManager.getLoginedUserId(configuration)
						.equals(uploadInfo.getUserId())
						&& (!uploadInfo.isCircleUpload() 
								|| uploadInfo.getCircleId().equals(circleId))) {
					// Entries are matched by local image path. On success the entry is replaced by
					// the returned photo; on failure it is set to state 1 so the retry menu
					// appears.
					UploadAlbumCacheInfo item = photoAdapter.findContact(uploadInfo.getImagePath());
					if (item != null) {
						if (success) {
							photoAdapter.replaceContactWithPhoto(item, photo);
						} else {
							item.setState(1);
						}
						photoAdapter.notifyDataSetChanged();
						updateEditButton();
					}
				}
			}
		});
	}

	@Override
	public final void onGetCircleDetail(CircleInfo info, boolean success) {
		// Only a null or empty selectType reaches the final else and finishes; any other value
		// passes this test.
		if (!TextUtils.isEmpty(selectType) && (!selectType.equals("0") || !selectType.equals("1"))) {
			if (selectType.equals("0") && TextUtils.isEmpty(ownerId)) {
				try {
					throw new Exception(
							"you must pass the full extra :such as select id");
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			} else if (selectType.equals("1") && TextUtils.isEmpty(albumUserId)
					&& TextUtils.isEmpty(circleId)) {
				try {
					throw new Exception("you must pass the full extra");
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			} else {
				if (selectType.equals("0")) {
					// A personal album is editable only by its owner; anyone else, including a
					// guest, gets read-only viewing with permission left at -1.
					if (TextUtils.isEmpty(loginedUserId) || !loginedUserId.equals(ownerId)) {
						isReadOnly = true;
					} else {
						isReadOnly = false;
						permission = 1;
					}
				} else if (selectType.equals("1")) {
					// The circle is looked up in local data. If it is missing, the album is
					// read-only; otherwise permission 1 goes to the founder or to anyone when the
					// circle allows adding photos.
					CircleInfo circle = CircleDataManager.getCirclesByCircleId(this,
							loginedUserId, circleId);
					if (circle == null) {
						isReadOnly = true;
						permission = -1;
					} else {
						if (loginedUserId.equals(circle.getFounderId())
								|| 1 == circle.getIsAllowAddPhoto()) {
							permission = 1;
						}
					}
				}
				if (!TextUtils.isEmpty(circleId)) {
					if (ContactGroupDao.isGroupFounder(this, loginedUserId, circleId)) {
						isMember = true;
					}
				}
			}
		} else {
			try {
				throw new Exception("you must pass the correct select type");
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}

		configuration = new AndroidConfiguration(this);
		albumManager = new AlbumPhotoManager(this);
		albumManager.setAlbumLoadListener(this);
		albumManager.setListener(this);
		uploadManager = PhotoUploadManager.getInstance();
		uploadManager.addListener(this);

		manageLayout = findViewById(R.id.ll_manager);
		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this);
		editButton = (TextView) findViewById(R.id.tv_edit);
		titleText = (TextView) findViewById(R.id.photos_title_tv);
		loadingProgress = (ProgressBar) findViewById(R.id.pb);
		editButton.setOnClickListener(this);
		selectAllText = (TextView) findViewById(R.id.tv_bottom_left);
        deleteButton = (TextView) findViewById(R.id.tv_bottom_right);
		deleteButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);

		if (!TextUtils.isEmpty(albumTitle)) {
			titleText.setText(albumTitle);
		}

		photoGrid = (GridView) findViewById(R.id.my_album_gv);
		photoAdapter = new AlbumPickerAdapter(this);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(this);
		titleProgress = (ProgressBar) findViewById(R.id.pb_title);

		// The starting mode follows from the permission decided above: mode 1 shows the add cell,
		// and mode 16 is used for guests or without permission.
		if (!LoginUserManager.isLogined(configuration) || permission == -1) {
			photoAdapter.setMode(16);
		} else {
			photoAdapter.setMode(1);
		}
		updateEditButton();
		// The first data load starts only now, after the adapter and views exist.
		reloadPhotos();
	}
}
