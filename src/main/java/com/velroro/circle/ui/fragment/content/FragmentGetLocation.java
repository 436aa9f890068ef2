/*
 * Shows a location screen in one of two modes, chosen by the PAGE_TYPE argument. In mode 1 it
 * centres a map on the latitude and longitude passed in and hides the place list. Any other mode
 * starts a current-location lookup and fills a list of nearby places. Results arrive through
 * onPositionGetFinish or complete, which post them to PositionHandler; the handler appends them to
 * nearPositions, refreshes the adapter and hides the progress bar. Picking a row writes the place
 * into the top-title bundle, while the textView1 button writes nulls; either way the title and
 * publish fragments are refreshed and the screen goes back.
 */
package com.velroro.circle.ui.fragment.content;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cc.velroro.circle.util.location.CloudCallPositionServiceUtils;

import com.baidu.mapapi.map.MapView;
import com.velroro.circle.R;
import com.velroro.circle.ui.adapter.PositionAdapter;
import com.velroro.circle.ui.base.BaseFragment;
import com.velroro.circle.ui.fragment.FragmentFactory;
import com.velroro.circle.ui.view.child.DialogSearchLocation;
import com.velroro.utils.map.BaiduLocationUtil;
import com.velroro.utils.map.BaiduMapSettings;
import com.velroro.utils.map.GetNearByPositionListener;
import com.velroro.utils.map.MapSetting;
import com.velroro.utils.map.Position;
import com.velroro.utils.ui.ToastUtil;
import com.velroro.utils.ui.UICommonUtil;
import com.velroro.utils.ui.view.QLXListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 获取地理位置
 * 实现百度地图，和 附近位置获取
 */
@SuppressLint({"NewApi","ClickableViewAccessibility","HandlerLeak"})
public class FragmentGetLocation extends BaseFragment implements AdapterView.OnItemClickListener,MapSetting.OnMapListener,QLXListView.IXListViewListener,GetNearByPositionListener{
    public final static String EXTRA="position";
    public static final int LOCATION_GET_SUCCESSS = 12;  //位置  获取成功
    public static final int LOCATION_GET_FAIL = 0;  //位置  获取 失败

    // Holds the row the user picked; onCreateView replaces it with an empty Position before any
    // click can arrive.
    private Position position=null;
    // Read only in mode 1, where they come from the arguments as floats; they stay 0 if the keys
    // are absent.
    private float latitude;
    private float longitude;
    private PositionAdapter adpater;
    private ProgressBar pb;
    private QLXListView lv;
    // The adapter is built on this same list in initView, so appending to it and notifying the
    // adapter is what updates the rows.
    private List<Position> nearPositions=null;

    private View view;
    private PositionHandler handler;
    // Set only by onPositionGetFinish, so results delivered through complete do not count here;
    // the 12-second check treats null or empty as no answer.
    private List<Position> resultPositions=null;
    private BaiduLocationUtil baiduLocationUtil;
    public static final String LOCATION_LATITUDE = "LOCATION_LATITUDE";
    public static final String LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
    public static final String LOCATION_NAME = "LOCATION_NAME";

