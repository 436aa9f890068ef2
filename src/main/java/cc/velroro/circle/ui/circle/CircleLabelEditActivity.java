/*
 * Edits a circle's labels with two ColorTagView panels. The top panel holds the chosen labels; the
 * bottom one offers the system labels for the circle's type, with the chosen ones disabled, plus a
 * button for custom labels. Tapping a bottom label moves it up and disables it below; tapping a
 * top label removes it and re-enables it below. Sending accepts 1 to 5 labels and posts system and
 * custom tags through CircleRequestLauncher. On success the labels are stored in the cached
 * circle, and RESULT_OK is set when the check in onResult flags a difference from the originals.
 */
package cc.velroro.circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.network.CircleRequestLauncher.ResultCallback;
import cc.velroro.circle.network.CircleRequestType;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.ColorTagView;

import com.velroro.common.network.ResponseResult;
import com.velroro.utils.ui.ToastUtil;

import java.util.List;
import java.util.Map;

public class CircleLabelEditActivity extends BaseActivity implements
		OnClickListener, ResultCallback {
	ColorTagView tagView;
	ColorTagView selectedTagView;
	OnClickListener tagClickListener;
	private OnClickListener selectedTagClickListener;
	private AndroidConfiguration configuration;
	private List<CircleLabel> originalLabels;
	private String circleId;
	private CircleInfo circleInfo;
	private String circleType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_labels);
		
		findViewById(R.id.tv_send).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		tagView = (ColorTagView) findViewById(R.id.color_tagview);
		selectedTagView = (ColorTagView) findViewById(R.id.select_color_tagview);
		configuration = new AndroidConfiguration(this);
		circleId = getIntent().getStringExtra("extra_circleid");

		circleInfo = CircleDataManager.getCirclesByCircleId(this,
				LoginUserManager.getLoginedUserId(configuration), circleId);
		
		// System labels depend on the circle type, so the cached circle must be loaded first.
		circleType = circleInfo.getCircleType().getTypeId();
		systemLabels = CircleDataManager.getSystemCircleLabels(this,
				 circleType);
		originalLabels = circleInfo.getLabels();
		
		 tagView.setSystemLabels(systemLabels);
		tagView.setLabels(originalLabels);
		
		selectedTagView.setLabels(systemLabels);
		selectedTagView.disableLabels(originalLabels, false);
		selectedTagView.addCustomLabelButton(true, this);
		
		// A label added to the top panel gets this listener, so it can later be tapped to move
		// back down.
		tagClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagView.removeLabel((String) v.getTag());
				selectedTagView.setLabelEnabled((String) v.getTag(), true);
			}
		};

		selectedTagClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagView.addLabelView((String) v.getTag()).setOnClickListener(
						tagClickListener);
				selectedTagView.setLabelEnabled((String) v.getTag(), false);
			}
		};

		// Views created by setLabels above have no listener yet; these loops attach them once,
		// after both listeners exist.
		for (View view : tagView.getTagViews()) {
			view.setOnClickListener(tagClickListener);
		}
		for (View view : selectedTagView.getTagViews()) {
			view.setOnClickListener(selectedTagClickListener);
		}

	}

	private List<CircleLabel> systemLabels;
	/**
	 * Request id for the label edit; onResult checks it so other responses are ignored.
	 */
	private final int labelEditType=1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 with result code 20 carries a new custom label name; an empty name is
		// ignored.
		if(requestCode == 10 && resultCode == 20){//新增标签
			String labelName =data.getStringExtra("labelName");
			if(!TextUtils.isEmpty(labelName)){
				tagView.addLabelView(labelName).setOnClickListener(tagClickListener);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// More than five labels shows a failure dialog and zero shows the empty-value toast,
			// so only 1 to 5 labels are sent.
			if (tagView.getSelectedLabels().size() > 5) {
				new Lib_DialogUtil(this, (CCMainApplication) getApplication())
						.showMessageDialog(getString(R.string.circle_commit_label_fail));
			} else {
				if(tagView.getSelectedLabels().size()==0){
					ToastUtil.showShortToast(this,
							getResources().getString(R.string.circle_edit_empty),
							0);
					return;
				}
				// The selected labels are split into system_tag and custom_tag values; the other
				// two field arguments are passed as null.
				Map<String, String> params = tagView.getSelectedTagParams();
				CircleRequestLauncher
						.editCircleInfo(this, labelEditType, LoginUserManager.getLoginedUserId(configuration),
								circleInfo.getGroupId(), null ,
								params.get("system_tag"),
								params.get("custom_tag"), null, this);

			}
			break;
			
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResult(int eventId, CircleRequestType requestType,
			ResponseResult responseResult) {
		if (responseResult != null && responseResult.isSuccess()&&eventId==labelEditType&&requestType==CircleRequestType.CIRCLE_INFO_EDIT) {
			
			// 判断修改后的数据是否真的发生了变化，若有变化，则设置RESULT_OK
			boolean flag=true;//标识List<CircleLabel> originalLabels和List<CircleLabel> selectedLabels是否存在差异
			// 循环遍历原始列表和新修改列表及列表值，所有值完全一致则未变化
			List<CircleLabel> selectedLabels=tagView.getSelectedLabels();
			// With no original labels any saved label counts as a change.
			if(originalLabels==null){
				flag=true;
			}else{
				// Lists of different sizes leave flag true; lists of equal size start from false
				// and compare label names in the nested loops.
				if (originalLabels.size() == selectedLabels.size()) {
					flag=false;
					int length = 0;
					length = selectedLabels.size();
					int size = 0;
					size = originalLabels.size();
					for (int i = 0; i < length; i++) {
						for (int temp = 0; temp < size; temp++) {
							if (!(selectedLabels.get(i).getLabelName()
									.equals(originalLabels.get(temp)
											.getLabelName()))) {
								// Setting temp and i to their limits ends both loops at the first
								// pair of names that differ, leaving flag true.
								temp = size;
								flag=true;
								i = length;
							}
						}
					}
				}
			}
			List<CircleLabel> labels = tagView.getSelectedLabels();

			// Each label gets this circle's id before the cached circle is saved.
			for (CircleLabel label : labels) {
				label.setCircleId(circleId);
			}

			circleInfo.setLabels(labels);

			CircleDataManager.updateCircle(this,
					LoginUserManager.getLoginedUserId(configuration),
					circleInfo);
			
			if(flag){//班级标签被修改了
				this.setResult(RESULT_OK);
			}
			// The screen closes after any successful save, whether or not a result was set.
			finish();
		
		}
	}

}
