/*
 * Holds the request addresses the app's network code uses, as public static final strings grouped
 * by feature: login and account, registration, classes and contacts, notices, homework,
 * attendance, albums, votes, teaching resources, payment, online homework, messaging, courseware,
 * documents, scores and dorm roll call. Two base strings are built from BaseApplication.domain
 * plus a fixed service path, and each endpoint constant is one of those bases with a path
 * appended, so a different domain moves every address at once. Nothing here sends requests or
 * holds mutable state; the strings are fixed when the class is first initialized.
 * URL_MATERIAL_FOLDER_DELETE alone ends in a slash, so any text appended to it becomes a further
 * path segment.
 */
package com.altetro.rebirth.loaddata;

import com.altetro.rebirth.base.BaseApplication;

/**
 * Every field is a static final string, so the whole table is evaluated once, in textual order,
 * when HttpUrl is first initialized, and it reads BaseApplication.domain as it is at that moment.
 * If that field is assigned at runtime, the assignment has to happen before any code first touches
 * HttpUrl; otherwise the endpoints keep the earlier value for the life of the process. A null
 * domain is not an error here: string concatenation writes it as the text "null", giving paths
 * such as "null/api/nzp-core-openapi-server/rest/auth/loginc".
 */
public class HttpUrl {
    // 服务器请求地址 启动调试用
    public static final String DEV_HTTP_POST="http://192.168.11.22";
    /*测试服地址*/
    public static final String DEBUG_HTTP_POST="http://203.0.113.25";
    // 服务器请求地址
    /*正式服地址*/
    public static final String PRODUCT_HTTP_POST="http://www.school-portal.example";

    //域名统一管理
    public static final String SERVER_OPENAPI = BaseApplication.domain+"/api/nzp-core-openapi-server/rest";

    /**
     * Second base, built the same way as SERVER_OPENAPI. With a domain of "D" it yields
     * "D/erc/nzp-erc-resource-server/rest", and URL_RESOURCE_LIST then becomes
     * "D/erc/nzp-erc-resource-server/rest/resource/local/resourcePage". Only the URL_RESOURCE_*
     * constants append to this base; the two video constants listed among them append to
     * SERVER_OPENAPI. Both bases must stay declared above every constant that uses them, because
     * Java rejects a static initializer that reads a later static field by its simple name. The
     * domain is joined with no separator check, so a domain ending in a slash produces a double
     * slash before "erc".
     */
    public static final String SERVER_RESOURCE = BaseApplication.domain+"/erc/nzp-erc-resource-server/rest";


    /**
     * 登录
     */
    public static final String URL_LOGIN = SERVER_OPENAPI + "/auth/loginc";
    /**
     * 登出
     */
    public static final String URL_LOGIN_OUT = SERVER_OPENAPI + "/auth/logout";
    /**
     * 获取短信验证码
     */
    public static final String URL_GET_SMS_CODE = SERVER_OPENAPI + "/auth/validate/rksmscode";
    /**
     * 忘记判断手机号和验证码
     */
    public static final String URL_PASSWORD_RESET = SERVER_OPENAPI + "/auth/validate/rksms/validate/password";
    /**
     * 信鸽推送 绑定 账号与设备
     */
    public static final String URL_BIND_PUSH = SERVER_OPENAPI + "/user/eoa/bind/xgpush";
    /**
     * 信鸽推送 解绑 账号与设备
     */
    public static final String URL_UNBIND_PUSH = SERVER_OPENAPI + "/user/eoa/unbind/xgpush";

    /**
     * Device binding under the /user/push path, separate from the URL_BIND_PUSH and
     * URL_UNBIND_PUSH pair above, which sit under /user/eoa. With a domain of "D" this resolves to
     * "D/api/nzp-core-openapi-server/rest/user/push/bind_push_device". The three strings differ
     * only in their paths, so nothing in this class ties a bind to a matching unbind.
     */
    public static final String URL_BIND_PUSH_DEVICE = SERVER_OPENAPI + "/user/push/bind_push_device";
    /**
     * 修改登录密码
     */
    public static final String URL_MODIFY_PASSWD = SERVER_OPENAPI + "/user/cud/modify_passwd";