    public static final String PAGE_TYPE = "PAGE_TYPE";   //显示页面类型 （有      定位 或 地址选择）
    private int pagetype=0 ;         //0  为定位 类型
    private MapView baiduMapView;
    private BaiduMapSettings mapSetting;
    // First location fix, used to centre the search dialog; 0 means not yet known.
    private double currentLatitude;
    private double currentLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baiduLocationUtil = new BaiduLocationUtil();
        // Created here, before onCreateView runs, because initView hands this list to the adapter.
        nearPositions=new ArrayList<Position>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            if(bundle.containsKey(PAGE_TYPE))
                pagetype = bundle.getInt(PAGE_TYPE);
            if(bundle.containsKey(LOCATION_LATITUDE))
                latitude = bundle.getFloat(FragmentGetLocation.LOCATION_LATITUDE);
            if(bundle.containsKey(LOCATION_LONGITUDE))
                longitude = bundle.getFloat(FragmentGetLocation.LOCATION_LONGITUDE);
        }
        Map<String,Object> dateMap = new HashMap<String,Object>();

        if(pagetype == 1)
            dateMap.put("KEY_GETLOCATION_TITLE" , getActivity().getString(R.string.location_title));
        else
            dateMap.put("KEY_GETLOCATION_TITLE" , systemBaseFrag.getString(R.string.location_tx) );
        // The title fragment reads its text from this bundle, so the bundle must be set before
        // refreshFrag redraws it.
        systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
        systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
        this.view = inflater.inflate(  R.layout.layout_near_location, container,false);
        position=new Position();
        // Built before the map and list are set up, since the location callbacks post through it.
        handler = new PositionHandler(this);

        // initView must run first: it finds baiduMapView, which initMap passes to
        // BaiduMapSettings.
        initView();
        initMap();
        //防止 点击穿透
        this.view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps it from reaching the fragment underneath.
                return true;
            }
        });
        this.view.findViewById(R.id.textView1).setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if(!UICommonUtil.isFastClick()){
                    // Setting all three keys to null tells the title and publish fragments that no
                    // place is chosen.
                    Map<String,Object> dateMap = new HashMap<String,Object>();
                    dateMap.put("KEY_LATITUDE", null);
                    dateMap.put("KEY_LOCATIONNAME", null);
                    dateMap.put("KEY_LONGITUDE", null);
                    systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
                    systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
                    systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH);
                    toBack();
                }
            }
        });
        //12s 后 如果有数据，不管；没数据  提示取数据失败
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Reporting through onPositionGetFinish makes the handler hide the progress bar
                // even with no answer; for example, after 12000 ms with resultPositions still
                // null, a null list is posted and the timeout toast shows.
                if (resultPositions == null || resultPositions.isEmpty()) {
                    onPositionGetFinish(resultPositions, 0);
                    ToastUtil.showSynShortToast(appContext,appContext.getResources().getString(R.string.get_positions_timeout), 0);
                }
            }
        }, 12000);
        return this.view;
    }

    /**
     * 初始化map
     */
    private void initMap() {
        // mapSetting is only created when the provider code is 101. For any other provider the
        // map is not set up.
        if(CloudCallPositionServiceUtils.getPositionServiceProvider(getActivity()) == 101){
            mapSetting = new BaiduMapSettings(getActivity(), baiduMapView);
        }
        // When mapSetting stays null, onResume, onPause and onDestroyView each check for that
        // before touching the map.
        if(mapSetting == null)
            return;
        mapSetting.initSetting();
        mapSetting.setListener(this);
        mapSetting.mapResume();
        if(pagetype == 1){
            // The two values from bd_encrypt are passed in reverse index order: element 1 first,
            // then element 0.
            double[] position = baiduLocationUtil.bd_encrypt(latitude, longitude);
            mapSetting.setLocation(position[1], position[0]);
        }else{
            // In list mode the map starts tracking the current location, and fixes come back
            // through onLocationChanged.
            mapSetting.openGetCurrentLocation();
        }
    }

    /**
     * 初始化页面
     */
    public void initView(){

        baiduMapView = (MapView) view.findViewById(R.id.baidu_mapview);
        lv=(QLXListView)view.findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        // Both pull actions are off, and onListViewRefresh and onListViewLoadMore do nothing here.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        lv.setXListViewListener(this);
        // The adapter holds nearPositions itself; updatePositionList later passes that same list
        // back.
        adpater=new PositionAdapter(getActivity().getApplicationContext(), nearPositions);
        lv.setAdapter(adpater);
        pb=(ProgressBar)view.findViewById(R.id.pb);
        if(pagetype == 1){     //显示地图位置   隐藏 地址选择部分
            baiduMapView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.positionlist_layout).setVisibility(View.GONE);
            view.findViewById(R.id.textView1).setVisibility(View.GONE);
            view.findViewById(R.id.line).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.rl_search).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!UICommonUtil.isFastClick()){
                        //上移动画
                        TranslateAnimation animation = new TranslateAnimation(0,0,0,-systemBaseFrag.getTopHeight());
                        animation.setDuration(500);
                        //下移动画
                        TranslateAnimation animation_content = new TranslateAnimation(0,0,systemBaseFrag.getTopHeight(),0);
                        animation_content.setDuration(500);
                        //取消title栏
                        systemBaseFrag.setAndShowTopFragment(null, null,animation,animation_content, false);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The dialog opens only after the title has slid away; it is
                                // centred on the first location fix, which is still 0,0 if none
                                // has arrived.
                                DialogSearchLocation dialogView = new DialogSearchLocation(FragmentGetLocation.this);
                                dialogView.initDialog(currentLatitude, currentLongitude);
                                dialogView.show();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        if(mapSetting != null)
            mapSetting.mapResume();
        super.onResume();
    }


    /** The places found so far, in list order (the search dialog looks in them). */
    public List<Position> getNearPositions() {
        return nearPositions;
    }

    /**
     * 刷新页面位置
     * @param list
     */
    public void updatePositionList(List<Position> list){
        adpater.setPositions(list);
        adpater.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapSetting != null)
            mapSetting.mapPause();
    }

    @Override
    public void onDestroyView() {
        if(mapSetting!= null) {
            mapSetting.mapDestory();
            baiduMapView = null;
        }
        super.onDestroyView();
    }

    /**
     * 列表item点击事件
     */
    @SuppressLint("UseValueOf")
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Row 0 is not a place, so rows are shifted by one: pos 3 picks nearPositions.get(2).
        if (pos>=1) {
            position=nearPositions.get(pos-1);
            double bd_latitude = position.getmLatitude();
            double bd_longitude = position.getmLongitude();
            // The bd_decrypt result is written back into the stored Position, with element 0 as
            // longitude and element 1 as latitude, so the list entry itself changes.
            double[] decryptLocation = baiduLocationUtil.bd_decrypt(bd_latitude,bd_longitude);
            position.setmLongitude(decryptLocation[0]);
            position.setmLatitude(decryptLocation[1]);

            Map<String, Object> dateMap = new HashMap<String, Object>();
            // The coordinates go into the bundle as Float, narrowing the doubles.
            dateMap.put("KEY_LATITUDE", new Float(position.getmLatitude()));
            dateMap.put("KEY_LOCATIONNAME", position.getName());
            dateMap.put("KEY_LONGITUDE", new Float( position.getmLongitude()));
            systemBaseFrag.setOrUpdateFragmentBundle(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE, dateMap);
            toBack();
            systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_TOP_TITLE);
            systemBaseFrag.refreshFrag(FragmentFactory.FragmentType.FRAGMENT_CONTENT_PUBLISH);
        }
    }

    /**
     * 自定义handler处理获取的位置列表
     *
     */
    public class PositionHandler extends Handler{
        /**
         * The fragment whose list, adapter and progress bar the handler updates.
         */
        FragmentGetLocation act;
        public PositionHandler(FragmentGetLocation act) {
            this.act=act;
        }
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Loading indicators stop for every message, whether or not it carries a list.
            lv.stopLoadMore();
            lv.stopRefresh();
            List<Position> result=null;
            if (msg.obj!=null) {
                result=(List<Position>) msg.obj;

            }
            if (result!=null) {
                // Results are appended rather than replaced, so two deliveries put both lists on
                // screen.
                act.nearPositions.addAll(result);
                act.updatePositionList(act.nearPositions);
            }
            // The progress bar hides even for a null list, which is how the timeout ends loading.
            act.pb.setVisibility(View.GONE);
        }
    }


    @Override
    public void onListViewRefresh() {

    }

    @Override
    public void onListViewLoadMore() {

    }

    @Override
    public void onPositionGetFinish(List<Position> positions, int report) {
        Message msg=handler.obtainMessage();
        msg.obj=positions;
        resultPositions = positions;
        handler.sendMessage(msg);
    }

    @Override
    public void onLocationChanged(double latitude, double longitude, String cityName) {
        // Only the first usable fix is kept: once both values are non-zero, later updates are
        // ignored, while a fix with either coordinate at 0 counts as not yet located and is
        // overwritten next time.
        if(currentLatitude ==0 || currentLongitude == 0){
            currentLatitude = latitude;
            currentLongitude = longitude;
        }
    }

    @Override
    public void complete(List<Position> positions) {
        // Follows the same path as onPositionGetFinish but leaves resultPositions untouched.
        Message msg=handler.obtainMessage();
        msg.obj=positions;
        handler.sendMessage(msg);
    }

}
