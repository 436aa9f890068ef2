/*
 * A screen for composing and publishing a notice: a title, HTML content edited on a separate
 * rich-text screen, a notice type, a class scope and optional tags. onActivityCreated reads the
 * user's role, class and school from spu and fills the notice-type lists before initUI runs,
 * because initUI defaults to the first entry. Click handlers start child activities, and
 * onActivityResult writes their results back into noticeContent, selectedList/classIds and
 * noticeTagList. addNotice checks those fields, then sends a multipart POST on an AsyncTask and
 * acts on the rescode in the reply.
 */
package com.altetro.rebirth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroro.utils.ui.ProgressDialogUtil;
import com.altetro.rebirth.IMHelper;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.LoginActivity;
import com.altetro.rebirth.activity.MainIMActivity;
import com.altetro.rebirth.activity.notice.DeptChooseActivity;
import com.altetro.rebirth.activity.notice.NoticeActivity;
import com.altetro.rebirth.activity.notice.NoticeAddActivity;
import com.altetro.rebirth.activity.notice.NoticeDeptActivity;
import com.altetro.rebirth.activity.notice.NoticeTagActivity;
import com.altetro.rebirth.activity.notice.bean.NoticeTag;
import com.altetro.rebirth.activity.publishmessage.PublishMessageActicity;
import com.altetro.rebirth.activity.txtinfo.RichTextActivity;
import com.altetro.rebirth.base.BaseApplication;
import com.altetro.rebirth.base.BaseFragment;
import com.altetro.rebirth.bean.DeptInfo;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.L;
import com.altetro.rebirth.utils.PickerviewUtils;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.LibDailogUtil;
import com.altetro.rebirth.view.pickerview.OptionsPickerView;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**发布通知*/
public class NoticeAddFragment extends BaseFragment implements PublishMessageActicity.NoticeListener {
    /**标签界面标识码*/
    private static final int REQUEST_NOTICE_TAG = 0x3;
    /**编辑内容*/
    private static final int REQUEST_CODE_EDIT_CONTENT = 0x01;
    /**选择班级***/
    private static final int REQUEST_CLASS_SELECT = 0x02;

    /**
     * Read in the background thread of addNotice, so its text must be valid when publishing
     * starts.
     */
    private EditText et_notice_title;//标题输入框
    /**
     * Shows a plain-text rendering of noticeContent; the raw HTML that is actually sent lives in
     * noticeContent.
     */
    private EditText tv_notice_content;//通知内容输入框
    private RelativeLayout rl_range;//选择发布范围
    private TextView tv_class;//发布群对象
    private RelativeLayout rl_notice_type;//选择通知类型
    private TextView tv_notice_type;//通知类型文本
    private ProgressDialogUtil progressDialogUtil;
    private String roleId;
    private String schoolId;
    private String noticeType;//通知类型
    /**
     * The user's own class from spu; teachers use it as the default scope when nothing has been
     * selected.
     */
    private String classId = "";//班级id
    /**
     * Comma-joined deptIds sent as classIds; an empty value blocks publishing a class notice in
     * addNotice.
     */
    private String classIds="";//范围ids
    private String className;//班级名称
    /**
     * Parallel to noticeNameList: the picker returns an index into the name list, and that index
     * selects the entry here.
     */
    private ArrayList<NoticeType> noticeTypeList = new ArrayList<NoticeType>();
    private ArrayList<String> noticeNameList = new ArrayList<String>();
    /**
     * When non-empty, addNotice sends the file at this path as the attachment, named after its
     * last path segment.
     */
    private String imagePath;//图片
    private OptionsPickerView pickerView;
    private RelativeLayout rl_notice_tag;//标签
    private TextView tv_notice_tag;//标签
    /**
     * Classes picked on the range screen; it is passed to that screen and replaced by what it
     * returns.
     */
    private List<DeptInfo> selectedList = new ArrayList<DeptInfo>();
    /**
     * Tags picked on the tag screen; their ids form the label part of the request.
     */
    private List<NoticeTag> noticeTagList = new ArrayList<NoticeTag>();
    /**
     * Raw HTML returned by RichTextActivity; it stays null until the first edit, which addNotice
     * treats as empty content.
     */
    private String noticeContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout params from the XML are not resolved against
        // the container.
        mainView = inflater.inflate(R.layout.fragment_notice_add, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        roleId = spu.getString("role_id");
        classId = spu.getString("class_id");
        className = spu.getString("class_name");
        schoolId = spu.getString("school_id");
        // Role "64" (marked as administrator in the code's own comments) gets three types; every
        // other role gets only type "2", the class notice.
        if ("64".equals(roleId)) {
            noticeTypeList.add(new NoticeType("1", "学校通知"));
            noticeTypeList.add(new NoticeType("3", "学校新闻"));
            noticeTypeList.add(new NoticeType("2", "班级通知"));
            noticeNameList.add("学校通知");
            noticeNameList.add("学校新闻");
            noticeNameList.add("班级通知");
        } else {
            noticeTypeList.add(new NoticeType("2", "班级通知"));
            noticeNameList.add("班级通知");
        }
        // Created before initUI; onDestroyView sets it back to null so a late onPostExecute skips
        // hiding it.
        progressDialogUtil = new ProgressDialogUtil(getActivity());
        // Must run after the type lists are filled, because initUI reads noticeTypeList.get(0).
        initUI();
    }