    /**
     * 修改用户头像
     */
    public static final String URL_MODIFY_AVATAR = SERVER_OPENAPI + "/publish/modify_avatar";
    /**
     * 更换手机号判断密码
     */
    public static final String URL_MODIFY_TELNUM = SERVER_OPENAPI + "/auth/validate/userPwd/validate";
    /**
     * 更换手机号获取验证码
     */
    public static final String URL_MODIFY_TELNUM_CODE = SERVER_OPENAPI + "/auth/validate/mmsmscode";
    /**
     * 用户注册
     * 获取验证码
     */
    public static final String URL_REGISTER_GET_SMS_CODE = SERVER_OPENAPI + "/user/register/get_sms_code";

    /**
     * 用户注册
     * 注册
     */
    public static final String URL_REGISTER = SERVER_OPENAPI + "/user/register/validate_register";
    /**
     * 用户注册
     * 获取学校列表
     */
    public static final String URL_QUERY_SCHOOL_LIST = SERVER_OPENAPI + "/user/register/query_school_list";

    /**
     * 用户注册v2
     * 获取年级列表
     */
    public static final String URL_QUERY_GRADE_LIST = SERVER_OPENAPI + "/user/register/query_dept_list";
    /**
     * 用户注册v2
     * 获取班级列表
     */
    public static final String URL_QUERY_CLASS_LIST = SERVER_OPENAPI + "/user/register/query_class_list";

    /**
     * 用户注册
     * 立即注册
     */
    public static final String URL_APPLY = SERVER_OPENAPI + "/user/register/apply_v2";

    /**
     * 按班级、用户名和角色查询用户列表
     */
    public static final String URL_STUDENT_LIST = SERVER_OPENAPI + "/user/class/queryUserListByClassAndUserNameAndRole";
    /**
     * 新成员列表
     */
    public static final String URL_NEW_MEMBER_LIST = SERVER_OPENAPI + "/user/class/new_member_list";
    /**
     * 未审批列表
     */
    public static final String URL_EMPTY_APPLY_LIST = SERVER_OPENAPI + "/user/class/empty_apply_list";
    /**
     * 审核
     */
    public static final String URL_AUDIT_APPLY = SERVER_OPENAPI + "/user/register/finish_v2";
    /**
     * 通讯录分页查询
     */
    public static final String URL_CONTACT_LIST = SERVER_OPENAPI + "/user/jxhd/contanctsByUserId";
    /**
     * 查用户详细
     */
    public static final String URL_CONTACT_DETAIL = SERVER_OPENAPI + "/user/class/user_detail";
    /**
     * 性别修改
     */
    public static final String URL_CONTACT_GENDER = SERVER_OPENAPI + "/user/class/modify_my_gender";

    /**
     * 查询作业配置
     */
    public static final String URL_HOMEWORK_CONFIG = SERVER_OPENAPI + "/homework/get_school_homework_type";
    /**
     * 根据班级获取时间
     */
    public static final String URL_HOMEWORK_REMAIN_TIME = SERVER_OPENAPI + "/homework/get_late_time_by_classids";
    /**
     * 根据班级id查消息
     */
    public static final String URL_MESSAGE_LIST = SERVER_OPENAPI + "/user/class/message_list";
    /**
     * 清空消息
     */
    public static final String URL_EMPTY_MY_MSG_LIST = SERVER_OPENAPI + "/user/class/empty_my_msg_list";
    /**
     * 查用户身处几个班级
     */
    public static final String URL_IN_WHICH_CLASS = SERVER_OPENAPI + "/user/class/in_which_class";
    /**
     * 查我的班级
     */
    public static final String URL_QUERY_INDIVIDUAL_CLASS = SERVER_OPENAPI + "/user/class/my_classes";
    /**
     * 我要转班
     */
    public static final String URL_EXIT_CLASS = SERVER_OPENAPI + "/user/class/jump_out_from_class";
    /**
     * 我要退班
     */
    public static final String URL_REMOVE_CLASS = SERVER_OPENAPI + "/user/class/remove_from_class";

    /**
     * 查最新版本号，看是否需要更新
     */
    public static final String URL_QUERY_LATEST_VERSION = SERVER_OPENAPI + "/app/conf/query_newly_version";

