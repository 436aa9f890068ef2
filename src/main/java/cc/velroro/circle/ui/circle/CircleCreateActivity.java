/*
 * Runs a three-step wizard for creating a circle: pick a circle type from a grid, fill in name,
 * description, web address, labels and an optional portrait, then choose a place from a map-backed
 * position list. The int field step holds the current stage; onClick and onItemClick change it and
 * then call refreshStep, which builds that stage's layout on first use, hides the other two and
 * sets the title and the right-hand button. Types come from the CircleDataManager cache or, when
 * that is empty, from CircleOperationUtils, whose results arrive through onGetSystemCircleTypes;
 * positions arrive through the map callback onPositionGetFinish. Pressing the right-hand button on
 * the last stage copies the form into circleInfo and calls createCircle, and
 * onCreateCircleComplete then uploads the portrait and closes the screen.
 */
package cc.velroro.circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.velroro.circle.CCMainApplication;
import cc.velroro.circle.R;
import cc.velroro.circle.adapter.CirclePositionAdapter;
import cc.velroro.circle.adapter.CircleTypeAdapter;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.bo.CircleType;
import cc.velroro.circle.circle.CircleDataManager;
import cc.velroro.circle.circle.CircleOperationUtils;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.group.GroupOperator;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.ui.UserCircleActivity;
import cc.velroro.circle.ui.base.BaseFragmentActivity;
import cc.velroro.circle.util.Lib_DialogUtil;
import cc.velroro.circle.view.ColorTagView;
import cc.velroro.circle.xmpp.SelectPicActivity;

import com.baidu.mapapi.map.MapView;
import com.velroro.utils.ContextUtils;
import com.velroro.utils.ImageLoaderUtils;
import com.velroro.utils.map.BaiduMapSettings;
import com.velroro.utils.map.MapSetting;
import com.velroro.utils.map.Position;
import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建圈子界面
 */
