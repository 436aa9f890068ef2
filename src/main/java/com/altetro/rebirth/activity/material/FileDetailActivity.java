/*
 * Shows one material item passed in the launching Intent under "material" and lets permitted users
 * change its audit status or delete it. initUI picks a viewer from the file URL: a cached or
 * freshly downloaded PDF rendered in PDFView, a video preview that opens VideoDetailActivity, or
 * an image loaded with Glide. Download results and page changes come back through the
 * DownloadFile.Listener and OnPageChangeListener methods this class implements. The overflow menu
 * is built once, from the spu permission flags and the material's auditStatus. Successful server
 * calls set hasChange, which toBack returns to the caller on exit.
 */
package com.altetro.rebirth.activity.material;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.hyphenate.easeui.widget.photoview.EasePhotoView;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.homework.VideoDetailActivity;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.plugin.download.DownloadFile;
import com.altetro.rebirth.plugin.download.DownloadFileUrlConnectionImpl;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.ui.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileDetailActivity extends BaseActivity implements
		OnPageChangeListener, DownloadFile.Listener {

	private String fileName;
	private File cacheFile;
	/**
	 * Page currently shown by pdfView; display passes it as the default page and onPageChanged
	 * keeps it current.
	 */
	private int pageNumber;

	private ImageView iv_right;
	private PopupWindow popupWindow_more;

	private Material material;
	/**
	 * Label and icon for the first menu item, chosen once in onCreate from auditStatus.
	 */
	private String operateName;
	private Drawable drawable;

	private PDFView pdfView;
	private EasePhotoView iv_photo;
	private FrameLayout fl_video;
	private ImageView iv_surface;
	private ImageView iv_play;
	private TextView tv_description;

	private String fileUrl;
	/**
	 * Set by a successful delete or audit and returned to the caller by toBack, so the calling
	 * screen can tell whether anything changed.
	 */
	private boolean hasChange;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_detail);
		// Every later method reads material, so the Intent must carry a Serializable Material
		// under "material".
		material = (Material) getIntent().getSerializableExtra("material");

		// An auditStatus of "1" selects the first label and the put-off icon; any other value,
		// including null, selects the second label and the put-on icon.
		if ("1".equals(material.auditStatus)) {
			operateName = "下架";
			drawable = getResources().getDrawable(R.drawable.icon_material_put_off);
		} else {
			operateName = "发布";
			drawable = getResources().getDrawable(R.drawable.icon_material_put_on);
		}
		
		initUI();
	}
	
	private void initUI() {
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.btn_more);
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMorePopupWindow(v);
			}
		});

		// The menu button appears when at least one of the three spu flags is true; which items
		// the menu shows is decided later in initMorePopupWindow.
		if (spu.getBoolean("delMoveResource", false) ||
				spu.getBoolean("putOnResource", false) ||
				spu.getBoolean("putOffResource", false)) {
			iv_right.setVisibility(View.VISIBLE);
		} else {
			iv_right.setVisibility(View.GONE);
		}

		pdfView = (PDFView) findViewById(R.id.pdfView);
		iv_photo = (EasePhotoView) findViewById(R.id.iv_photo);
		fl_video = (FrameLayout) findViewById(R.id.fl_video);
		iv_surface = (ImageView) findViewById(R.id.iv_surface);
		iv_play = (ImageView) findViewById(R.id.iv_play);

		// For type "swf" the viewer uses backupSrcUrl instead of url, and fileName is extracted
		// from whichever URL was chosen.
		if ("swf".equals(material.type)) {
			fileUrl = material.backupSrcUrl;
		} else {
			fileUrl = material.url;
		}
		fileName = FileUtils.extractFileNameFromURL(fileUrl);
		
		tv_title.setText(material.title);
		// The viewer is chosen by a substring test on the URL: "pdf" anywhere in it wins first,
		// then "mp4", and everything else is treated as an image. For example, a URL ending in
		// report.pdf opens in pdfView.
		if (fileUrl.lastIndexOf("pdf") != -1) {
			pdfView.setVisibility(View.VISIBLE);
			iv_photo.setVisibility(View.GONE);
			fl_video.setVisibility(View.GONE);
			
			// Use the cached copy if present, otherwise download it first
			// The cache key is the URL's hash and the file name taken from the URL, so two
			// different URLs that end in the same name keep separate files.
			cacheFile = new File(getCacheDir(),
					Integer.toHexString(String.valueOf(fileUrl).hashCode()) + "_" + fileName);
			File file = cacheFile;
			// When the cached file exists it is shown at once; otherwise the downloader writes to
			// that same path and onSuccess renders it later.
			if (file.exists()) {
				display(fileName, true);
			} else {
				DownloadFile downloadFile = new DownloadFileUrlConnectionImpl(this, new Handler(), this);
				downloadFile.download(fileUrl, file.getAbsolutePath());
			}
		} else if (fileUrl.lastIndexOf("mp4") != -1) {
			pdfView.setVisibility(View.GONE);
			iv_photo.setVisibility(View.GONE);
			fl_video.setVisibility(View.VISIBLE);
			
			// Only a preview image is shown here; playback happens in VideoDetailActivity, which
			// receives fileUrl under the "url" extra.
			ImageLoaderUtils.displayImg(this, iv_surface, material.previewImage, null, R.drawable.layer_list_default_pic);
			iv_play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FileDetailActivity.this, VideoDetailActivity.class);
					intent.putExtra("url", fileUrl);
					startActivity(intent);
				}
			});
		} else {
			pdfView.setVisibility(View.GONE);
			iv_photo.setVisibility(View.VISIBLE);
			fl_video.setVisibility(View.GONE);
			Glide.with(this)
					.load(fileUrl)
					.placeholder(R.drawable.layer_list_default_pic)
					.into(iv_photo);
		}
		
		tv_description = (TextView) findViewById(R.id.tv_description);
		// Tapping the description hides it, and the menu's third item shows it again.
		tv_description.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				tv_description.setVisibility(View.GONE);
			}
		});
		tv_description.setText(material.descp);
	}
	
	@Override
	public void onSuccess(String url, String destinationPath) {
		// This always renders cacheFile. destinationPath is ignored because the
		// download was aimed at the same cache path.
		display(fileName, true);
	}

	@Override
	public void onFailure(Exception e) {
		// A failed download only shows the no-network toast; display is never called, so pdfView
		// loads nothing.
		ToastUtil.showToast(this, R.string.request_no_net);
	}

	/**
	 * Progress is ignored, so nothing on screen tracks the download.
	 */
	@Override
	public void onProgressUpdate(int progress, int total) {
	}

	/**
	 * fileName is used only for the window title, because the PDF always comes from cacheFile.
	 * Both callers pass true, so pageNumber is reset to 1 before each load.
	 */
	private void display(String fileName, boolean jumpToFirstPage) {
		if (jumpToFirstPage) pageNumber = 1;
		pdfView.fromFile(cacheFile)
				.defaultPage(pageNumber)
				.onPageChange(this)
				.showMinimap(false)
				.load();
		setTitle(fileName);
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// Storing the page keeps pageNumber current. The title shows backupSrcUrl followed by page
		// and count, e.g. page 3 of 10 gives the URL then "3 / 10".
		pageNumber = page;
		setTitle(String.format("%s %s / %s", material.backupSrcUrl, page,
				pageCount));
	}
	
	private void showMorePopupWindow(View view) {
		// The popup is built on the first tap and reused afterwards, so its item visibility
		// reflects spu and auditStatus as they were at that first tap.
		if (popupWindow_more == null) {
			initMorePopupWindow();
		}
		popupWindow_more.showAsDropDown(view, 0, ContextUtils.convertPX2DIP(this, 50));
	}
	
	/**
	 * Builds a three-item menu: the first item toggles audit status, the second deletes, and the
	 * third reveals tv_description.
	 */
	public void initMorePopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_more_2, null);
		popupWindow_more = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		
		TextView tv_1 = (TextView) contentView.findViewById(R.id.tv_1);
		// The first item needs putOffResource when auditStatus is "1" and putOnResource otherwise,
		// which matches the action that operateName names.
		if ("1".equals(material.auditStatus)) {
			if (spu.getBoolean("putOffResource", false)) {
				tv_1.setVisibility(View.VISIBLE);
			} else {
				tv_1.setVisibility(View.GONE);
			}
		} else {
			if (spu.getBoolean("putOnResource", false)) {
				tv_1.setVisibility(View.VISIBLE);
			} else {
				tv_1.setVisibility(View.GONE);
			}
		}
		
		tv_1.setText(operateName);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is given
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_1.setCompoundDrawables(drawable, null, null, null);
		tv_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each action dismisses the menu and asks for confirmation first; the server call
				// runs only after the dialog's confirm button is pressed.
				popupWindow_more.dismiss();
				DialogUtil dialogUtil = new DialogUtil(FileDetailActivity.this, false);
				dialogUtil.showDialog("确定" + operateName + "吗？", "", new DialogUtil.OnDialogSureClickListener() {
					
					@Override
					public void onDialogSureBtnClick() {
						audit();
					}
				});
			}
		});
		
		TextView tv_2 = (TextView) contentView.findViewById(R.id.tv_2);
		// Delete is offered to holders of delMoveResource or to the material's creator, matched
		// against the stored userId.
		if (spu.getBoolean("delMoveResource", false) || 
				spu.getString("userId").equals(material.createUserId)) {
			tv_2.setVisibility(View.VISIBLE);
		} else {
			tv_2.setVisibility(View.GONE);
		}
		
		tv_2.setText("删除");
		tv_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
				DialogUtil dialogUtil = new DialogUtil(FileDetailActivity.this, false);
				dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {
					
					@Override
					public void onDialogSureBtnClick() {
						deleteFile();
					}
				});
			}
		});
		
		TextView tv_3 = (TextView) contentView.findViewById(R.id.tv_3);
		tv_3.setText("详情");
		tv_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
				tv_description.setVisibility(View.VISIBLE);
			}
		});
		
		popupWindow_more.setFocusable(true);
		popupWindow_more.setOutsideTouchable(true);
		popupWindow_more.setTouchable(true);
		// The background drawable lets outside touches dismiss the popup on Android versions that
		// honor setOutsideTouchable only when a background is set.
		popupWindow_more.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * Posts the material's resourceId as a one-element JSON array with its folderId. On success
	 * only hasChange and a toast change, and the screen stays open.
	 */
	private void deleteFile() {
		ArrayList<Integer> idList = new ArrayList<Integer>();
		idList.add(material.resourceId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", spu.getString("userId"));
		params.put("currentFolderId", material.folderId);
		params.put("resourceIds", VolleyUtil.convertListToJsonArray(idList, false));
		VolleyUtil.requestJSONObject(this, Request.Method.POST,
				HttpUrl.URL_MATERIAL_FILE_DELETE, params, new VolleyUtil.IData() {
					
					@Override
					public void success(JSONObject response) {
						hasChange = true;
						ToastUtil.showToast(FileDetailActivity.this, "删除成功");
					}
					
					@Override
					public void fail(String msg) {
						ToastUtil.showToast(FileDetailActivity.this, msg);
					}
				});
	}
	
	/**
	 * Flips the status: "1" is sent as "2", and anything else as "1". The id sent is folderRelId
	 * rather than resourceId, and the local material is left as it was.
	 */
	private void audit() {
		ArrayList<Integer> idList = new ArrayList<Integer>();
		idList.add(material.folderRelId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auditUserId", spu.getString("userId"));
		if ("1".equals(material.auditStatus)) {
			params.put("auditStatus", "2");
		} else {
			params.put("auditStatus", "1");
		}
		params.put("ids", VolleyUtil.convertListToJsonArray(idList, false));
		VolleyUtil.requestJSONObject(this, Request.Method.POST,
				HttpUrl.URL_MATERIAL_FILE_AUDIT, params, new VolleyUtil.IData() {
					
					@Override
					public void success(JSONObject response) {
						hasChange = true;
						ToastUtil.showToast(FileDetailActivity.this, operateName + "成功");
					}
					
					@Override
					public void fail(String msg) {
						ToastUtil.showToast(FileDetailActivity.this, msg);
					}
				});
	}
	
	@Override
	public void back(View v) {
		toBack();
	}
	
	/**
	 * The result code is always RESULT_CANCELED; the caller learns about edits only from the
	 * boolean "hasChange" extra.
	 */
	public void toBack() {
		Intent intent = new Intent();
		intent.putExtra("hasChange", hasChange);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through toBack so that the hasChange result is also set when the user
        // leaves with the hardware key.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	toBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