    /**
     * 获取二维码列表
     */
    public static final String URL_QUERY_QRCODE_LIST = SERVER_OPENAPI + "/user/class/query_qrcode_list";
    /**
     * 查学校配置
     */
    public static final String URL_FIND_SCHOOL_INFO = SERVER_OPENAPI + "/user/class/find_school_info";
    /**
     * 查询用户班级角色及角色权限（无班级，无权限）
     */
    public static final String URL_QUERY_USER_CLASS_INFO = SERVER_OPENAPI + "/user/jxhd/permissionClient";
    /**
     * 查询首页菜单列表
     */
    public static final String URL_APP_CONFIG_LIST = SERVER_OPENAPI + "/sso/user_menu/user_menu_client_list";
    /**
     * 大屏登录
     */
    public static final String URL_QUERY_BIG_SCREEN_LOGIN = SERVER_OPENAPI + "/auth/lscode/login";

    /**
     * 推送消息
     * 查置顶消息
     */
    public static final String URL_FIND_TOP_PUSHMSG = SERVER_OPENAPI + "/pushmsg/find_top_pushmsg";
    /**
     * 分页查消息列表
     */
    public static final String URL_FIND_MESSAGE_LIST = SERVER_OPENAPI + "/pushmsg/find_msg_list";
    /**
     * 更新消息已读人数
     */
    public static final String URL_UPDATE_READ_NUM = SERVER_OPENAPI + "/pushmsg/update_read";
    /**
     * 删除消息
     */
    public static final String URL_DELETE_PUSH_MESSAGE = SERVER_OPENAPI + "/pushmsg/delete_detail";
    /**
     * 查询行政班级树
     */
    public static final String URL_FIND_DEPE_TREE = SERVER_OPENAPI + "/user/class/find_dept_tree";
    /**
     * 查询孩子
     */
    public static final String URL_CHILD_LIST = SERVER_OPENAPI + "/user/child/queryChild";
    /**
     * 家长修改学生密码
     */
    public static final String URL_MODIFY_STUDENT_PASSWORD = SERVER_OPENAPI + "/user/cud/modify_passwd_by_parent";
    /**
     * 获取课程列表
     */
    public static final String URL_COURSE_LIST = SERVER_OPENAPI + "/course_classroom_schedule/course_classroom_schedule_detail";
    /**
     * 获取成长记录列表
     */
    public static final String URL_DAILY_LIST = SERVER_OPENAPI + "/stu_daily_per/query_appraises";
    /**
     * 获取成长记录详情
     */
    public static final String URL_DAILY_DETAIL = SERVER_OPENAPI + "/stu_daily_per/get";


    /**
     * >>通知
     * 查询列表
     */
    public static final String URL_QUERY_JXHD_NOTICE = SERVER_OPENAPI + "/notice/query_notices";
    /**
     * 查详细信息
     */
    public static final String URL_GET_JXHD_NOTICE = SERVER_OPENAPI + "/notice/get_jxhd_notice";
    /**
     * 发布
     */
    public static final String URL_ADD_JXHD_NOTICE = SERVER_OPENAPI + "/publish/add_jxhd_notice";
    /**
     * 删除人员版通知
     */
    public static final String URL_NOTICE_DELETE = SERVER_OPENAPI + "/notice/del_jxhd_notice_by_user";
    /**
     * 编辑通知
     */
    public static final String URL_NOTICE_EIDT = SERVER_OPENAPI + "/notice/modify_notice";
    /**
     * 通知标签
     */
    public static final String URL_NOTICE_TAG = SERVER_OPENAPI + "/notice/get_jxhd_label";
    //</通知



    /**
     * >>作业
     */
    public static final String URL_QUERY_JXHD_HOMEWORK = SERVER_OPENAPI + "/homework/query_jxhd_homework_rel";
    /**
     * 查询作业详情
     */
    public static final String URL_GET_JXHD_HOMEWORK = SERVER_OPENAPI + "/homework/get_jxhd_homework";
    /**
     * 发布作业
     */
    public static final String URL_ADD_JXHD_HOMEWORK = SERVER_OPENAPI + "/publish/add_jxhd_homework";
    /**
     * 删除作业
     */
    public static final String URL_HOMEWORK_DELETE = SERVER_OPENAPI + "/homework/del_jxhd_homework_by_user";

    /**
     * 批量删除作业
     */
    public static final String URL_HOMEWORK_DELETE_BATCH = SERVER_OPENAPI + "/homework/del_homework_batch";