    /**初始化界面*/
    public void initUI() {
        et_notice_title = (EditText) findViewById(R.id.et_notice_title);
        tv_notice_content = (EditText) findViewById(R.id.tv_notice_content);
        // Opens the rich-text editor with the current HTML; the edited content comes back under
        // REQUEST_CODE_EDIT_CONTENT.
        tv_notice_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RichTextActivity.class);
                intent.putExtra("content", noticeContent);
                startActivityForResult(intent, REQUEST_CODE_EDIT_CONTENT);
            }
        });
        rl_range = (RelativeLayout) findViewById(R.id.rl_range);
        tv_class = (TextView) findViewById(R.id.tv_class);

        rl_notice_type = (RelativeLayout) findViewById(R.id.rl_notice_type);
        pickerView = new OptionsPickerView<>(getActivity());
        pickerView.setCancelable(true);
        // Applies the same scope logic as the PickerviewUtils callback further down.
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                pickerView.dismiss();
                noticeType = noticeTypeList.get(options1).type;
                tv_notice_type.setText(noticeTypeList.get(options1).name);
                // For a class notice with no saved selection, an administrator gets an empty
                // classIds and the prompt "请选择班级", so addNotice refuses to publish until classes
                // are chosen, while a teacher falls back to their own class. An earlier selection
                // is reused as it is.
                if ("2".equals(noticeType)) {
                    if (Utils.listIsNullOrEmpty(selectedList)) {
                        if ("64".equals(spu.getString("role_id"))) {//管理员
                            classIds="";
                            L.i(TAG,"学校管理员在班级发布范围的ID-"+classIds);
                            tv_class.setText("请选择班级");
                        }else{//老师
                            classIds=classId;
                            L.i(TAG,"老师在班级发布范围的ID-"+classIds);
                            tv_class.setText(className);
                        }

                    } else {
                        classIds=convertToString(selectedList,1);
                        L.i(TAG,"班级发布范围的ID-"+classIds);
                        tv_class.setText(convertToString(selectedList, 2));
                    }
                    // The range row is only clickable for class notices; the other branch removes
                    // the listener.
                    rl_range.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if ("64".equals(spu.getString("role_id"))) {//管理员
                                intent = new Intent(getActivity(), NoticeDeptActivity.class);
                            } else {//老师
                                intent = new Intent(getActivity(), DeptChooseActivity.class);
                            }
                            // The current selection is passed in so the chooser can show it; both
                            // chooser activities return it under the same key.
                            intent.putExtra("selectedList", (Serializable) selectedList);
                            startActivityForResult(intent, REQUEST_CLASS_SELECT);
                        }
                    });
                } else {//选择全校
                    L.i(TAG, "全校通知");
                    // Clearing classIds is harmless here because, for the administrator, addNotice
                    // sends schoolId as classIds for non-class types.
                    classIds="";
                    tv_class.setText("全校");
                    rl_range.setOnClickListener(null);
                }
            }
        });
        // Only the administrator can open the type picker; the default label "全校" matches the
        // default type from noticeTypeList.get(0).
        if ("64".equals(roleId)) {//管理员
            tv_class.setText("全校");
            rl_notice_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PickerviewUtils pickerviewUtils = new PickerviewUtils(getActivity());
                    pickerviewUtils.showPickerview(noticeNameList, new PickerviewUtils.PickerviewListener() {
                        @Override
                        public void getSelectOptions(int options1) {
                            // options1 indexes both parallel lists; for example, picking "班级通知"
                            // (index 2) yields type "2".
                            noticeType = noticeTypeList.get(options1).type;
                            tv_notice_type.setText(noticeTypeList.get(options1).name);
                            if ("2".equals(noticeType)) {
                                if (Utils.listIsNullOrEmpty(selectedList)) {
                                    if ("64".equals(spu.getString("role_id"))) {//管理员
                                        classIds="";
                                        L.i(TAG,"学校管理员在班级发布范围的ID-"+classIds);
                                        tv_class.setText("请选择班级");
                                    }else{//老师
                                        classIds=classId;
                                        L.i(TAG,"老师在班级发布范围的ID-"+classIds);
                                        tv_class.setText(className);
                                    }

                                } else {
                                    classIds=convertToString(selectedList,1);
                                    L.i(TAG,"班级发布范围的ID-"+classIds);
                                    tv_class.setText(convertToString(selectedList,2 ));
                                }
                                // Each pick of type "2" installs a fresh listener on the range
                                // row, replacing the previous one.
                                rl_range.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent;
                                        if ("64".equals(spu.getString("role_id"))) {//管理员
                                            intent = new Intent(getActivity(), NoticeDeptActivity.class);
                                        } else {//老师
                                            intent = new Intent(getActivity(), DeptChooseActivity.class);
                                        }
                                        intent.putExtra("selectedList",(Serializable) selectedList);
                                        startActivityForResult(intent, REQUEST_CLASS_SELECT);
                                    }
                                });
                            } else {
                                L.i(TAG, "全校通知");
                                classIds="";
                                tv_class.setText("全校");
                                rl_range.setOnClickListener(null);
                            }
                        }
                    });
                }
            });
        } else {
            // classIds starts as "", so after this line it holds just the teacher's own class, for
            // example "" + "15" gives "15".
            classIds=classIds+classId;
            L.i(TAG, "初始化classIds-"+classIds);
            tv_class.setText(className);
            rl_range.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if ("64".equals(spu.getString("role_id"))) {//管理员
                        intent = new Intent(getActivity(), NoticeDeptActivity.class);
                    } else {//老师
                        intent = new Intent(getActivity(), DeptChooseActivity.class);
                    }
                    intent.putExtra("selectedList", (Serializable) selectedList);
                    startActivityForResult(intent, REQUEST_CLASS_SELECT);
                }
            });
        }


        // Assigned after the picker listeners that use it are registered; those listeners only run
        // on later clicks, by which point this field is set.
        tv_notice_type=(TextView)findViewById(R.id.tv_notice_type);
        // Default type: "1" for the administrator, "2" for every other role.
        tv_notice_type.setText(noticeTypeList.get(0).name);
        noticeType=noticeTypeList.get(0).type;
        rl_notice_tag=(RelativeLayout)findViewById(R.id.rl_notice_tag);
        rl_notice_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current tags are passed in, and the tag screen returns the new list under
                // the same key.
                Intent intent=new Intent(getActivity(),NoticeTagActivity.class);
                intent.putExtra("noticeTagList", (Serializable) noticeTagList);
                startActivityForResult(intent,REQUEST_NOTICE_TAG);
            }
        });
        tv_notice_tag=(TextView)findViewById(R.id.tv_notice_tag);
        // Shows "无" until tags come back from the tag screen.
        tv_notice_tag.setText("无");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result that carries data is applied; a result without
        // data leaves all state unchanged.
        if(data!=null) {
            if (requestCode == REQUEST_CLASS_SELECT) {
                // The ids in classIds and the names shown in tv_class are both rebuilt from this
                // same list, which keeps them in step.
                selectedList = (List<DeptInfo>) data.getSerializableExtra("selectedList");
                L.i(TAG, "选择的班级范围--" + selectedList.toString());
                tv_class.setText(convertToString(selectedList, 2 ));
                classIds = convertToString(selectedList, 1);
                L.i(TAG, "回传选择的班级id--" + selectedList.toString());
            } else if (requestCode == REQUEST_CODE_EDIT_CONTENT) {//通知
                noticeContent = data.getStringExtra("content");
                // Html.fromHtml gives styled text, and appending "" turns it into a plain String
                // for display; the HTML itself stays in noticeContent.
                tv_notice_content.setText(Html.fromHtml(noticeContent) + "");
            } else if (requestCode == REQUEST_NOTICE_TAG) {//标签
                noticeTagList = (List<NoticeTag>) data.getSerializableExtra("noticeTagList");
                // Only the first tag's name is shown.
                tv_notice_tag.setText(convertNoticeTagList(noticeTagList));
            }
        }
    }

    /**把list转化成String*/
    private String convertToString(List<DeptInfo> selectedList,int type){
        // Joins ids (type 1) or names (any other type) with commas; for example, ids 11 and 12
        // become "11,12". A null or empty list gives "".
        String dist="";
        if(!Utils.listIsNullOrEmpty(selectedList)){
            for(DeptInfo deptInfo:selectedList){
                if(type==1) {
                    dist = dist + deptInfo.deptId + ",";
                }else{
                    dist = dist + deptInfo.deptName + ",";
                }
            }
            if(!Utils.isEmpty(dist)){
                // Drops the trailing comma that the loop leaves after the last item.
                dist=dist.substring(0,dist.length()-1);
            }

        }
        return dist;
    }

    private String convertNoticeTagList(List<NoticeTag> selectedList){
        String dist="";
        if(!Utils.listIsNullOrEmpty(selectedList )){
            // Reads the field noticeTagList, which onActivityResult assigns from the same returned
            // list just before calling this method.
            dist=noticeTagList.get(0).name;
        }
        return dist;
    }



    /**发布通知*/
    public void addNotice() {
       // The scope is checked before the title: class notices need classIds, and the other types
       // need schoolId, since that value is sent as classIds.
       if("2".equals(noticeType)){
           if(Utils.isEmpty(classIds)){
               ToastUtil.showToast(getActivity(),"请选择发布范围");
               return;
           }
       }else{
           if(Utils.isEmpty(schoolId)){
              ToastUtil.showToast(getActivity(),"请选择发布范围");
               return;
           }
       }
        final String noticeTitle=et_notice_title.getText().toString();
        // Checks run in order and stop at the first failure; for example, a 1-character title is
        // rejected as too short, and a 21-character title as too long.
        if(Utils.isEmpty(noticeTitle)){
            ToastUtil.showToast(getActivity(),"请输入标题");
        }else if(noticeTitle.length()<2){
            ToastUtil.showToast(getActivity(),"标题不能少于2个字");
        }else if(noticeTitle.length()>20){
            ToastUtil.showToast(getActivity(),"标题不能超过20个字");
        }else if(Utils.isEmpty(noticeContent)){
            ToastUtil.showToast(getActivity(),"请输入通知内容");
        }else if(tv_notice_content.getText().length()>1000){
            ToastUtil.showToast(getActivity(),"通知内容不能超过1000字");
        } else{
            // Not cancelable; onPostExecute hides it on every outcome.
            progressDialogUtil.showUnCancelDialog("正在发布...");
            new AsyncTask<Void,Void,String>(){
                @Override
                protected String doInBackground(Void... params) {
                    // Stays null if building the request, the network call or reading the body
                    // throws; onPostExecute reports that as "发布失败".
                    String result=null;
                    BasicHttpParams httParms=new BasicHttpParams();
                    // 10 s to connect and 60 s of socket inactivity, in milliseconds.
                    HttpConnectionParams.setConnectionTimeout(httParms,10000);
                    HttpConnectionParams.setSoTimeout(httParms,60*1000);
                    HttpClient client=new DefaultHttpClient(httParms);
                    HttpPost post=new HttpPost(HttpUrl.URL_ADD_JXHD_NOTICE);

                    MultipartEntity mentity = new MultipartEntity();
                    try {
                        // A new token is derived from the stored one for each request.
                        mentity.addPart("token",new StringBody(TokenUtil.generateNewToken(spu.getString("token")), Charset.forName("UTF-8")));
                        mentity.addPart("bizType", new StringBody("notice", Charset.forName("UTF-8")));
                        mentity.addPart("clientType", new StringBody("android", Charset.forName("UTF-8")));
                        mentity.addPart("noticeTitle", new StringBody(noticeTitle, Charset.forName("UTF-8")));
                        // Each "%" is escaped before sending, so "50%" goes out as "50%25".
                        mentity.addPart("noticeContent", new StringBody(noticeContent.replace("%", "%25"), Charset.forName("UTF-8")));
                        mentity.addPart("noticeType", new StringBody(noticeType, Charset.forName("UTF-8")));
                        mentity.addPart("noticeLevel", new StringBody("1", Charset.forName("UTF-8")));
                        mentity.addPart("userId", new StringBody(spu.getString("userId"), Charset.forName("UTF-8")));
                        // An administrator sends schoolId as classIds for school-wide types; a
                        // teacher always sends classIds.
                        if("64".equals(roleId)){
                            L.i(TAG,"学校管理classId--"+classIds);
                            if("2".equals(noticeType)) {//班级通知
                                mentity.addPart("classIds", new StringBody(classIds, Charset.forName("UTF-8")));
                            }else{//全校通知
                                mentity.addPart("classIds", new StringBody(schoolId, Charset.forName("UTF-8")));
                            }
                        }else{
                            L.i(TAG,"班级老师classId--"+classIds);
                            mentity.addPart("classIds", new StringBody(classIds, Charset.forName("UTF-8")));
                        }

                        if(!Utils.isEmpty(imagePath)){
                            // The file name is the last path segment; for example,
                            // "/sdcard/pic/a.jpg" gives "a.jpg". Without an image, fileTitle is
                            // still sent, as an empty value.
                            String[] pathSegments=imagePath.split("/");
                            mentity.addPart("fileTitle", new StringBody(pathSegments[pathSegments.length - 1], Charset.forName("UTF-8")));
                            mentity.addPart("attachment", new FileBody(new File(imagePath)));
                        }else{
                            mentity.addPart("fileTitle", new StringBody("", Charset.forName("UTF-8")));
                        }
                        // Tag ids keep a trailing comma, so ids 5 and 7 give "5,7,"; the label
                        // part is left out when there are no tags.
                        if(!Utils.listIsNullOrEmpty(noticeTagList)){
                            String tags="";
                            for(NoticeTag noticeTag :noticeTagList){
                                tags=tags+noticeTag.id+",";
                            }
                            mentity.addPart("label", new StringBody(tags, Charset.forName("UTF-8")));
                        }
                        post.setEntity(mentity);
                        HttpResponse resp=client.execute(post);
                        // The body is decoded by EntityUtils using the response charset, or
                        // ISO-8859-1 when none is declared.
                        result= EntityUtils.toString(resp.getEntity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    if(result!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String rescode=jsonObject.optString("rescode");
                            String resmsg=jsonObject.optString("resmsg");
                            // Code "12088" (marked as login expired) waits for the user to
                            // confirm, then tears down the session and opens the login screen.
                            if("12088".equals(rescode)){//登陆过期
                                LibDailogUtil libDailogUtil = new LibDailogUtil(getActivity());
                                libDailogUtil.showOkDialog(getActivity(), "温馨提示", "由于您长时间未操作，您的登录信息已过期，请重新登录。", new LibDailogUtil.OnDialogSureClickListener() {
                                    @Override
                                    public void onDialogSureClick() {
                                        // The main screen is finished through its static
                                        // reference, and both the IM session and the app session
                                        // are logged out before LoginActivity starts.
                                        if (MainIMActivity.sMainActivity != null) {
                                            MainIMActivity.sMainActivity.finish();
                                        }
                                        IMHelper.getInstance().logout(true, null);

                                        BaseApplication.getInstance().logout();

                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                            }else if("10000".equals(rescode)){//发布成功
                                ToastUtil.showToast(getActivity(),"发布成功");
                                // When the host is NoticeAddActivity, RESULT_OK goes back to
                                // whoever started it; any other host opens the notice list
                                // instead. The host is finished in both cases.
                                if(getActivity().getClass().getName().equals(NoticeAddActivity.class.getName())){
                                    getActivity().setResult(Activity.RESULT_OK);
                                }else {
                                    startActivity(new Intent(getActivity(), NoticeActivity.class));
                                }
                                getActivity().finish();
                            }else{
                                // Any other rescode shows the server's resmsg as it is.
                                ToastUtil.showToast(getActivity(),resmsg);
                            }
                        } catch (Exception e) {
                            // Reached when the body is not valid JSON, among other failures; the
                            // user sees the generic failure toast.
                            e.printStackTrace();
                            ToastUtil.showToast(getActivity(),"发布失败");
                        }
                    }else{
                        ToastUtil.showToast(getActivity(),"发布失败");
                    }
                    // The dialog, if still held, is hidden on every path, including parse failures. This runs
                    // after the activity may already have been finished above.
                    if (progressDialogUtil != null) {
                        progressDialogUtil.hide();
                    }
                    super.onPostExecute(result);
                }
            }.execute();

        }
    }

    /**
     * Finishes the host activity without publishing.
     */
    public void back(View v){
        getActivity().finish();
    }


    /**
     * Callback from the host's NoticeListener; it runs the same validation and upload as
     * addNotice.
     */
    @Override
    public void publishNotice() {
        addNotice();
    }

    /**
     * Pairs the type code sent as noticeType with the label shown to the user; it is an inner
     * class, so each instance keeps a reference to the fragment.
     */
    public class NoticeType{
        public NoticeType(String type,String name){
            this.type=type;
            this.name=name;
        }
        public String type;
        public String name;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, onPostExecute sees null and skips hiding the dialog.
        progressDialogUtil = null;
    }
}
