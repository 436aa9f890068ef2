/*
 * Lets the user search circles three ways: by typed text, by tapping a recommended label, or by
 * picking a system circle type in the grid. onCreate first shows the labels and types cached by
 * CircleDataManager, then asks CircleOperationUtils for fresh ones, and the callbacks rebind the
 * views. Each search path records its selection and calls doSearch, which needs a logged-in user
 * and sends a type id or a label id, or -1 for neither, together with the text and the stored
 * coordinates. onSearchComplete either resets the selections and shows a toast, or opens
 * CirclesListActivity with the found circles.
 */
package cc.velroro.circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CircleTypeAdapter;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.bo.CircleType;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.base.BaseActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.ColorTagView;

import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchActivity extends BaseActivity implements
		TextWatcher, OnClickListener, OnFocusChangeListener,
		OnItemClickListener, CircleOperationUtils.OnSearchCirclesListener,
		CircleOperationUtils.OnSystemCircleTypesListener,
		CircleOperationUtils.OnRecommendCircleLabelsListener {
	private Button backButton, eraseButton;
	private EditText searchInput;
	private LinearLayout circleTypesLayout;
	private GridView gridView;
	private TextView searchLabelView, operationView;
	private ColorTagView colorTagView;
	private OnClickListener labelClickListener;
	private double latitude, longitude;

	private List<CircleType> circleTypes;
	private Configuration configuration;
	private CircleTypeAdapter adapter;
	private CircleOperationUtils circleOperationUtils;
	/**
	 * Mode codes passed to doSearch and kept in searchMode, so onSearchComplete can tell which
	 * selection produced the result; the default mode is modeType.
	 */
	private final int modeText = 1, modeType = 2, modeLabel = 0;
	private int searchMode = modeType;
	/**
	 * Ids are kept as strings and turned into ints with Integer.parseInt in doSearch, where "-1"
	 * becomes -1 for no selection; searchText follows the input through afterTextChanged.
	 */
	private String searchText = "", selectedTypeId = "-1";
	String selectedLabelId = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search);
		configuration = new AndroidConfiguration(this);
		circleOperationUtils = new CircleOperationUtils(this);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.et_search);
		searchInput.setOnFocusChangeListener(this);
		searchInput.addTextChangedListener(this);
		eraseButton = (Button) findViewById(R.id.bt_erase);
		eraseButton.setOnClickListener(this);

		operationView = (TextView) findViewById(R.id.tv_operation);
		operationView.setOnClickListener(this);

		circleTypesLayout = (LinearLayout) findViewById(R.id.ll_circle_types);

		colorTagView = (ColorTagView) findViewById(R.id.color_tagview);
		// One listener serves every tag view. It finds the label whose name equals the tapped
		// view's tag and takes that label's id. If no name matches, selectedLabelId keeps its
		// previous value (initially "-1") and the label search still runs.
		labelClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CircleLabel labelName : recommendLabels) {
					if (labelName.getLabelName().equals(v.getTag())) {
						selectedLabelId = labelName.getLabelId();
						break;
					}
				}
				doSearch(modeLabel);
			}
		};

		gridView = (GridView) findViewById(R.id.gv);
		gridView.setOnItemClickListener(this);

		searchLabelView = (TextView) findViewById(R.id.tv_search_label);

		/************************** 获取推荐标签 **************************/
		String userId = "";
		if (LoginUserManager.isLogined(configuration)) {
			userId = LoginUserManager.getLoginedUserId(configuration);
		}
		// Cached labels and types are shown at once; the update calls below may replace them
		// through onGetRecommendCircleLabels and onGetSystemCircleTypes.
		ArrayList<CircleLabel> rLabels = CircleDataManager
				.getRecommendCircleLabels(this);
		if (rLabels != null) {
			recommendLabels = rLabels;
			bindRecommendLabels();
		}
		/************************** 获取系统分类 **************************/
		List<CircleType> types = CircleDataManager.getSystemCircleTypes(this);
		if (types != null) {
			circleTypes = types;
			bindCircleTypeAdapter();
		}

		// Coordinates are read once here and reused by every later doSearch while this screen
		// lives.
		AppPreferences appPreferences = new AppPreferences(this);
		latitude = appPreferences.getLatitude();
		longitude = appPreferences.getLongitude();
		circleOperationUtils.updateRecommendCircleLabel(userId,
				latitude, longitude,
				this);
		circleOperationUtils.updateSystemCircleTypes(true, this);
	}

	/**
	 * A new adapter is built on each call, so a refreshed circleTypes list replaces the grid
	 * contents; a null list leaves the current adapter in place.
	 */
	private void bindCircleTypeAdapter() {
		if (circleTypes != null) {
			adapter = new CircleTypeAdapter(this, circleTypes);
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * Click listeners are attached after setLabels because the tag views come from
	 * colorTagView.getTagViews(); a new label list therefore needs this whole method to run again.
	 */
	private void bindRecommendLabels() {
		if (recommendLabels != null) {
			colorTagView.setLabelHeight(50);
			colorTagView.setLabelTextSize(15);
			colorTagView.setLabelPadding(20, 0, 20, 0);
			colorTagView.setLabels(recommendLabels);
			for (TextView tv : colorTagView.getTagViews()) {
				tv.setOnClickListener(labelClickListener);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_erase:
			searchInput.setText("");
			break;
		case R.id.btn_back:
			finish();
			break;
		// The operation view reads cancel when the input is empty and search otherwise (see
		// afterTextChanged). With empty input it only moves focus to the types layout, which
		// through onFocusChange hides the label pane again.
		case R.id.tv_operation:
			if (TextUtils.isEmpty(searchInput.getText().toString()) == true) {
				searchInput.clearFocus();
				circleTypesLayout.requestFocus();
			} else {
				doSearch(modeText);
			}
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s.toString())) {
			eraseButton.setVisibility(View.INVISIBLE);
			operationView.setText(getString(R.string.cancel));
		} else {
			eraseButton.setVisibility(View.VISIBLE);
			operationView.setText(getString(R.string.search_space));
		}
		searchText = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While the input has focus, the recommended labels replace the type grid; losing focus
		// brings the grid back only if the input is empty, so typed text keeps the label pane
		// visible.
		if (hasFocus == true) {
			operationView.setVisibility(View.VISIBLE);
			searchLabelView.setVisibility(View.VISIBLE);
			colorTagView.setVisibility(View.VISIBLE);
			circleTypesLayout.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(searchInput.getText().toString()) == true) {
				operationView.setVisibility(View.GONE);
				searchLabelView.setVisibility(View.GONE);
				colorTagView.setVisibility(View.GONE);
				circleTypesLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	List<CircleLabel> recommendLabels;

	@Override
	public final void onGetRecommendCircleLabels(List<CircleLabel> labels) {
		if (labels != null) {
			recommendLabels = labels;
			bindRecommendLabels();
		}
	}

	@Override
	public final void onGetSystemCircleTypes(List<CircleType> types) {
		if (types != null) {
			circleTypes = types;
			bindCircleTypeAdapter();
		}

	}

	/**
	 * Example: tapping a grid item whose type id is "3" sends typeId 3 and labelId -1, while a
	 * text search sends -1 for both and relies on searchText. A non-numeric id would throw
	 * NumberFormatException here. When nobody is logged in, a login dialog is shown and no request
	 * goes out, but searchMode is still updated.
	 */
	private void doSearch(int mode) {
		this.searchMode = mode;
		if (LoginUserManager.isLogined(configuration)) {
			int typeId = -1, labelId = -1;
			if (mode == modeLabel) {
				typeId = -1;
				labelId = Integer.parseInt(selectedLabelId);
			} else if (mode == modeType) {
				typeId = Integer.parseInt(selectedTypeId);
				labelId = -1;
			} else {
				typeId = -1;
				labelId = -1;
			}
			circleOperationUtils.searchCircles(this,
					LoginUserManager.getLoginedUserId(configuration), typeId,
					labelId, searchText, longitude, latitude, this);
		} else {
			new Lib_DialogUtil(this, ((CCMainApplication) getApplication()))
					.showLoginDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes circleTypes, the same list the current adapter was built from.
		selectedTypeId = circleTypes.get(position).getTypeId();
		doSearch(modeType);
	}

	@Override
	public final void onSearchComplete(List<CircleInfo> searchedCircles) {
		// Failure and an empty result both clear the selections and set searchText back to the
		// input before showing the toast.
		if (searchedCircles == null) {
			// Failure and an empty result both reset the selections to "-1" and take searchText
			// from the current input before the toast.
			selectedTypeId = "-1";
			selectedLabelId = "-1";
			searchText = searchInput.getText().toString();
			ToastUtil.showShortToast(
					this,
					getResources().getString(R.string.circle_search_fail)
							.toString(), 0);
		} else if (searchedCircles.size() == 0) {
			selectedTypeId = "-1";
			selectedLabelId = "-1";
			searchText = searchInput.getText().toString();
			ToastUtil.showShortToast(
					this,
					getResources().getString(R.string.circle_search_no)
							.toString(), 0);
		} else {
			// The loops look up the selected label or type, with no break, so the last match wins;
			// the title actually passed on is the search_result string set just below.
			String title = "";
			if (searchMode == modeLabel) {
				for (CircleLabel label : recommendLabels) {
					if (label.getLabelId().equals(selectedLabelId)) {
						title = label.getLabelName();
					}
				}
			} else if (searchMode == modeType) {
				for (CircleType type : circleTypes) {
					if (type.getTypeId().equals(selectedTypeId)) {
						title = type.getTypeName();
					}
				}
			} else if (searchMode == modeText) {
				title = searchText;
			}
			title = getString(R.string.search_result);
			Intent intent = new Intent(CircleSearchActivity.this,
					CirclesListActivity.class);
			intent.putExtra("title", title);
			// The cast needs the list from searchCircles to be an ArrayList, or it throws
			// ClassCastException.
			intent.putParcelableArrayListExtra("circles",
					(ArrayList<CircleInfo>) searchedCircles);
			startActivity(intent);
		}
	}
}