    /**
     * 编辑作业
     */
    public static final String URL_HOMEWORK_EDIT = SERVER_OPENAPI + "/homework/modify_jxhd_homework";
    //</作业

    /**
     * >>考勤
     * 老师端班级所有考勤记录
     */
    public static final String URL_QUERY_ATTENDANCE_TEACHER = SERVER_OPENAPI + "/kaoqing/get_classid_record";
    /**
     * 家长端全部考勤记录
     */
    public static final String URL_QUERY_ATTENDANCE_PARENT = SERVER_OPENAPI + "/kaoqing/get_record_by_studentId";
    /**
     * 考勤详情
     */
    public static final String URL_ATTENDANCE_DETAIL = SERVER_OPENAPI + "/kaoqing/get_kaoqing";
    /**
     * 老师端异常考勤记录
     */
    public static final String URL_QUERY_EXCEPTION_ATTENDANCE = SERVER_OPENAPI + "/kaoqing/get_classid_recordno";

    /**
     * 老师端班级请假记录
     */
    public static final String URL_QUERY_LEAVE_TEACHER = SERVER_OPENAPI + "/kaoqing/get_classid_leave1";
    /**
     * 家长端请假记录
     */
    public static final String URL_QUERY_LEAVE_PARENT = SERVER_OPENAPI + "/kaoqing/get_stid_page_leave";

    /**
     * 请假审核
     */
    public static final String URL_LEAVE_AUDIT = SERVER_OPENAPI + "/kaoqing/audit_leave";
    /**
     * 请假申请
     */
    public static final String URL_LEAVE_ADD = SERVER_OPENAPI + "/kaoqing/add_leave";
    //</考勤
    /**
     * 获取APP已读人数
     */
    public static final String URL_NUMBER_READ_APP = SERVER_OPENAPI + "/homework/query_read_user_number";


    //>>相册
    public static final String URL_QUERY_ALBUM = SERVER_OPENAPI + "/picture/find_by_class_id";
    /**
     * 分页查询相册
     */
    public static final String URL_ALBUM_QUERY_BY_PAGE = SERVER_OPENAPI + "/picture/query_by_page";
    /**
     * 删除相片
     */
    public static final String URL_ALBUM_PHOTO_DELETE = SERVER_OPENAPI + "/picture/delete_app";
    /**
     * 设置置顶
     */
    public static final String URL_ALBUM_TO_TOP = SERVER_OPENAPI + "/picture/to_top";
    /**
     * 位置排序
     */
    public static final String URL_ALBUM_SORT = SERVER_OPENAPI + "/picture/modify_order_picture";

    /**
     * 相片上传
     */
    public static final String URL_ALBUM_UPLOAD = SERVER_OPENAPI + "/picture/add_one";
    /**
     * 相片同步
     */
    public static final String URL_ALBUM_SYNC = SERVER_OPENAPI + "/picture/sync";
    /**
     * 相册列表
     */
    public static final String URL_ALBUM_LIST = SERVER_OPENAPI + "/picture/get_album_list";

    /**
     * 相册创建和修改
     */
    public static final String URL_ALBUM_ADD_OR_UPDATE = SERVER_OPENAPI + "/picture/add_and_update/album";
    /**
     * 根据相册id分页相片
     */
    public static final String URL_ALBUM_PHOTO_LIST = SERVER_OPENAPI + "/picture/get_thumbail_list";
    /**
     * **删除相册
     */
    public static final String URL_ALBUM_DELETE = SERVER_OPENAPI + "/picture/delete_album";
    /**
     * 修改封面
     */
    public static final String URL_ALBUM_COVER_CHANGE = SERVER_OPENAPI + "/picture/modify_content";

    /**
     * 更新相片描述
     */
    public static final String URL_ALBUM_UPDATE_PIC_DES = SERVER_OPENAPI + "/picture/update_picture_descp";

    //</相册

    //>>数字照片考勤接口


    /**
     * 获取班级月度考勤统计
     */
    public static final String URL_PHOTO_ATTENDANCE_CLASS = SERVER_OPENAPI + "/paizhao_statistics/query_attendance_of_app_by_class";

    /**
     * 获取学生月度考勤记录
     */
    public static final String URL_PHOTO_ATTENDANCE_STUDENT = SERVER_OPENAPI + "/paizhao_statistics/query_student_attdance_in_a_month";

