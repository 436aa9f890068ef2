/*
 * Shows a class QR code image loaded from the "qrcodeUrl" extra and closes at once when that extra
 * is null or empty.
 */
package com.altetro.rebirth.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.velroro.utils.ImageLoaderUtils;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.utils.Utils;

public class EmQrcodeActivity extends BaseActivity {

	private String qrcodeUrl;

	private ImageView iv_qrcode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qrcodeUrl = getIntent().getStringExtra("qrcodeUrl");
		if (Utils.isEmpty(qrcodeUrl)) {
			// Returns before setContentView, so this path never sets a layout or touches tv_title.
			finish();
		} else {
			setContentView(R.layout.em_activivty_qrcode);
			tv_title.setText("班级二维码");
			iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
			// R.drawable.default_image is the placeholder passed to the loader for the QR code
			// image.
			ImageLoaderUtils.displayImg(this, iv_qrcode, qrcodeUrl, null, R.drawable.default_image);
		}
	}
}
