/*
 * Shows a homework document, given by the intent extra "url", in a PDF viewer. On create it builds
 * a cache file path; if that file exists it loads at once, otherwise it downloads to that path and
 * loads on success. Page changes update the stored page and the title.
 */
package com.altetro.rebirth.activity.homework;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.altetro.rebirth.R;
import com.altetro.rebirth.plugin.download.DownloadFile;
import com.altetro.rebirth.plugin.download.DownloadFileUrlConnectionImpl;
import com.altetro.rebirth.utils.FileUtils;
import com.altetro.rebirth.utils.ToastUtil;

import java.io.File;

/**
 * 作业doc文件阅读页面
 *
 */
public class DocDetailActivity extends Activity implements
		OnPageChangeListener, DownloadFile.Listener {

	private PDFView pdfView;
	private int pageNumber;
	private String fileName;
	private File cacheFile;
	private String url;
	private ImageView iv_back;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_work_doc);
		// url must be read before initUI, which uses it for the file name and the cache path.
		url = getIntent().getStringExtra("url");

		initUI();
	}

	/**
	* @Title: initUI
	* @Description: 初始化UI
	 **/
	private void initUI() {
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DocDetailActivity.this.finish();

			}
		});

		pdfView = (PDFView) findViewById(R.id.pdfView);

		fileName = FileUtils.extractFileNameFromURL(url);

		// Cache path keyed by the URL's hash and the file name from the URL, so two URLs with the
		// same name keep separate files.
		cacheFile = new File(getCacheDir(),
				Integer.toHexString(String.valueOf(url).hashCode()) + "_" + fileName);
		File file = cacheFile;
		if (file.exists())
			display(fileName, true);
		else {
			// The Handler is created on the UI thread during onCreate, so it is bound to the main
			// looper.
			DownloadFile downloadFile = new DownloadFileUrlConnectionImpl(this,
					new Handler(), this);

			downloadFile.download(url, file.getAbsolutePath());
		}

	}

	/**
	 * 作业文件显示
	 * @param assetFileName
	 * @param jumpToFirstPage
	 */
	private void display(String assetFileName, boolean jumpToFirstPage) {
		// Both callers pass true, so every load starts on page 1.
		if (jumpToFirstPage)
			pageNumber = 1;

		pdfView.fromFile(cacheFile)
				.defaultPage(pageNumber).onPageChange(this).showMinimap(false)
				.load();

		// The title shows only the file name until onPageChanged replaces it with the page
		// position.
		setTitle(assetFileName);
	}

	/**
	 * 文件下载完成
	 */
	@Override
	public void onSuccess(String url, String destinationPath) {
		// Shows cacheFile, not destinationPath, which points to the same file.
		display(fileName, true);
	}

	/**
	 * 文件下载失败
	 */
	@Override
	public void onFailure(Exception e) {
		// On failure only a toast is shown, and the viewer stays empty.
		ToastUtil.showToast(this, R.string.request_no_net);

	}

	/**
	 * 进度
	 */
	@Override
	public void onProgressUpdate(int progress, int total) {

	}

	/**
	 * 显示页面变化
	 * 
	 */
	@Override
	public void onPageChanged(int page, int pageCount) {
		pageNumber = page;
		// For a.pdf on page 3 of 10, the title reads "a.pdf 3 / 10".
		setTitle(String.format("%s %s / %s", fileName, page, pageCount));
	}
}