    /**
     * 获当天异常考勤记录
     */
    public static final String URL_PHOTO_ATTENDANCE_ABNORMAL_RECORD = SERVER_OPENAPI + "/paizhao_statistics/query_abnormal_attendance_in_one_day";

    /**
     * 获取某个班级下的时间段列表
     */
    public static final String URL_PHOTO_ATTENDANCE_SCHEDULE_TYPE = SERVER_OPENAPI + "/kaoqing/query_schedule_types";

    /**
     * 获取指定时间段的考勤照片
     */
    public static final String URL_PHOTO_ATTENDANCE_SINGEL = SERVER_OPENAPI + "/paizhao_statistics/get_photo_by_date_and_schedule_type";

    /**
     * 获取老师每天考勤记录
     */
    public static final String URL_PHOTO_ATTENDANCE_TEACHER_RECORD = SERVER_OPENAPI + "/paizhao_statistics/query_records_of_app_by_class";
    /**
     * 获取家长/学生每天考勤记录
     */
    public static final String URL_PHOTO_ATTENDANCE_STUDENT_RECORD = SERVER_OPENAPI + "/paizhao_statistics/query_student_record_in_a_month";
    /**
     * 获取单条考勤推送消息内容（推送给老师）
     */
    public static final String URL_PHOTO_ATTENDANCE_PUSH_DETAIL = SERVER_OPENAPI + "/kaoqing/get_paizhaokaoqing";

    //</数字照片考勤接口
    //>>民主评议
    /**
     * 查询评议列表
     */
    public static final String URL_QUERY_VOTE_LIST = SERVER_OPENAPI + "/vote/query_votes";
    /**
     * 发布
     */
    public static final String URL_VOTE_PUBLISH = SERVER_OPENAPI + "/vote/add_vote";
    /**
     * 评议详情
     */
    public static final String URL_VOTE_DETAIL = SERVER_OPENAPI + "/vote/get_vote";
    /**
     * 选项详情
     */
    public static final String URL_VOTE_OPTION_DETAIL = SERVER_OPENAPI + "/vote/get_choice_vote";
    /**
     * 投票
     */
    public static final String URL_VOTE_CAST = SERVER_OPENAPI + "/vote/get_move_vote";
    //</民主评议

    //>>教学资源
    /**
     * 获取目录文件夹
     */
    public static final String URL_RESOURCE_CATALOG_CODE = SERVER_RESOURCE + "/resource/local/catalogList";
    /**
     * 校本资源
     */
    public static final String URL_RESOURCE_LIST = SERVER_RESOURCE + "/resource/local/resourcePage";
    /**
     * 教学资源按班级查目录
     */
    public static final String URL_RESOURCE_CATALOG_BYCLASS = SERVER_RESOURCE + "/resource/local/catalogClassList";
    /**
     * 公共资源
     */
    public static final String URL_RESOURCE_PUBLIC_LIST = SERVER_RESOURCE + "/resource/pub/resourcePage";
    /**
     * 获取资源详情
     */
    public static final String URL_RESOURCE_DETAIL = SERVER_RESOURCE + "/resource/local/fileDetail";
    /**
     * 点赞
     */
    public static final String URL_RESOURCE_PRAISE = SERVER_RESOURCE + "/resource/local/praise";
    /**
     * 添加收藏
     */
    public static final String URL_RESOURCE_STORE = SERVER_RESOURCE + "/resource/local/addStore";
    /**
     * 取消收藏
     */
    public static final String URL_RESOURCE_STORE_CANCEL = SERVER_RESOURCE + "/resource/myFile/delStore";
    /**
     * 添加转发
     */
    public static final String URL_RESOURCE_SHARE = SERVER_RESOURCE + "/resource/local/addShare";
    /**
     * 添加评论
     */
    public static final String URL_RESOURCE_COMMENT_ADD = SERVER_RESOURCE + "/resource/local/comment";
    /**
     * 查询评论
     */
    public static final String URL_RESOURCE_COMMENT_LIST =SERVER_RESOURCE + "/resource/local/commentPage";
    /**
     * 我的资源列表
     */
    public static final String URL_RESOURCE_MY_UPLOAD=SERVER_RESOURCE + "/resource/myFile/page";
    /**
     * 我的转发、收藏
     */
    public static final String URL_RESOURCE_MY_STORE=SERVER_RESOURCE + "/resource/local/storePage";

