/*
 * Shows the signed-in user's contacts as an expandable list grouped by class, with a teacher
 * section and a parent section under each class title, plus a search popup and header shortcuts to
 * other screens. onActivityCreated loads the user's roles and DAOs, builds the UI, then calls
 * queryContactList; pull-to-refresh and refresh() call it again. With no network the list is
 * rebuilt from the member and class caches; otherwise the server response is written back into
 * those caches before being shown. contactList is the shared display state read by the adapter,
 * the group-click handler and the search filter.
 */
package com.altetro.rebirth.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.contact.ChildActivity;
import com.altetro.rebirth.activity.contact.ContactDetailActivity;
import com.altetro.rebirth.activity.contact.NewcomerActivity;
import com.altetro.rebirth.activity.contact.adapter.ContactSearchAdapter;
import com.altetro.rebirth.adapter.ContactAdapter;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.bean.ChildInfo;
import com.altetro.rebirth.bean.ClassInfo;
import com.altetro.rebirth.bean.ContactInfo;
import com.altetro.rebirth.bean.EmUser;
import com.altetro.rebirth.bean.Member;
import com.altetro.rebirth.bean.RoleInfo;
import com.altetro.rebirth.bean.TeachSubject;
import com.altetro.rebirth.dao.ChildDao;
import com.altetro.rebirth.dao.ClassDao;
import com.altetro.rebirth.dao.EmUserDao;
import com.altetro.rebirth.dao.MemberDao;
import com.altetro.rebirth.dao.RoleDao;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.ui.activity.EMClassActivity;
import com.altetro.rebirth.ui.activity.EMGroupActivity;
import com.altetro.rebirth.utils.CommonUtils;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.ui.LoadingDialogUtil;
import com.altetro.rebirth.view.NoDataView;
import com.altetro.rebirth.view.PinnedHeaderExpandableListView;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshPinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactFragment extends BaseFragment implements View.OnClickListener{

    String TAG="ContactFragment";
    private RelativeLayout rl_root;
    private RelativeLayout rl_search;
    private RelativeLayout rl_newcomer;//新生入学
    private PullToRefreshPinnedHeaderExpandableListView lv_contact;
    private PinnedHeaderExpandableListView actualListView;

    private MemberDao memberDao;
    private ClassDao classDao;
    private EmUserDao emUserDao;
    private RoleDao roleDao;
    private ChildDao childDao;

    /**
     * Login user id read from preferences; it is stamped onto every Member as loginUserId and is
     * the key for the cache reads and deletes.
     */
    public String userId;

    /**
     * Static reference set to the most recently resumed instance; it is not cleared in this class.
     */
    public static ContactFragment self;

    /**
     * Flattened display list of three entries per class (title, teachers, parents); it is replaced
     * in place so the adapter and listeners keep the same list object.
     */
    private List<ContactInfo> contactList=new ArrayList<>();
    private ContactAdapter mContactAdapter;
    private ContactSearchAdapter mSearchAdapter;
    /**
     * Reused buffer of search hits; it is cleared and refilled on every search text change.
     */
    private List<Member> memberList=new ArrayList<>();
    private EditText et_search;
    private TextView tv_cancel;

    private PopupWindow popupWindow;

    private LoadingDialogUtil loadingDialogUtil;
    private NoDataView noDataView;

    private List<RoleInfo> roleList; //用户角色信息集合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout_ parameters on the XML root are not applied;
        // the base class keeps mainView for findViewById.
        mainView = inflater.inflate(R.layout.fragment_contact, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userId=spu.getString("userId");
        memberDao=new MemberDao(getActivity());
        classDao=new ClassDao(getActivity());
        roleDao=new RoleDao(getActivity());
        childDao=new ChildDao(getActivity());
        emUserDao=new EmUserDao(getActivity());
        loadingDialogUtil=new LoadingDialogUtil(getActivity());
        noDataView=new NoDataView(getActivity());
        // roleList has to be loaded before initUI, which uses it to decide whether the
        // leave-message entry shows, and before initData, whose queryContactList checks it for
        // class-circle roles.
        roleList=roleDao.queryListByUserId(spu.getString("userId"));
        L.i(TAG,"获取本人role信息集合--"+roleList);
        initUI();
        initData();
    }
    @Override
    public void onResume() {
        // Assigned on every resume, so the static field follows whichever instance resumed last.
        self=this;
        super.onResume();
    }

    private void initUI(){
        rl_root=(RelativeLayout)findViewById(R.id.rl_root);
        // 消费根布局的触摸事件，防止穿透到下层
        rl_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rl_search=(RelativeLayout)findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);

        lv_contact=(PullToRefreshPinnedHeaderExpandableListView)findViewById(R.id.lv_contact);
        // Only pulling from the top triggers a refresh, and queryContactList must end each path
        // with onRefreshComplete or the refresh indicator keeps spinning.
        lv_contact.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_contact.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<PinnedHeaderExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<PinnedHeaderExpandableListView> refreshView) {
                queryContactList();
            }
        });

        actualListView=lv_contact.getRefreshableView();
        //不显示默认的组indicator
        actualListView.setGroupIndicator(null);
        View header=getActivity().getLayoutInflater().inflate(R.layout.header_member_list,null);
        rl_newcomer=(RelativeLayout)header.findViewById(R.id.rl_newcomer);
        rl_newcomer.setOnClickListener(this);
        // The newcomer entry shows only when the charge_class preference is non-empty; this is
        // read once here, so a later change shows up only when the view is rebuilt.
        String chargeClass=spu.getString("charge_class");
        if(Utils.isEmpty(chargeClass)){
            rl_newcomer.setVisibility(View.GONE);
        }else{
            rl_newcomer.setVisibility(View.VISIBLE);
        }
        RelativeLayout rl_group=(RelativeLayout)header.findViewById(R.id.rl_group);
        rl_group.setOnClickListener(this);
        RelativeLayout rl_circle=(RelativeLayout)header.findViewById(R.id.rl_circle);
        rl_circle.setOnClickListener(this);
        RelativeLayout rl_leave_message=(RelativeLayout)header.findViewById(R.id.rl_leave_message);
        rl_leave_message.setOnClickListener(this);
        // The leave-message entry shows only when one of the user's roles has roleId "2" (see
        // isParent).
        if (isParent(roleList)) {
            rl_leave_message.setVisibility(View.VISIBLE);
        } else {
            rl_leave_message.setVisibility(View.GONE);
        }
        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView once an adapter is set.
        actualListView.addHeaderView(header);

        mContactAdapter=new ContactAdapter(getActivity());
        actualListView.setAdapter(mContactAdapter);
        //设置item点击的监听器
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ToastUtil.showToast(getActivity(),"onItemClick");
            }
        });
        actualListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter's child is cast to Member and only its userId is passed on;
                // returning true marks the click as handled.
                Member item=(Member)mContactAdapter.getChild(groupPosition,childPosition);
                L.i(TAG,"聊天对象信息--"+item);
                Intent intent=new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("contactUserId",item.userId);
                startActivity(intent);
                return true;
            }
        });
        actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so a group whose memberList is null or empty
                // (such as a class title entry) never expands; groups with members expand
                // normally.
                ContactInfo contactInfo=contactList.get(groupPosition);
                return Utils.listIsNullOrEmpty(contactInfo.memberList);
            }
        });

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void initData(){
        queryContactList();
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_newcomer) { //新生报名
            // The unread newcomer counter is reset to 0 before the screen opens.
            spu.setInt("unread_newcomer", 0);
            Intent newcomerIntent = new Intent(getActivity(), NewcomerActivity.class);
            startActivity(newcomerIntent);
        } else if (viewId == R.id.rl_group) { //跳转群聊界面
            Intent groupItent = new Intent(getActivity(), EMGroupActivity.class);
            startActivity(groupItent);
        } else if (viewId == R.id.rl_circle) { //跳转班级圈界面
            Intent circleIntent = new Intent(getActivity(), EMClassActivity.class);
            startActivity(circleIntent);
        } else if (viewId == R.id.rl_search) {
            // The popup is shown only if it was never created or is not visible, so a second tap
            // does not re-show it.
            if (popupWindow == null || !popupWindow.isShowing()) {
                showPopupWindow(v);
            }
        } else if (viewId == R.id.rl_leave_message) {
            startActivity(new Intent(getActivity(), ChildActivity.class));
        }
    }
    private void queryContactList(){
        // Returns when the fragment is detached, which can happen when refresh() is handled after
        // the fragment leaves its activity.
        if(getActivity()==null){
            return;
        }
        // This branch only applies while nothing has loaded yet; once contactList holds groups a
        // refresh always goes on to the cache or the server.
        if(!Utils.containClassCircle(roleList)&&Utils.listIsNullOrEmpty(contactList)){//没有老师和家长角色，不用查联系人列表，不影响缓存
            lv_contact.onRefreshComplete();
            contactList.clear();
            lv_contact.setEmptyView(noDataView);
            return;
        }
        //无网络时读取本地缓存
        if(!CommonUtils.isNetworkAvailable(getActivity())){
            // Offline path: members and classes cached for this login user are regrouped and
            // formatted exactly like a server response, without a loading dialog.
            List<Member> memberList=memberDao.queryMemberByLoginUserId(userId);
            List<ClassInfo> classList=classDao.queryListByLoginUserId(userId);
            List<ContactInfo> tempList=convertToContactList(memberList,classList);
            contactList.clear();
            contactList.addAll(formatContactList(tempList));
            mContactAdapter.setList(contactList);
            lv_contact.onRefreshComplete();
            return;
        }
        Map<String,Object> params=new HashMap<>();
        params.put("userId", userId);
        // The dialog is hidden in both the success and fail callbacks, and both also end the
        // pull-to-refresh.
        loadingDialogUtil.show("");
        VolleyUtil.requestJSONObject(getActivity(), Request.Method.GET, HttpUrl.URL_CONTACT_LIST, params, new VolleyUtil.IData() {
            @Override
            public void success(JSONObject jsonObject) {
                L.i(TAG,"获取联系人列表请求--"+jsonObject.toString());
                loadingDialogUtil.hide();
                lv_contact.onRefreshComplete();
                // The child list is cached only when non-empty; an empty or missing childList
                // leaves the previous child cache untouched.
                String childListJson= VolleyUtil.getList(jsonObject,"childList");
                List<ChildInfo> childList= GsonUtil.toArrayListfromJson(childListJson,new TypeToken<ArrayList<ChildInfo>>(){}.getType());
                if(!Utils.listIsNullOrEmpty(childList)){
                    saveChildList(childList);
                }
                String list= VolleyUtil.getList(jsonObject);
                // The display is replaced only when the "list" payload is non-empty; otherwise the
                // previously shown contacts stay on screen and in the cache.
                if(!Utils.isEmpty(list)){
                    List<ContactInfo> tempList= GsonUtil.toArrayListfromJson(list,new TypeToken<ArrayList<ContactInfo>>(){}.getType());
                    // Saving runs before formatting on the same Member objects, so the
                    // teachSubject computed while saving is already set and convertToContactList
                    // skips recomputing it.
                    saveContactList(tempList);
                    contactList.clear();
                    contactList.addAll(formatContactList(tempList));
                    mContactAdapter.setList(contactList);
                }
            }
            @Override
            public void fail(String msg) {
                loadingDialogUtil.hide();
                lv_contact.onRefreshComplete();
                ToastUtil.showToast(getActivity(),msg);
            }
        });
    }

    private void saveChildList(List<ChildInfo> childList) {
        // Deleting this user's rows before adding makes the child cache a full replacement rather
        // than a merge.
        childDao.deleteByLoginUserId(spu.getString("userId"));
        childDao.addList(childList,spu.getString("userId"));
        //存储用户信息
        List<EmUser> emUserList=new ArrayList<>();
        EmUser emUser;
        for(ChildInfo childInfo:childList){
            // One EmUser per child is built from its id, name and avatar, with the remaining
            // arguments fixed at 0 and false.
            emUser=new EmUser(childInfo.userId,childInfo.userName,childInfo.avatarUrl,0,false);
            emUserList.add(emUser);
        }
        emUserDao.addList(emUserList);
    }
    private List<ContactInfo> formatContactList(List<ContactInfo> sourceList){//data格式：班级，角色
        // Each class in the source expands into three entries, so n classes give 3n groups; a null
        // or empty source gives an empty list.
        List<ContactInfo> distList=new ArrayList<>();
        if(!Utils.listIsNullOrEmpty(sourceList)){
            for(ContactInfo contactInfo:sourceList){
                distList.addAll(convertToContactList(contactInfo));
            }
        }
        return distList;
    }
    private List<ContactInfo> convertToContactList(ContactInfo contactInfo){//data格式：班级，角色
        List<ContactInfo> distList=new ArrayList<>();
        // Parents get their class fields and loginUserId copied from the enclosing class entry so
        // each member carries its own class context.
        if(!Utils.listIsNullOrEmpty(contactInfo.parentList)){
            for(Member member:contactInfo.parentList){
                member.classId=contactInfo.classId;
                member.className=contactInfo.className;
                member.classLeaderUserId=contactInfo.classLeaderUserId;
                member.loginUserId=userId;//当前登录用户
            }
        }
        if(!Utils.listIsNullOrEmpty(contactInfo.teacherList)){
            for(Member member:contactInfo.teacherList){
                member.classId=contactInfo.classId;
                member.className=contactInfo.className;
                member.classLeaderUserId=contactInfo.classLeaderUserId;
                member.loginUserId=userId;//当前登录用户
                // Subjects are built only when teachSubject is empty; e.g. subjects Math and
                // English with isClassLeader 1 give "Math/English/班主任/", trimmed to
                // "Math/English/班主任".
                if(Utils.isEmpty(member.teachSubject)){
                    String teachSubjectName="";
                    if(!Utils.listIsNullOrEmpty(member.teachingList)){
                        for(TeachSubject teachSubject:member.teachingList){
                            teachSubjectName+=teachSubject.subjectName+"/";
                        }
                    }
                    if(member.isClassLeader==1){
                        teachSubjectName+="班主任/";
                    }
                    if(!Utils.isEmpty(teachSubjectName)){
                        // Every appended piece ends with "/", so dropping the last character
                        // removes only the trailing separator; an empty string is left as is.
                        teachSubjectName=teachSubjectName.substring(0,teachSubjectName.length()-1);
                    }
                    member.teachSubject=teachSubjectName;
                }
            }
        }
        // Order matters for display: a title entry with role "" and a null list, then the teacher
        // group (role "3"), then the parent group (role "2").
        distList.add(new ContactInfo("",contactInfo.className,false,false,null));
        distList.add(new ContactInfo("3",contactInfo.className,true,true,contactInfo.teacherList));
        distList.add(new ContactInfo("2",contactInfo.className,true,false,contactInfo.parentList));
        return distList;
    }

    private void saveContactList(List<ContactInfo> contactList){//data格式：班级，角色
        List<Member> tempList=convertToMemberList(contactList);
        // The old member rows for this login user are deleted first, so classes or members missing
        // from the response drop out of the cache.
        memberDao.deleteByLoginUserId(userId);
        memberDao.addList(tempList);
        //存储用户信息
        List<EmUser> emUserList=new ArrayList<>();
        EmUser emUser;
        for(Member member:tempList){
            emUser=new EmUser(member.userId,member.userName,member.avatarUrl,0,false);
            emUserList.add(emUser);
        }
        emUserDao.addList(emUserList);
    }

    private List<Member> convertToMemberList(List<ContactInfo> contactList){//data格式：班级，角色
        List<Member> distMemberList=new ArrayList<>();
        // The parameter shadows the field of the same name; this flattens the server response, not
        // the display list, and null class entries are skipped.
        for(ContactInfo contactInfo:contactList){
            if(contactInfo!=null&&!Utils.listIsNullOrEmpty(contactInfo.parentList)){
                for(Member member:contactInfo.parentList){
                    member.classId=contactInfo.classId;
                    member.className=contactInfo.className;
                    member.classLeaderUserId=contactInfo.classLeaderUserId;
                    member.loginUserId=userId;//当前登录用户
                    distMemberList.add(member);
                }
            }
            if(contactInfo!=null&&!Utils.listIsNullOrEmpty(contactInfo.teacherList)){
                for(Member member:contactInfo.teacherList){
                    member.classId=contactInfo.classId;
                    member.className=contactInfo.className;
                    member.classLeaderUserId=contactInfo.classLeaderUserId;
                    member.loginUserId=userId;//当前登录用户
                    // Unlike convertToContactList, teachSubject is always rebuilt here from
                    // teachingList and isClassLeader, overwriting any value sent by the server.
                    String teachSubjectName="";
                    if(!Utils.listIsNullOrEmpty(member.teachingList)){
                        for(TeachSubject teachSubject:member.teachingList){
                            teachSubjectName+=teachSubject.subjectName+"/";
                        }
                    }
                    if(member.isClassLeader==1){
                        teachSubjectName+="班主任/";
                    }
                    if(!Utils.isEmpty(teachSubjectName)){
                        teachSubjectName=teachSubjectName.substring(0,teachSubjectName.length()-1);
                    }
                    member.teachSubject=teachSubjectName;
                    distMemberList.add(member);
                }
            }
        }
        return distMemberList;
    }

    private List<ContactInfo> convertToContactList(List<Member> memberList,List<ClassInfo> classList){//data格式：班级，角色
        // Rebuilds server-shaped class entries from the flat cache; with no cached members it
        // returns an empty list even if classes are cached.
        List<ContactInfo> contactList=new ArrayList<>();
        if(!Utils.listIsNullOrEmpty(memberList)){
            ContactInfo contactInfo;
            // Each class scans the whole member list, so the cost is classes × members.
            for(ClassInfo classInfo:classList){
                contactInfo=new ContactInfo();
                for(Member member:memberList){
                    if(classInfo.getClassId().equals(member.classId)){
                        contactInfo.classId=member.classId;
                        contactInfo.className=member.className;
                        contactInfo.classLeaderUserId=member.classLeaderUserId;
                        // Only roleType "2" (parents) and "3" (teachers) are placed; members with
                        // any other roleType are dropped from the rebuilt entry.
                        if("2".equals(member.roleType)){
                            if(contactInfo.parentList==null){
                                contactInfo.parentList=new ArrayList<>();
                            }
                            contactInfo.parentList.add(member);
                        }else if("3".equals(member.roleType)){
                            if(contactInfo.teacherList==null){
                                contactInfo.teacherList=new ArrayList<>();
                            }
                            contactInfo.teacherList.add(member);
                        }
                    }
                }
                // A class with no matching member is still added, with classId and className left
                // unset.
                contactList.add(contactInfo);
            }
        }
        return contactList;
    }

    /**
     * 搜索弹窗
     */
    private void initPopupWindow() {
        // 浮动窗口
        popupWindow = new PopupWindow();
        // Built lazily on the first search tap and then reused; the list, text field and adapter
        // created here live as long as the popup.
        View contenctView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_search, null);
        ListView lv_content = (ListView) contenctView.findViewById(R.id.lv_content);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Member item=(Member)parent.getItemAtPosition(position);
                Intent intent=new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("contactUserId",item.userId);
                startActivity(intent);
            }
        });

        et_search = (EditText) contenctView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 查询
                String text=s.toString();
                // Empty text clears the results instead of listing everyone.
                if(Utils.isEmpty(text)){
                    memberList.clear();
                    mSearchAdapter.setList(memberList);
                }else{
                    memberList.clear();
                    for(ContactInfo contactInfo:contactList){
                        if(!Utils.listIsNullOrEmpty(contactInfo.memberList)){
                            for(Member member:contactInfo.memberList){
                                // Match is a case-sensitive substring test on nickName over
                                // members of every group in contactList, so a member listed in
                                // several classes can appear more than once.
                                if(member.nickName.contains(text)){
                                    memberList.add(member);
                                }
                            }
                        }
                    }
                    mSearchAdapter.setList(memberList);
                }
            }

        });
        tv_cancel = (TextView) contenctView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the text and results are reset the next time
                // showPopupWindow runs.
                popupWindow.dismiss();
            }
        });

        mSearchAdapter=new ContactSearchAdapter(getActivity());
        lv_content.setAdapter(mSearchAdapter);

        popupWindow.setContentView(contenctView);
        // Focusable lets the EditText receive keyboard input, and outside touches dismiss the
        // popup.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set because older PopupWindow versions do not dismiss on
        // outside touch without one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    private void showPopupWindow(View view) {
        // initPopupWindow must run first, because it assigns et_search and mSearchAdapter, which
        // are used just below.
        if (popupWindow == null) {
            initPopupWindow();
        }
        // Clearing the text runs afterTextChanged, which already empties the results; the explicit
        // clear below also covers reopening.
        et_search.setText("");
        memberList.clear();
        mSearchAdapter.setList(memberList);
        // From API 24 the popup is placed at x 0 and the anchor's on-screen top; below that it
        // drops down from the anchor, shifted half the screen width right and 50dp up.
        if(Build.VERSION.SDK_INT>=24){
            Rect rect=new Rect();
            view.getGlobalVisibleRect(rect);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,0,rect.top);
        }else{
            popupWindow.showAsDropDown(view, BaseApplication.screenWidth / 2, Utils.dip2px(getActivity(), -50.0F));
        }
    }

    public void refresh(){
        // Posting message 0 makes queryContactList run on the handler's thread, not the caller's,
        // so refresh() can be called from any thread.
        handler.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment,
     * usually the main thread; codes other than 0 are ignored.
     */
    protected Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    queryContactList();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 判断当前用户角色中是否有家长角色，若有家长角色在联系人列表中展示留言按钮，否则不展示
     */
    private boolean isParent(List<RoleInfo> roleList) {
        // Stops at the first role with roleId "2"; a null or empty role list gives false.
        boolean flag = false;
        if (!Utils.listIsNullOrEmpty(roleList)) {
            for (RoleInfo info : roleList)
                if ("2".equals(info.roleId)) {
                    flag = true;
                    break;
                } else
                    continue;
        }
        return flag;

    }
}
