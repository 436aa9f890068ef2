/*
 * A tab fragment that receives click and HTTP JSON result callbacks but takes no action in either.
 */
package cc.velroro.circle.ui.tab;

import android.view.View;

import cc.velroro.circle.ui.base.BaseFragment;

import com.velroro.common.network.ResponseResult;
import com.velroro.common.network.JsonResultCallback;

/**
 * 更多
 */
public class MoreTabFragment extends BaseFragment implements View.OnClickListener, JsonResultCallback {

	@Override
	public void onHttpJsonResultResponsed(ResponseResult result) {

	}

	@Override
	public void onClick(View view) {
	}

}
