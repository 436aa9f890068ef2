/*
 * An Android screen for scoring one evaluation. The user picks a date and a set of targets, and
 * fills in a score for each scoring category. Input arrives through the launching intent: an
 * EvaluatePo, a department list and a time window. The categories are flattened into the adapter's
 * list, and the adapter writes each typed score back through sycnContent. Candidate targets come
 * from data already in the EvaluatePo, or, in mode 4, from a server query for the selected class.
 * The user picks targets in EvaluateObjectActivity. Tapping the title-bar button validates the
 * input and posts one record per target and category pair.
 */
package com.altetro.rebirth.activity.evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.evaluate.adapter.EvaluateAddAdapter;
import com.altetro.rebirth.activity.evaluate.po.CatPo;
import com.altetro.rebirth.activity.evaluate.po.EvaluateDeptPo;
import com.altetro.rebirth.activity.evaluate.po.EvaluatePo;
import com.altetro.rebirth.activity.evaluate.po.EvaluatedUserPo;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.bean.Student;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.DateUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.CustomListView;
import com.altetro.rebirth.view.pickerview.TimePickerView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateAddActivity extends BaseActivity implements View.OnClickListener,
		EvaluateAddAdapter.OnOperateListener {
	/**
	 * Request codes that tell the two picker screens' results apart in onActivityResult.
	 */
	public static final int REQUEST_EVALUATE_OBJECT = 100;
	public static final int REQUEST_EVALUATE_CLASS = 101;
	private TextView tv_right;
	private RelativeLayout rl_date;
	private TextView tv_date;
	/**
	 * Chosen day as yyyyMMdd, parsed back into evalDate on submit; dayStr holds the same day as
	 * yyyy-MM-dd for display, and the two always change together.
	 */
	private String day;
	private RelativeLayout rl_range;
	private TextView tv_range;
	private CustomListView clv_evaluate;
	private EvaluatePo evaluatePo;
	private EvaluateAddAdapter mAdapter;
	private TimePickerView pickTime;
	private String dayStr;
	private EditText et_focus;
	private ListView lv_evaluate;
	private List<CatPo> catList;
	private RelativeLayout rl_class;
	private TextView tv_class;
	/**
	 * Candidate targets handed to the picker; buildList replaces this list, while queryStudentList
	 * empties and refills it in place.
	 */
	private List<EvaluatedUserPo> evaluateObjectList = new ArrayList<>();
	/**
	 * Targets chosen in the picker, passed back to it as the starting selection.
	 */
	private List<EvaluatedUserPo> selectedList = new ArrayList<>();
	private List<EvaluateDeptPo> deptList;
	private EvaluateDeptPo selectDept;
	private LoadingDialogUtil loadingDialogUtil;
	private long evalStartTime;
	private long evalEndTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_add);
		// selectDept must be set before initUI, which shows its name in mode 4, and before
		// queryStudentList, which reads its id.
		evaluatePo = (EvaluatePo) getIntent().getSerializableExtra("evaluatePo");
		deptList = (List<EvaluateDeptPo>) getIntent().getSerializableExtra("deptList");
		if (!Utils.listIsNullOrEmpty(deptList)) {
			// The first department is the default class.
			selectDept = deptList.get(0);
		}
		evalStartTime = getIntent().getLongExtra("evalStartTime", 0L);
		evalEndTime = getIntent().getLongExtra("evalEndTime", 0L);
		initUI();
		generateInitData();
		// In mode 4 the targets are students loaded asynchronously for selectDept; in other modes
		// they are built at once from the EvaluatePo.
		if(evaluatePo.evaluateByUser == 4){
			queryStudentList();
		} else {
			evaluateObjectList = buildList(evaluatePo);
		}
	}

	private void initUI() {
		loadingDialogUtil = new LoadingDialogUtil(this);
		tv_title.setText("考核统计");
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText("完成");
		tv_right.setOnClickListener(this);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		rl_date.setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		// Both date strings default to today.
		day = DateUtils.dateToString(new Date(), "yyyyMMdd");
		dayStr = DateUtils.dateToString(new Date(), "yyyy-MM-dd");
		tv_date.setText(dayStr);
		rl_class = (RelativeLayout) findViewById(R.id.rl_class);
		tv_class = (TextView) findViewById(R.id.tv_class);
		// The class row exists only for mode 4; other modes hide it and register no click handler.
		if(evaluatePo != null && evaluatePo.evaluateByUser == 4){
			rl_class.setVisibility(View.VISIBLE);
			tv_class.setText(selectDept.deptName);
			rl_class.setOnClickListener(this);
		} else {
			rl_class.setVisibility(View.GONE);
		}
		rl_range = (RelativeLayout) findViewById(R.id.rl_range);
		rl_range.setOnClickListener(this);
		tv_range = (TextView) findViewById(R.id.tv_range);
		clv_evaluate = (CustomListView) findViewById(R.id.clv_evaluate);
		pickTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		pickTime.setMaxTime(new Date());
		// 时间选择器 ，自定义时间
		int currentYear = Integer.valueOf(DateUtils
				.dateToString(new Date(), "yyyy"));
		// The picker covers last year and the current year, capped at today; for a current year Y
		// the range is Y-1 to Y.
		pickTime.setRange(currentYear - 1, currentYear);
		pickTime.setTime(new Date());
		pickTime.setCancelable(true);
		pickTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// A new date rebuilds the candidate list the same way onCreate does; selectedList
				// is left as it was.
				day = DateUtils.dateToString(date, "yyyyMMdd");
				dayStr = DateUtils.dateToString(date, "yyyy-MM-dd");
				tv_date.setText(dayStr);
				if(evaluatePo.evaluateByUser == 4){
					queryStudentList();
				} else {
					evaluateObjectList = buildList(evaluatePo);
				}
			}
		});
		et_focus = (EditText) findViewById(R.id.et_focus);
	}

	private void generateInitData() {
		if (evaluatePo != null) {
			if (evaluatePo.isEval == 1) {
				tv_right.setVisibility(View.VISIBLE);
			} else {
				tv_right.setVisibility(View.VISIBLE);
			}
			// The flattened list backs the adapter and is also the list whose evalScore values are
			// submitted, so positions in the adapter index into catList.
			catList = decorateList(evaluatePo.catList);
			clv_evaluate = (CustomListView) findViewById(R.id.clv_evaluate);
			mAdapter = new EvaluateAddAdapter(this, catList);
			mAdapter.setOnOperateListener(this);
			clv_evaluate.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_date:
			pickTime.show();
			break;
		case R.id.rl_range:
			// Both lists are sent so the picker can show the current selection.
			Intent iObejct = new Intent(this, EvaluateObjectActivity.class);
			iObejct.putExtra("evaluateObjectList",
					(Serializable) evaluateObjectList);
			iObejct.putExtra("evaluateByUser", evaluatePo.evaluateByUser);
			iObejct.putExtra("selectedList",
					(Serializable) selectedList);
			startActivityForResult(iObejct, REQUEST_EVALUATE_OBJECT);
			break;
		case R.id.tv_right:
			// Moves focus to et_focus before the input is checked.
			et_focus.requestFocus();
			if (!validateData()) {
				return;
			}
			addEvaluate();
			break;
		case R.id.rl_class:
			Intent iClass = new Intent(this, EvaluateRangeActivity.class);
			iClass.putExtra("deptList", (Serializable)deptList);
			iClass.putExtra("selectDept", selectDept);
			startActivityForResult(iClass, REQUEST_EVALUATE_CLASS);
			// Targets from the previous class no longer apply, so the selection is cleared as soon
			// as the class picker opens, even if the user then backs out.
			selectedList.clear();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no intent are ignored, and super is only called for results that
		// carry one.
		if(data != null){
			if (requestCode == REQUEST_EVALUATE_OBJECT) {
				selectedList = (List<EvaluatedUserPo>) data.getSerializableExtra("selectedList");
				tv_range.setText(convertListToText(selectedList));
			} else if(requestCode == REQUEST_EVALUATE_CLASS){
				// A class change empties the shown selection to match the cleared selectedList.
				tv_range.setText("");
				selectDept = (EvaluateDeptPo) data.getSerializableExtra("selectDept");
				if(selectDept != null){
					tv_class.setText(selectDept.deptName);
					queryStudentList();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Joins names with commas and drops the trailing comma; for example, names A and B build
	 * "A,B," and return "A,B".
	 */
	private String convertListToText(List<EvaluatedUserPo> selectedList2) {
		String str = "";
		if (Utils.listIsNullOrEmpty(selectedList2)) {
			return "";
		}
		for (EvaluatedUserPo evaluateObjectPo : selectedList2) {
			str += (evaluateObjectPo.userName + ",");
		}
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Flattens categories one level. A category with no sub-items is kept as its own parent with
	 * isShow true. Otherwise each sub-item is added with its parent's id and name, and only the
	 * first has isShow true. For example, X with sub-items a and b gives a (isShow true, parent X)
	 * and b (isShow false, parent X).
	 */
	private List<CatPo> decorateList(List<CatPo> originList) {
		List<CatPo> distList = new ArrayList<>();
		if (!Utils.listIsNullOrEmpty(originList)) {
			for (CatPo catPo : originList) {
				boolean isShow = true;
				if (Utils.listIsNullOrEmpty(catPo.list)) {
					catPo.isShow = true;
					catPo.parentId = catPo.catId;
					catPo.parentName = catPo.catName;
					distList.add(catPo);
					continue;
				}
				for (CatPo subPo : catPo.list) {
					subPo.isShow = isShow;
					subPo.parentName = catPo.catName;
					subPo.parentId = catPo.catId;
					distList.add(subPo);
					isShow = false;
				}
			}
		}
		return distList;
	}

	/**
	 * In modes 1 and 2 each department becomes a target whose userId is the department id. Mode 8
	 * copies teacherList. Any other mode yields an empty list.
	 */
	private List<EvaluatedUserPo> buildList(EvaluatePo evaluatePo) {
		List<EvaluatedUserPo> distList = new ArrayList<>();
		if (evaluatePo.evaluateByUser == 2 || evaluatePo.evaluateByUser == 1) {
			for (EvaluateDeptPo deptPo : evaluatePo.deptList) {
				EvaluatedUserPo evaluatedUserPo = new EvaluatedUserPo();
				evaluatedUserPo.userId = deptPo.deptId;
				evaluatedUserPo.userName = deptPo.deptName;
				evaluatedUserPo.allScore = deptPo.allScore;
				evaluatedUserPo.entryCatList = deptPo.entryCatList;
				distList.add(evaluatedUserPo);
			}
		} else if(evaluatePo.evaluateByUser == 8){
			distList.addAll(evaluatePo.teacherList);
		}
		return distList;
	}

	/**
	 * Same mapping as buildList for mode 4, also copying each department's student list; other
	 * modes yield an empty list.
	 */
	private List<EvaluatedUserPo> build2List(EvaluatePo evaluatePo) {
		List<EvaluatedUserPo> distList = new ArrayList<>();
		if (evaluatePo.evaluateByUser == 4) {
			for (EvaluateDeptPo deptPo : evaluatePo.deptList) {
				EvaluatedUserPo evaluatedUserPo = new EvaluatedUserPo();
				evaluatedUserPo.userId = deptPo.deptId;
				evaluatedUserPo.userName = deptPo.deptName;
				evaluatedUserPo.allScore = deptPo.allScore;
				evaluatedUserPo.entryCatList = deptPo.entryCatList;
				evaluatedUserPo.studentList = deptPo.studentList;
				distList.add(evaluatedUserPo);
			}
		}
		return distList;
	}

	/**
	 * Blocks submission when no target is selected or there are no scoring categories, showing a
	 * toast for each case.
	 */
	private boolean validateData() {
		if (Utils.listIsNullOrEmpty(selectedList)) {
			ToastUtil.showToast(this, "请选择被评价对象");
			return false;
		}

		if (Utils.listIsNullOrEmpty(catList)) {
			ToastUtil.showToast(this, "没有评分要素");
			return false;
		}
		return true;
	}

	/**
	 * Builds the cross product of targets and categories, so 3 targets with 4 categories post 12
	 * items. Every target gets the same per-category scores.
	 */
	private void addEvaluate() {
		List<CatPo> distList = new ArrayList<>();
		for (EvaluatedUserPo userPo : selectedList) {
			for (CatPo catPo : catList) {
				CatPo item = new CatPo();
				item.formId = catPo.formId;
				item.evalScore = catPo.evalScore;
				item.catId = catPo.catId;
				// Modes 4 and 8 send the target's classId as deptId and its id as evalByUserId;
				// modes 1 and 2 send the target id, which is a department id, as deptId.
				if(evaluatePo.evaluateByUser == 4 || evaluatePo.evaluateByUser == 8){
					item.deptId = userPo.classId;
					item.evalByUserId = userPo.userId;
				} else if (evaluatePo.evaluateByUser == 2 || evaluatePo.evaluateByUser == 1) {
					item.deptId = userPo.userId;
				}
				item.evalUserId = spu.getString("userId");
				// evalDate is the epoch milliseconds of the chosen day as DateUtils parses it from
				// the yyyyMMdd string.
				item.evalDate = DateUtils.stringToDate(day, "yyyyMMdd").getTime();
				distList.add(item);
			}
		}
		
		Map<String, Object> param = new HashMap<>();
		param.put("list", VolleyUtil.convertListToJsonArray(distList, true));
		// A dialog that cannot be cancelled stays up until either callback hides it, which stops
		// repeat taps from posting twice.
		loadingDialogUtil.showUnCancelDialog("");
		VolleyUtil.requestJSONObject(EvaluateAddActivity.this, Request.Method.POST, HttpUrl.URL_EVALUATE_ADD, param,
				new VolleyUtil.IData() {
					
					@Override
					public void success(JSONObject response) {
						loadingDialogUtil.hide();
						ToastUtil.showToast(EvaluateAddActivity.this, "评分成功");
						// RESULT_OK tells the launching screen that scores were saved before this
						// one closes.
						setResult(RESULT_OK);
						finish();
					}
					
					@Override
					public void fail(String msg) {
						loadingDialogUtil.hide();
						ToastUtil.showToast(EvaluateAddActivity.this, msg);
					}
				});
	}

	@Override
	public void sycnContent(int position, String content) {
		catList.get(position).evalScore = content;
	}
	
	/**
	 * Fetches the students of selectDept. On success the candidate list is emptied and refilled
	 * with one target per student, each tagged with the class id that addEvaluate later sends as
	 * deptId. On failure a toast is shown and the old list stays.
	 */
	private void queryStudentList() {
		Map<String, Object> params = new HashMap<>();
		params.put("classId", selectDept.deptId);
		VolleyUtil.requestJSONObject(this, Request.Method.GET, HttpUrl.URL_QUERY_STUDENT_BY_CLASSID, 
				params, new VolleyUtil.IData() {
					
					@Override
					public void success(JSONObject response) {
						evaluateObjectList.clear();
						// Gson needs a TypeToken to keep the generic element type when parsing the
						// array.
						Type type = new TypeToken<ArrayList<Student>>(){}.getType();
						List<Student> studentList = GsonUtil.toArrayListfromJson(
								VolleyUtil.getList(response), type);
						for (Student student : studentList) {
							EvaluatedUserPo evaluatedUserPo = new EvaluatedUserPo();
							evaluatedUserPo.userId = student.id;
							evaluatedUserPo.userName = student.name;
							evaluatedUserPo.userAvatar = student.avatarUrl;
							evaluatedUserPo.classId = selectDept.deptId;
							evaluateObjectList.add(evaluatedUserPo);
						}
					}
					
					@Override
					public void fail(String msg) {
						ToastUtil.showToast(EvaluateAddActivity.this, msg);
					}
				});
	}

}
