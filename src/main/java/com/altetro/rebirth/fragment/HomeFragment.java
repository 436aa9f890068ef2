/*
 * Builds the home tab. When the activity is created it finds the views, wires the notice banner,
 * the publish button and the feature grid, then loads the school title, the menus and the unread
 * count. User, role, class and school ids are all read from SharedPreferencesUtil, and the menu
 * response also writes permission flags back there for other screens. loadMenus and open are
 * static and take the activity and adapter as arguments, so code in this package can reuse them
 * with STUDY_MENU.
 */
package com.altetro.rebirth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.album.AlbumClassActivity;
import com.altetro.rebirth.activity.attendance.AttendanceParentActivity;
import com.altetro.rebirth.activity.attendance.AttendanceTeacherActivity;
import com.altetro.rebirth.activity.circle.ClassCircleActivity;
import com.altetro.rebirth.activity.course.CourseActivity;
import com.altetro.rebirth.activity.daytoday.Day2DayStudentActivity;
import com.altetro.rebirth.activity.daytoday.Day2DayTeacherActivity;
import com.altetro.rebirth.activity.dormattendance.DormActivity;
import com.altetro.rebirth.activity.dormattendance.DormStudentActivity;
import com.altetro.rebirth.activity.evaluate.EvaluateActivity;
import com.altetro.rebirth.activity.homework.HomeworkActivity;
import com.altetro.rebirth.activity.homework.OnlineHomeworkActivity;
import com.altetro.rebirth.activity.material.MaterialActivity;
import com.altetro.rebirth.activity.notice.NoticeActivity;
import com.altetro.rebirth.activity.payment.PaymentActivity;
import com.altetro.rebirth.activity.photoattendance.PhotoAttendanceStudentActivity;
import com.altetro.rebirth.activity.photoattendance.PhotoAttendanceTeacherActivity;
import com.altetro.rebirth.activity.pub.WebViewActivity;
import com.altetro.rebirth.activity.push.PushMessageActivity;
import com.altetro.rebirth.activity.resource.MyResourceActivity;
import com.altetro.rebirth.activity.resource.ResourceActivity;
import com.altetro.rebirth.activity.score.ExamActivity;
import com.altetro.rebirth.activity.txtinfo.TxtInfoActivity;
import com.altetro.rebirth.activity.vote.VoteActicity;
import com.altetro.rebirth.adapter.HomeAdapter;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.bean.AppItem;
import com.altetro.rebirth.bean.MenuExt;
import com.altetro.rebirth.bean.MenuInfo;
import com.altetro.rebirth.bean.PushMessage;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.SharedPreferencesUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.view.popmenu.DropMenuUtil;
import com.altetro.rebirth.view.popmenu.DropPopMenu;
import com.altetro.rebirth.view.popmenu.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页: the latest notice, the quick-publish menu and the grid of the school's features that the
 * server's menu list gives for the user's role.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Set in onActivityCreated and cleared in onDestroy, so anyone reading it must allow for null.
     */
    public static HomeFragment self;

    /** parentId of the menus on this page; StudyFragment shows those under STUDY_MENU. */
    static final String HOME_MENU = "1";
    static final String STUDY_MENU = "2";

    /** The rights the media library and article screens read, given as menu codes. */
    private static final String[] PERMISSIONS = {"uploadResource", "addFolder", "modifyFolder", "delFolder",
            "delMoveResource", "putOnResource", "putOffResource", "addTxtInfo", "modifyTxtInfo", "removeTxtInfo",
            "putOnTxtInfo", "putOffTxtInfo"};

    /** menuCode, icon, screen of a teacher, screen of a parent or student. */
    private static final Object[][] MENUS = {
            {"notice", R.drawable.home_ic_notice, NoticeActivity.class, NoticeActivity.class},
            {"homework", R.drawable.home_ic_homework, HomeworkActivity.class, HomeworkActivity.class},
            {"onlineHomework", R.drawable.home_ic_online_homework, OnlineHomeworkActivity.class, OnlineHomeworkActivity.class},
            {"score", R.drawable.home_ic_score, ExamActivity.class, ExamActivity.class},
            {"attendance", R.drawable.home_ic_attendance, AttendanceTeacherActivity.class, AttendanceParentActivity.class},
            {"photoAttendance", R.drawable.home_ic_photo_attendance, PhotoAttendanceTeacherActivity.class, PhotoAttendanceStudentActivity.class},
            {"dorm", R.drawable.home_ic_dorm, DormActivity.class, DormStudentActivity.class},
            {"daily", R.drawable.home_ic_daily, Day2DayTeacherActivity.class, Day2DayStudentActivity.class},
            {"course", R.drawable.home_ic_course, CourseActivity.class, CourseActivity.class},
            {"vote", R.drawable.home_ic_vote, VoteActicity.class, VoteActicity.class},
            {"evaluate", R.drawable.home_ic_evaluate, EvaluateActivity.class, EvaluateActivity.class},
            {"material", R.drawable.home_ic_material, MaterialActivity.class, MaterialActivity.class},
            {"resource", R.drawable.home_ic_resource, ResourceActivity.class, ResourceActivity.class},
            {"myResource", R.drawable.home_ic_resource, MyResourceActivity.class, MyResourceActivity.class},
            {"txtinfo", R.drawable.home_ic_txtinfo, TxtInfoActivity.class, TxtInfoActivity.class},
            {"album", R.drawable.home_ic_album, AlbumClassActivity.class, AlbumClassActivity.class},
            {"payment", R.drawable.home_ic_payment, PaymentActivity.class, PaymentActivity.class},
            {"classCircle", R.drawable.home_ic_class_circle, ClassCircleActivity.class, ClassCircleActivity.class},
    };

    private TextView tv_title;
    private TextView tv_push_title;
    private TextView tv_push_msg;
    private TextView tv_push_unread;
    /**
     * loadMenus fills this adapter, replacing its whole list each time a response succeeds.
     */
    private HomeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters in fragment_home are not
        // resolved against the container.
        mainView = inflater.inflate(R.layout.fragment_home, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces any earlier instance; the older fragment's onDestroy leaves this value alone
        // because of its self == this check.
        self = this;
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_push_title = (TextView) findViewById(R.id.tv_push_title);
        tv_push_msg = (TextView) findViewById(R.id.tv_push_msg);
        tv_push_unread = (TextView) findViewById(R.id.tv_push_unread);
        findViewById(R.id.rl_push_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PushMessageActivity.class));
            }
        });
        // Final so the click listener can hand this same view to the menu as its anchor.
        final ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishMenu(iv_add);
            }
        });
        GridView gv_home = (GridView) findViewById(R.id.gv_home);
        adapter = new HomeAdapter(getActivity());
        gv_home.setAdapter(adapter);
        gv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell's AppItem goes to open, which does nothing when its clsName is
                // null.
                open(getActivity(), (AppItem<?>) parent.getItemAtPosition(position));
            }
        });
        // Both requests are asynchronous and may finish in either order; each updates only its own
        // views.
        initData();
        refreshUnread();
    }

    /** Shows the user's school and loads the menus of the current role. */
    public void initData() {
        String schoolName = spu.getString("school_name");
        // Falls back to the app name when no school_name is stored.
        tv_title.setText(Utils.isEmpty(schoolName) ? getString(R.string.app_name) : schoolName);
        // The grid keeps its current cells until the server answers; a failure only shows a toast.
        loadMenus(getActivity(), HOME_MENU, adapter);
    }

    /** Shows the latest notice and the number of unread ones, here and on the home tab. */
    public void refreshUnread() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        VolleyUtil.requestJSONObject(getActivity(), Request.Method.GET, HttpUrl.URL_FIND_TOP_PUSHMSG, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // When top is null or has no title, the previous title and message stay on screen.
                PushMessage top = GsonUtil.fromJson(VolleyUtil.getData(response), PushMessage.class);
                int unread = response.optJSONObject("data").optInt("unreadNum");
                // Stored before MainIMActivity.refreshUnread is called below, so the new count is
                // already saved when that runs.
                spu.setInt("unread_home", unread);
                if (top != null && !Utils.isEmpty(top.pushTitle)) {
                    tv_push_title.setText(top.pushTitle);
                    tv_push_msg.setText(top.pushMsg);
                }
                // Counts above 99 show as 99+: 150 shows 99+, 99 shows 99, and 0 hides the badge.
                tv_push_unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
                tv_push_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                // Skipped when no main activity is set.
                if (MainIMActivity.sMainActivity != null) {
                    MainIMActivity.sMainActivity.refreshUnread();
                }
            }

            // A failure is silent: the banner and badge keep their last values.
            @Override
            public void fail(String msg) {
            }
        });
    }

    private void showPublishMenu(View anchor) {
        DropPopMenu menu = new DropPopMenu(getActivity());
        menu.setIsShowIcon(true);
        // The entries depend on userType and role_id as stored at the moment of the click.
        menu.setMenuList(DropMenuUtil.getMenuList(spu.getString("userType"), spu.getString("role_id")));
        menu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, MenuItem menuItem) {
                // Only the chosen item's id is passed to DropMenuUtil, together with the current
                // activity.
                DropMenuUtil.setBindClickListener(getActivity(), menuItem.getItemId());
            }
        });
        menu.show(anchor);
    }

    /**
     * Asks the server for the menus of the user's role and class and shows those under parentId,
     * then the school's added web apps, padded with blank cells to full rows of three.
     */
    static void loadMenus(final Activity activity, final String parentId, final HomeAdapter adapter) {
        // Preferences are read through the activity passed in, because a static method has no
        // fragment fields.
        final SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(activity);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", spu.getString("userId"));
        params.put("roleId", spu.getString("role_id"));
        // All four values are read at call time, so a changed role, class or school takes effect
        // on the next load.
        params.put("classId", spu.getString("class_id"));
        params.put("schoolId", spu.getString("school_id"));
        VolleyUtil.requestJSONObject(activity, Request.Method.GET, HttpUrl.URL_APP_CONFIG_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject response) {
                // The null checks below mean that with no menu list every permission flag becomes
                // false and no built-in feature is listed.
                List<MenuInfo> menus = GsonUtil.toArrayListfromJson(VolleyUtil.getList(response),
                        new TypeToken<ArrayList<MenuInfo>>() {}.getType());
                // Only userType 3 uses the teacher screen at index 2 of each MENUS row; every
                // other type gets the screen at index 3.
                boolean teacher = "3".equals(spu.getString("userType"));
                // the role's rights in the media library and articles come as menus of those pages
                for (String flag : PERMISSIONS) {
                    // A flag is true if any returned menu, under any parentId, has that code. For
                    // example, menus with the codes notice and addFolder set addFolder true and
                    // the other eleven flags false.
                    boolean granted = false;
                    for (int i = 0; menus != null && i < menus.size(); i++) {
                        granted |= flag.equals(menus.get(i).menuCode);
                    }
                    // Written on every load, so a right the role has lost goes back to false.
                    spu.setBoolean(flag, granted);
                }
                List<AppItem<?>> items = new ArrayList<AppItem<?>>();
                if (menus != null) {
                    for (MenuInfo menu : menus) {
                        // The server's order is kept. Menus whose code has no MENUS row, or whose
                        // parentId differs, are left out.
                        for (Object[] m : MENUS) {
                            if (m[0].equals(menu.menuCode) && parentId.equals(menu.parentId)) {
                                // The label is the server's menuName, while the icon and the
                                // screen come from the matching MENUS row.
                                items.add(new AppItem(menu.menuName, (Integer) m[1], (Class<?>) m[teacher ? 2 : 3], menu.menuCode));
                            }
                        }
                    }
                }
                // Web apps from extList are added only for the home page, after the built-in
                // features.
                if (HOME_MENU.equals(parentId)) {
                    List<MenuExt> extList = GsonUtil.toArrayListfromJson(VolleyUtil.getList(response, "extList"),
                            new TypeToken<ArrayList<MenuExt>>() {}.getType());
                    if (extList != null) {
                        for (MenuExt ext : extList) {
                            // Each web app opens WebViewActivity with menuType webview; open then
                            // passes appUrl as url and appName as title.
                            items.add(new AppItem(ext.appName, ext.appIcon, WebViewActivity.class, "webview", ext.appUrl));
                        }
                    }
                }
                // Pads to a multiple of three: 7 items get two blank cells to make 9, 9 items get
                // none, and an empty list stays empty.
                while (items.size() % 3 != 0) {
                    items.add(new AppItem());
                }
                // The whole list is replaced, so the old grid goes away only when a response
                // succeeds.
                adapter.setList(items);
            }

            @Override
            public void fail(String msg) {
                // The previous list stays and the server's message is shown.
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    /**
     * Opens an item's screen. The student screens read studentId/studentName, the score screen
     * classId/userId: the child's for a parent, one's own for a student.
     */
    static void open(Activity activity, AppItem<?> item) {
        // A null item, or one with no screen class, opens nothing.
        if (item == null || item.clsName == null) {
            return;
        }
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(activity);
        // Only userType 2 uses the child's id and name; everyone else, teachers included, passes
        // their own userId and userName.
        boolean parent = "2".equals(spu.getString("userType"));
        String studentId = spu.getString(parent ? "child_id" : "userId");
        Intent intent = new Intent(activity, item.clsName);
        intent.putExtra("studentId", studentId);
        intent.putExtra("studentName", spu.getString(parent ? "child_name" : "userName"));
        // The test is false only for a teacher opening ExamActivity, so a parent still gets the
        // child's id as userId, and a teacher's other screens get userId and classId. Class
        // objects are compared by identity, which is sound because each class has one Class object
        // per loader.
        if (!"3".equals(spu.getString("userType")) || item.clsName != ExamActivity.class) {
            // a teacher's score screen lists the class's exams, with no student
            intent.putExtra("userId", studentId);
            intent.putExtra("classId", spu.getString("class_id"));
        }
        // Only web app items carry url and title; the other screens get just the ids set above.
        if ("webview".equals(item.menuType)) {
            intent.putExtra("url", item.appUrl);
            intent.putExtra("title", item.appName);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears self only when no newer HomeFragment has replaced it, so destroying an old
        // instance does not drop the current one.
        if (self == this) {
            self = null;
        }
    }
}