    /**
     * 视频上传
     */
    public static final String URL_VIDEO_UPLOAD=SERVER_OPENAPI + "/files/MTBPUpload";
    /**
     * 视频纳入直播列表
     */
    public static final String URL_VIDEO_LAUNCH=SERVER_OPENAPI + "/class/ercVideoToClassVideo";
    //</教学资源
    //>>新建资源
    /**
     * 资源删除
     */
    public static final String URL_RESOURCE_DELETE=SERVER_RESOURCE + "/resource/myFile/delete";
    /**
     * 资源添加
     */
    public static final String URL_RESOURCE_ADD=SERVER_RESOURCE + "/resource/file/add";

    //</新建资源
    //缴费管理
    /**
     * 查询缴费列表
     */
    public static final String URL_PAYMENT_LIST=SERVER_OPENAPI + "/pay/allinpay/getPayList";
    /**
     * Payment record looked up by order id. It is the counterpart of URL_PAYMENT_DETAIL_BY_ID just
     * below, which looks the record up by id. Both share the /pay/allinpay prefix with every other
     * payment constant and differ only in the final segment, getPayByOrderId versus getPayById.
     * The caller must pass the key that matches the constant it picks, because both are plain
     * strings and the compiler cannot tell them apart.
     */
    public static final String URL_PAYMENT_ORDER_DETAIL=SERVER_OPENAPI + "/pay/allinpay/getPayByOrderId";
    /**
     * 缴费详情
     */
    public static final String URL_PAYMENT_DETAIL_BY_ID=SERVER_OPENAPI + "/pay/allinpay/getPayById";
    /**
     * 教学班信息
     */
    public static final String URL_PAYMENT_CLASS_DETAIL=SERVER_OPENAPI + "/pay/allinpay/payOrder/payInfoClassDetail";

    /**
     * 录入缴费
     */
    public static final String URL_PAYMENT_UNDERLINE=SERVER_OPENAPI + "/pay/allinpay/postOrderOffline";

    /**
     * 退费
     */
    public static final String URL_PAYMENT_UNDERLINE_ROLLBACK=SERVER_OPENAPI + "/pay/allinpay/unPostOrderOffline";

    /**
     * 无条件注册家长或学生
     */
    public static final String URL_PAYMENT_REG_INVISIBLE_MEMBER=SERVER_OPENAPI + "/pay/allinpay/postRegUser";

    /**
     * 生成订单
     */
    public static final String URL_PAYMENT_GENERATE_ORDER=SERVER_OPENAPI + "/pay/allinpay/getClientRequestPay";
    //</缴费管理

    //线上作业
    /**
     * 查询作业列表
     */
    public static final String URL_ONLINE_HOMEWORK_LIST=SERVER_OPENAPI+"/ercwork/getWorkList";
    /**
     * Detail of one online homework, under the same /ercwork prefix as the list above. Although
     * the segment starts with erc, the constant is built on SERVER_OPENAPI, not SERVER_RESOURCE,
     * so it follows the openapi service path. With a domain of "D" it is
     * "D/api/nzp-core-openapi-server/rest/ercwork/getById".
     */
    public static final String URL_ONLINE_HOMEWORK_DETAIL=SERVER_OPENAPI+"/ercwork/getById";
    /**
     * Third /ercwork endpoint, again appended to SERVER_OPENAPI. The list, detail and this
     * constant each repeat the literal prefix, so a change to that prefix has to be made on all
     * three lines.
     */
    public static final String URL_ADD_USER_CHAPTER_REL=SERVER_OPENAPI+"/ercwork/addUserChapterRel";
    //</线上作业

    //查学段
    public static final String URL_QUERY_LEARN_PERIOD=SERVER_OPENAPI+"/user/class/find_period_list";
    //查年级
    public static final String URL_QUERY_GRADE=SERVER_OPENAPI+"/user/class/find_dept_list";
    //查找班级
    public static final String URL_QUERY_CLASS=SERVER_OPENAPI+"/user/class/find_class_list";
    //查找学科
    public static final String URL_QUERY_SUBJECT=SERVER_OPENAPI+"/tc/subject/query_subject";
    //智慧测评
    //查问卷列表
    public static final String URL_EVALUATE_LIT=SERVER_OPENAPI+"/eval/query_form_list";
    //查询答题
    public static final String URL_EVALUATE_REPORT=SERVER_OPENAPI + "/eval/get_stat_report";
    //写入记录
    public static final String URL_EVALUATE_ADD=SERVER_OPENAPI + "/eval/add_record";