public class CircleCreateActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        CircleOperationUtils.OnCreateCircleListener,
        CircleOperationUtils.OnSystemCircleTypesListener, MapSetting.OnMapListener {

    /** 创建圈子成功后是否跳转到我的圈子列表界面 */
    public static String extraSuccessToCircles = "extra_success_to_circles";

    private final String className = CircleCreateActivity.class.getName();
    /** 第一步 选择圈子类型 */
    private final int stepChooseType = 0;
    /** 第二步 填写基本资料 */
    private final int stepFillInfo = 1;
    /** 第三步 设置地区 */
    private final int stepLocation = 2;
    /** 当前的操作步骤 */
    private int step = stepChooseType;

    /**
     * Source of the stored location; onLocationChanged writes each new fix back into it.
     */
    private AppPreferences locationHelper;
    private double latitude;
    private double longitude;

    /**
     * Needed later for the logged-in user id passed to createCircle and for the GroupOperator that
     * uploads the portrait.
     */
    private AndroidConfiguration configuration;

    /** 所有Step的父布局借口 */
    private TextView titleView;
    /**
     * The shared next/finish button; its enabled state is the gate for leaving stage two
     * (updateSubmitState) and stage three (selectedPosition set).
     */
    private TextView rightView;
    /**
     * Both stubs are inflated at most once, guarded by typeLayout and infoLayout being null.
     */
    private ViewStub chooseTypeStub;
    private ViewStub fillInfoStub;

    // 第一步 选择圈子类型
    private View typeLayout;
    private ScrollView scrollView;
    private GridView typeGrid;
    private CircleTypeAdapter typeAdapter;
    private ProgressBar typeProgress;
    /**
     * Row order matches the grid, so onItemClick can index it with the clicked position; replaced
     * wholesale by onGetSystemCircleTypes.
     */
    private List<CircleType> circleTypes;
    /**
     * Null until the first grid tap; stage two is only reachable through that tap, since the
     * right-hand button is hidden on stage one, so refreshStep can read its icon there.
     */
    private CircleType selectedType;

    // 第二步 填写基本信息
    private View infoLayout;
    private EditText nameEdit;
    private EditText descEdit;
    private EditText webUrlEdit;
    private TextView nameLengthView;
    private TextView descLengthView;
    private ImageView headView;
    /**
     * Null until SelectPicActivity returns a file path (request code 5); while empty, the type
     * icon stands in as the head image.
     */
    private String portraitPath = null;
    /**
     * Holds the labels the user has picked; its selected labels are what updateSubmitState, the
     * five-label limit and circleInfo read.
     */
    ColorTagView labelTagView;
    TextView labelsTipView;
    /**
     * Holds the whole label pool for the chosen type, with already picked labels shown disabled.
     */
    ColorTagView selectedTagView;
    /**
     * Attached to each picked label; a tap removes it and re-enables the same tag in the pool.
     */
    View.OnClickListener tagClickListener;
    private List<CircleLabel> systemLabels;
    private List<CircleLabel> selectedLabels;
    /**
     * Attached to each pool label; a tap moves it into labelTagView and disables it in the pool.
     */
    private View.OnClickListener unselectedTagClickListener;

    // 第三步 设置地区
    private View locationLayout;
    private MapView mapView;
    private ListView positionListView;
    private CirclePositionAdapter positionAdapter;
    /**
     * Rows of the position list; onItemClick indexes it with the clicked row.
     */
    private List<Position> positions;
    private MapSetting mapSetting;// 百度地图设置项
    private ProgressBar positionProgress;
    /**
     * Null until a position row is clicked; the finish button stays disabled while it is null, so
     * the finish branch of onClick can dereference it.
     */
    private Position selectedPosition;

    /**
     * 操作工具
     */
    private CircleOperationUtils operationUtils;

    /**
     * A single instance filled in on finish; onActivityResult already sets its portrait URL as
     * soon as a picture is picked.
     */
    private CircleInfo circleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the stubs must be found before initTypeView inflates one,
        // operationUtils must exist before initTypeView may ask it for types, and the title and
        // button views must be found before refreshStep sets their text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create);
        configuration = new AndroidConfiguration(this);
        locationHelper = new AppPreferences(this);
        latitude = locationHelper.getLatitude();
        longitude = locationHelper.getLongitude();
        circleInfo = new CircleInfo();
        operationUtils = new CircleOperationUtils(this);
        chooseTypeStub = (ViewStub) findViewById(R.id.vs_choose_type);
        fillInfoStub = (ViewStub) findViewById(R.id.vs_fill_information);
        initTypeView();
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        findViewById(R.id.btn_back).setOnClickListener(this);
        rightView.setOnClickListener(this);
        refreshStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行，管理地图生命周期
        if (mapSetting != null) {
            mapSetting.mapResume();
        }
        // 使用该方式使得top处于scroll顶部
        if (scrollView != null) {
            // Posting defers the scroll until after layout, so it is not overridden when the grid
            // later measures itself.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在Activity执行onPause时执行，管理地图生命周期
        if (mapSetting != null) {
            mapSetting.mapPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在Activity执行onDestroy时执行，管理地图生命周期
        if (mapSetting != null) {
            mapSetting.mapDestory();
            // mapView is cleared only when a map was built.
            mapView = null;
        }
    }

    /**
     * Inflates stage one once; with an empty cache it leaves the progress bar showing and requests
     * types, passing this activity as the listener, otherwise it fills the grid at once.
     */
    private void initTypeView() {
        if (typeLayout == null) {
            typeLayout = chooseTypeStub.inflate();
            scrollView = (ScrollView) typeLayout.findViewById(R.id.sv);
            typeGrid = (GridView) typeLayout.findViewById(R.id.gv);
            typeGrid.setOnItemClickListener(this);
            typeProgress = (ProgressBar) typeLayout
                    .findViewById(R.id.pb_type_load);
            circleTypes = CircleDataManager
                    .getSystemCircleTypes(CircleCreateActivity.this);
            if (circleTypes.size() <= 0) {
                operationUtils.updateSystemCircleTypes(true,
                        CircleCreateActivity.this);
            } else {
                showTypeList();
            }
        }
        // Runs on every call, so returning to stage one starts at the top of the type grid.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Builds a new adapter each time because circleTypes may have been replaced by a new list.
     */
    private void showTypeList() {
        typeProgress.setVisibility(View.GONE);
        typeAdapter = new CircleTypeAdapter(this, circleTypes);
        typeGrid.setAdapter(typeAdapter);
    }

    /**
     * Safe to call repeatedly (refreshStep, grid taps and the portrait result all call it); only
     * the first call inflates and wires stage two, so onItemClick can rely on the label views
     * existing.
     */
    private void initInfoView() {
        if (infoLayout == null) {
            infoLayout = fillInfoStub.inflate();
            labelTagView = (ColorTagView) infoLayout
                    .findViewById(R.id.color_tagview);

            // Keeps the hint visible only while no labels are picked; it reads labelsTipView,
            // which is assigned further down, so it only works because the callback runs later.
            labelTagView
                    .setOnLabelChangeListener(new ColorTagView.LabelChangeListener() {
                        @Override
                        public void onLabelsChanged(boolean isChanged) {
                            if (isChanged) {
                                if (labelTagView.getLabelCount() > 0) {
                                    labelsTipView.setVisibility(View.INVISIBLE);
                                } else {
                                    labelsTipView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
            selectedTagView = (ColorTagView) infoLayout
                    .findViewById(R.id.select_color_tagview);
            headView = (ImageView) infoLayout.findViewById(R.id.iv_head);
            labelsTipView = (TextView) infoLayout
                    .findViewById(R.id.tv_labels_tip);
            headView.setOnClickListener(this);
            descEdit = ((EditText) infoLayout.findViewById(R.id.et_des));
            // The watchers reference descLengthView and nameLengthView, assigned below; they fire
            // only on later edits, by which time both are set.
            descEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 描述最多100个字符
                    int lastLength = 100 - s.toString().length();
                    if (lastLength >= 0) {
                        descLengthView.setText(lastLength + "");
                    } else {
                        descLengthView.setText("0");
                    }
                    // Each edit re-evaluates whether the next button may be enabled.
                    updateSubmitState();
                }
            });
            nameEdit = ((EditText) infoLayout.findViewById(R.id.et_name));
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 名称最多24个字符
                    int lastLength = 24
                            - s.toString().length();
                    if (lastLength >= 0) {
                        nameLengthView.setText(lastLength + "");
                    } else {
                        nameLengthView.setText("0");
                    }
                    updateSubmitState();
                }
            });
            descLengthView = (TextView) infoLayout
                    .findViewById(R.id.tv_des_length);
            nameLengthView = (TextView) infoLayout
                    .findViewById(R.id.tv_name_length);
            webUrlEdit = ((EditText) infoLayout.findViewById(R.id.et_webUrl));
        }
    }

    /**
     * Applies the current step: shows exactly one of the three layouts, hides any others that
     * exist, and sets the title, the button text and the button state for that stage.
     */
    private void refreshStep() {
        if (step == stepChooseType) {
            initTypeView();
            titleView.setText(getString(R.string.circle_create_choose_type));
            rightView.setText(getString(R.string.next_step));
            // On stage one the button is hidden; moving on happens only by tapping a type.
            rightView.setVisibility(View.GONE);

            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }

            if (locationLayout != null) {
                locationLayout.setVisibility(View.GONE);
            }

            typeLayout.setVisibility(View.VISIBLE);
        } else if (step == stepFillInfo) {
            initInfoView();
            titleView
                    .setText(getString(R.string.circle_create_fill_information));
            rightView.setText(getString(R.string.next_step));

            if (typeLayout != null) {
                typeLayout.setVisibility(View.GONE);
            }

            if (locationLayout != null) {
                locationLayout.setVisibility(View.GONE);
            }

            infoLayout.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            // Recomputed on entry because the enabled state may have been left over from stage
            // three.
            updateSubmitState();
            // A picked portrait is not overwritten by the type icon when coming back to this
            // stage.
            if (TextUtils.isEmpty(portraitPath)) {
                ImageLoaderUtils.displayRoundImage(this,
                        selectedType.getTypeIcon(), headView);
            }
        } else if (step == stepLocation) {
            // Stage three has no stub; its layout is looked up directly, and the map is created
            // and started once, then asked for the current location, whose nearby positions come
            // back through onPositionGetFinish.
            ContextUtils.hidesoftInput(this);
            if (locationLayout == null) {
                locationLayout = findViewById(R.id.layout_select_location);
                locationLayout.setVisibility(View.VISIBLE);
                mapView = (MapView) locationLayout
                        .findViewById(R.id.baidu_mapview);
                positionProgress = (ProgressBar) locationLayout
                        .findViewById(R.id.pb_position_load);
                positionListView = (ListView) locationLayout
                        .findViewById(R.id.lv);
                positionListView.setOnItemClickListener(this);
                // The list stays hidden until positions arrive.
                positionListView.setVisibility(View.INVISIBLE);
                mapSetting = new BaiduMapSettings(this, mapView);
                mapView.setVisibility(View.VISIBLE);
                mapSetting.initSetting();
                mapSetting.setListener(this);
                mapSetting.mapResume();
                // 重新获取经纬度
                mapSetting.openGetCurrentLocation();
            }

            titleView.setText(getString(R.string.circle_create_choose_pos));
            rightView.setText(getString(R.string.finish));
            // 当没有获取到地址信息时，不能跳转
            if (selectedPosition != null) {
                rightView.setEnabled(true);
            } else {
                rightView.setEnabled(false);
            }
            if (infoLayout != null) {
                infoLayout.setVisibility(View.GONE);
            }

            if (typeLayout != null) {
                typeLayout.setVisibility(View.GONE);
            }
            locationLayout.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the next button only when the trimmed description and name are both non-empty and at
     * least one label is picked; for example a name of only spaces keeps it disabled.
     */
    public final void updateSubmitState() {
        boolean flag = true;
        if (TextUtils.isEmpty(descEdit.getText().toString().trim())) {
            flag = false;
        } else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            flag = false;
        } else if (labelTagView.getSelectedLabels().size() <= 0) {
            flag = false;
        }
        if (flag) {
            rightView.setEnabled(true);
        } else {
            rightView.setEnabled(false);
        }
    }

    /**
     * A null or empty result is ignored, keeping any previous list and adapter.
     */
    public final void showPositions(List<Position> positions) {
        if (positions != null && positions.size() > 0) {
            this.positions = positions;
            positionAdapter = new CirclePositionAdapter(this, this.positions);
            positionListView.setAdapter(positionAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // The right-hand button advances or finishes depending on step, and refreshStep is called
        // afterwards in every case.
        switch (view.getId()) {
        case R.id.tv_right: {
            if (step == stepChooseType) {
                step = stepFillInfo;
            } else if (step == stepFillInfo) {
                // More than five picked labels, for example six, shows a dialog and keeps the user
                // on stage two.
                if (labelTagView.getSelectedLabels().size() > 5) {
                    new Lib_DialogUtil(CircleCreateActivity.this,
                            (CCMainApplication) getApplication())
                            .showMessageDialog(getString(R.string.circle_commit_label_fail));
                } else {
                    step = stepLocation;
                }
            } else if (step == stepLocation) {
                // On finish the step is not changed; the form is copied into circleInfo and
                // creation is requested, with the outcome handled in onCreateCircleComplete.
                circleInfo.setWebUrl(webUrlEdit.getText().toString());
                circleInfo.setCircleType(selectedType);
                circleInfo.setName(nameEdit.getText().toString());
                circleInfo.setDescription(descEdit.getText().toString());
                List<CircleLabel> labels = labelTagView.getSelectedLabels();
                circleInfo.setLabels(labels);
                circleInfo.setLocationName(selectedPosition.getName());
                circleInfo.setLatitude(selectedPosition.getmLatitude());
                circleInfo.setLongitude(selectedPosition.getmLongitude());
                // Without a picked portrait, the circle is created with no portrait fields set.
                if (!TextUtils.isEmpty(portraitPath)) {
                    circleInfo.setPortraitThumbnailUrl(portraitPath);
                    circleInfo.setPortraitUrl(portraitPath);
                }
                operationUtils.createCircle(CircleCreateActivity.this,
                        LoginUserManager
                                .getLoginedUserId(configuration),
                        circleInfo, CircleCreateActivity.this);
            }
            refreshStep();
            break;
        }
        case R.id.btn_back: {
            if (step == stepChooseType) {
                finish();
            } else {
                if (step == stepFillInfo) {
                    step = stepChooseType;
                    // Leaving stage two closes the keyboard that may be open over the name field.
                    ContextUtils.hidesoftInput(CircleCreateActivity.this,
                            nameEdit);
                } else if (step == stepLocation) {
                    step = stepFillInfo;
                }
                refreshStep();
            }
            break;
        }
        case R.id.iv_head: {
            Intent intent = new Intent(this, SelectPicActivity.class);
            intent.putExtra("SET_PORTRAIT", "SET_PORTRAIT");
            // Request code 5 is the one onActivityResult treats as the portrait result.
            startActivityForResult(intent, 5);
            break;
        }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // One handler serves both lists, told apart by the view id: the type grid and the position
        // list.
        if (parent.getId() == R.id.gv) {
            initInfoView();
            // Tapping the same type again (matched by name) keeps the labels already picked; a
            // different type, or the first tap, rebuilds both label views from that type's system
            // labels and drops earlier picks.
            if (selectedType == null
                    || !selectedType.getTypeName().equals(
                            circleTypes.get(position).getTypeName())) {
                selectedType = circleTypes.get(position);
                // 刷新所有的标签
                String typeId = selectedType.getTypeId();
                tagClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label is identified by the view's String tag, which is also the key
                        // used to re-enable it in the pool.
                        labelTagView.removeLabel((String) v.getTag());
                        selectedTagView.setLabelEnabled((String) v.getTag(),
                                true);
                        updateSubmitState();
                        if (labelTagView.getChildCount() == 0) {
                            labelsTipView.setVisibility(View.VISIBLE); // 显示文本
                        }
                    }
                };
                unselectedTagClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        labelTagView
                                .addLabelView((String) v.getTag())
                                .setOnClickListener(tagClickListener);
                        selectedTagView.setLabelEnabled((String) v.getTag(),
                                false);
                        updateSubmitState();
                    }
                };
                // A fresh empty list, so the new type starts with no picked labels and no disabled
                // pool entries.
                selectedLabels = new ArrayList<CircleLabel>();
                systemLabels = CircleDataManager.getSystemCircleLabels(
                        CircleCreateActivity.this, typeId);
                labelTagView.setSystemLabels(systemLabels);
                labelTagView.setLabels(selectedLabels);
                selectedTagView.setLabels(systemLabels);
                selectedTagView.disableLabels(selectedLabels, false);
                // Adds a button for a custom label; its result comes back through onActivityResult
                // with request code 10 and result code 20.
                selectedTagView.addCustomLabelButton(true,
                        CircleCreateActivity.this);
                // setLabels creates the tag views, so the click listeners are attached afterwards,
                // one pass per view.
                for (TextView labelView : labelTagView.getTagViews()) {
                    labelView.setOnClickListener(tagClickListener);
                }
                for (TextView labelView : selectedTagView.getTagViews()) {
                    labelView.setOnClickListener(unselectedTagClickListener);
                }
            } else {
                selectedType = circleTypes.get(position);
            }
            // Picking a type always moves straight on to stage two.
            step = stepFillInfo;
            refreshStep();
        } else if (parent.getId() == R.id.lv) {
            // Marks the row in the adapter, stores the matching Position and enables finish.
            positionAdapter.setSelectedIndex(position);
            positionAdapter.notifyDataSetChanged();
            selectedPosition = positions.get(position);
            rightView.setEnabled(true);
        }
    }

    @Override
    public void onCreateCircleComplete(CircleInfo info, boolean createState) {
        // Failure, or success without info, only shows a toast and stays on stage three so the
        // user can press finish again.
        if (createState && info != null) {
            if (!TextUtils.isEmpty(portraitPath)) {
                // The portrait is uploaded separately, after creation, using the group id of the
                // returned info.
                GroupOperator groupOperator = new GroupOperator(
                        this.getApplicationContext(), null, configuration);
                groupOperator.uploadGroupIcon(info.getGroupId(), portraitPath,
                        false, true);
            }
            // When the extra is missing the default is true, so the user's circle list is opened.
            boolean isSendToUserCircles = getIntent().getBooleanExtra(
                    extraSuccessToCircles, true);
            if (isSendToUserCircles) {
                startActivity(new Intent(this, UserCircleActivity.class));
            }
            finish();
        } else {
            ToastUtil.showShortToast(this, getResources().getString(R.string.circle_create_fail), 0);
        }

    }

    @Override
    public void onGetSystemCircleTypes(List<CircleType> circleTypes) {
        // A null result becomes an empty list, so the grid gets an adapter and the progress bar is
        // hidden even when nothing was loaded.
        if (circleTypes == null) {
            circleTypes = new ArrayList<CircleType>();
        }
        this.circleTypes = circleTypes;
        showTypeList();
    }

    @Override
    public void onLocationChanged(double latitude, double longitude,
            String errorMsg) {
        // Only the stored preferences are updated; the latitude and longitude fields read in
        // onCreate keep their values.
        locationHelper.saveLocation(latitude, longitude);
    }

    @Override
    public void onPositionGetFinish(final List<Position> positions, int errCode) {
        // Posted to the list view so the views are touched on the UI thread.
        positionListView.post(new Runnable() {
            @Override
            public void run() {
                positionProgress.setVisibility(View.GONE);
                if (positions != null && positions.size() > 0) {
                    positionListView.setVisibility(View.VISIBLE);
                    showPositions(positions);
                    // Auto-selects the first row: performItemClick goes through onItemClick with
                    // the list as parent, which sets selectedPosition to positions.get(0) and
                    // enables finish.
                    positionListView.performItemClick(positionListView, 0, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            android.content.Intent data) {
        // 新建标签的回调
        if (requestCode == 10
                && resultCode == 20) {
            // A picked custom label is added with the removal listener and the submit state is
            // rechecked; an empty name, or a stage two never built, is ignored.
            String labelName = data.getStringExtra("labelName");
            if (!TextUtils.isEmpty(labelName) && labelTagView != null) {
                // 添加标签到TagView列表
                TextView labelView = labelTagView.addLabelView(labelName);
                labelView.setOnClickListener(tagClickListener);
                updateSubmitState();
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            portraitPath = data
                    .getStringExtra("PORTRAIT_FILE_PATH");
            // Ensures headView exists before the picked portrait is shown in it.
            initInfoView();
            ImageLoaderUtils.displayCircleAvatar(this, headView, portraitPath, R.drawable.bj_circle_small, R.drawable.icon_circle_defalut);
            // The portrait URL is stored at once; on finish both portrait fields are set again
            // from portraitPath.
            circleInfo.setPortraitUrl(portraitPath);
        }
    }
}