    //学年学期接口合集
    public static final String URL_SCHOOL_SEMESTER=SERVER_OPENAPI + "/school/semester/cascade_query_semester_config";
    /**
     * Second endpoint under /school/semester, beside the semester configuration one above. For a
     * domain of "D" both begin with "D/api/nzp-core-openapi-server/rest/school/semester/" and
     * differ only in the last segment: query_current_time here, cascade_query_semester_config
     * above.
     */
    public static final String URL_QUERY_CURRENT_TIME=SERVER_OPENAPI + "/school/semester/query_current_time";

    //查找当前班级学生
    public static final String URL_QUERY_STUDENT_BY_CLASSID=SERVER_OPENAPI + "/user/class/find_user_classid";


    /**
     * IM即时通讯
     * 用户注册
     */
    public static final String URL_EMCHAT_REGISTER = SERVER_OPENAPI + "/emchat/emuser/initEmUser";
    /**
     * 群创建
     */
    public static final String URL_EMCHAT_GROUP_ADD = SERVER_OPENAPI + "/emchat/group/add";
    /**
     * 根据用户查询班级列表
     */
    public static final String URL_EMCHAT_CLASS_LIST = SERVER_OPENAPI + "/emchat/group/queryListByUserName";
    /**
     * 查群列表
     */
    public static final String URL_EMCHAT_GROUP_LIST = SERVER_OPENAPI + "/emchat/group/queryUserEmGroupList";

    /**
     * 群头像修改
     */
    public static final String URL_EMCHAT_GROUP_AVATAR_MODIFY = SERVER_OPENAPI + "/emchat/group/modifyAvatar";

    /**
     * 群组成员列表
     */
    public static final String URL_EMCHAT_GROUP_MEMBER_LIST = SERVER_OPENAPI + "/emchat/group/queryEmGroupMember";

    /**
     * 批量删除群组成员
     */
    public static final String URL_EMCHAT_GROUP_MEMBER_DELETE = SERVER_OPENAPI + "/emchat/group/batchDeleteGroupMember";

    /**
     * 批量添加群组成员
     */
    public static final String URL_EMCHAT_GROUP_MEMBER_ADD = SERVER_OPENAPI + "/emchat/group/batchAddGroupMember";
    /**
     * 修改群名
     */
    public static final String URL_EMCHAT_GROUPNAME_EDIT = SERVER_OPENAPI + "/emchat/group/modifyEmChatGroupName";
    /**
     * 留言推送
     */
    public static final String URL_EMCHAT_MSG_PUSH = SERVER_OPENAPI + "/emchat/chat/leaveMsgPush";
    /**
     * 聊天记录存储
     */
    public static final String URL_EMCHAT_ADD_CHAT_MSG = SERVER_OPENAPI + "/emchat/chat/addEmChatMsg";
    /**
     * 离线推送
     */
    public static final String URL_EMCHAT_OFFLINE_MESSAGE = SERVER_OPENAPI + "/emchat/chat/sendMessage";


    //授课--课件接口
    /**
     * 获取文件夹列表
     */
    public static final String URL_MATERIAL_FOLDER_LIST = SERVER_OPENAPI + "/media/folder/f_list";
    /**
     * 分页获取文件夹列表
     * */
    public static final String URL_MATERIAL_FOLDER_LIST_BY_PAGE = SERVER_OPENAPI + "/media/folder/p/f_list";

    /**
     * 获取文件列表
     */
    public static final String URL_MATERIAL_FILE_LIST = SERVER_OPENAPI + "/media/folder/p/r_list";
    /**
     * 添加文件夹
     */
    public static final String URL_MATERIAL_FOLDER_ADD = SERVER_OPENAPI + "/media/folder/add";
    /**
     * 编辑文件夹
     */
    public static final String URL_MATERIAL_FOLDER_EDIT = SERVER_OPENAPI + "/media/folder/modify";
    /**
     * 删除文件夹
     */
    public static final String URL_MATERIAL_FOLDER_DELETE = SERVER_OPENAPI + "/media/folder/remove/";
    /**
     * 删除文件
     */
    public static final String URL_MATERIAL_FILE_DELETE = SERVER_OPENAPI + "/media/folder/resource/remove";


    /**
     * 课件审核
     */
    public static final String URL_MATERIAL_FILE_AUDIT = SERVER_OPENAPI + "/media/audit";
    /**
     * 保存上传成功后视频信息
     */
    public static final String URL_MATERIAL_SAVE_INFO=SERVER_OPENAPI + "/class/saveVideoInfo";


    //权限菜单列表
    public static final String URL_PERMISSION_MENU_LIST = SERVER_OPENAPI + "/bcPermission/menu/findMenuParam";


    //公文部分
    /**
     * 分页获取内部文列表
     */
    public static final String URL_TXTINFO_LIST = SERVER_OPENAPI + "/txtinfo/p/txtinfo_list";
    /**
     * 文件类型查看
     */
    public static final String URL_TXTINFO_TYPE_LIST = SERVER_OPENAPI + "/txtinfo/type_list";
    /**
     * 创建内部文
     */
    public static final String URL_TXTINFO_ADD = SERVER_OPENAPI + "/txtinfo/add_txtinfo";
    /**
     * 编辑内部文
     */
    public static final String URL_TXTINFO_EDIT = SERVER_OPENAPI + "/txtinfo/modify_txtinfo";
    /**
     * 校内文详情
     */
    public static final String URL_TXTINFO_DETIAL = SERVER_OPENAPI + "/txtinfo/detail/txtinfo";
    /**
     * 校内文删除
     */
    public static final String URL_TXTINFO_DELETE = SERVER_OPENAPI + "/txtinfo/batch/remove_txtinfo";



    /**
     * 审核内部文
     */
    public static final String URL_TXTINFO_AUDIT = SERVER_OPENAPI + "/txtinfo/audit_txtinfo";


    /**
     * 新成绩分布图接口
     * 镇测成绩列表
     */
    public static final String URL_SCORE_LIST=SERVER_OPENAPI + "/newExam/app_query_exam_list_v2";
    /**
     * 成绩详情（教师端）
     */
    public static final String URL_SCORE_DETIAL_TEACHER=SERVER_OPENAPI + "/newExam/app_query_exam_detail_by_teacher";

    /**
     * 成绩详情（家长端）
     */
    public static final String URL_SCORE_DETIAL_PARENT=SERVER_OPENAPI + "/newExam/app_query_exam_detail_by_parentId";
    /**
     * 成绩公式点击获取数据
     */
    public static final String URL_EXAM_DETAIL=SERVER_OPENAPI + "/exam/getExamInfoV2";

    /**
     * 扫描二维码获取用户信息
     */
    public static final String URL_STUDENT_INFO_BY_USERCODE=SERVER_OPENAPI +"/user/query_user_detail_by_qrcode";

    /**
     * 动录像浏览日志上传
     */
    public static final String URL_VIDEO_MOTITOR_WRITE_LOG=SERVER_OPENAPI +"/bcVideo/lookLog/modify";
    /**
     * 宿舍晚点名列表
     */
    public static final String URL_DORM_LIST = SERVER_OPENAPI + "/dorm_kaoqin_statistic/page_dorm_atnd_statistic_v2";
    /**
     * 宿舍晚点名单个学生记录
     */
    public static final String URL_DORM_DETAIL = SERVER_OPENAPI + "/dorm_kaoqin_statistic/get_adorm_atnd_and_stu_record_v2";

    /**
     * 宿舍晚点名单个宿舍状态编辑
     */
    public static final String URL_DORM_UPDATE_STATUS = SERVER_OPENAPI + "/dorm_kaoqin_statistic/update_attend_state";
    /**
     * 宿舍晚点名推送
     */
    public static final String URL_DORM_PUSH = SERVER_OPENAPI + "/dorm_kaoqin_statistic/attend_push";

    /**
     * 家长修改宝宝昵称
     */
    public static final String URL_NICK_MODIFY = SERVER_OPENAPI + "/user/class/saveOrModifyNickName";

}
