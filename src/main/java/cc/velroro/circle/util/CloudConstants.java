/*
 * Collects two compile-time feature switches and a set of fixed string keys that other code uses
 * to name stored or handed-over values. The class holds no logic, and callers read the values
 * directly.
 */
package cc.velroro.circle.util;

public class CloudConstants {

	/**
	 * 是否打印库日志
	 */
	public static final boolean CLOUDLIB_LOG_ENABLED = false;
	
	/**
	 * 是否启用sip呼叫
	 */
	public static final boolean SIP_CALL_ENABLED = true;
	
	/**
	 * Compared by exact string wherever it is used, so any change must be made at every place that
	 * produces or reads it.
	 */
	public static final String PHONENUMBER_RECEIVE_NAME = "hk.cloudtech.cloudcall.recbroad";
	
	//登录错误返回码的key
	public static final String LOGIN_ERROR = "constants_login_error";
	//登录错误返回信息的key
	public static final String LOGIN_ERROR_TEXT = "constants_login_error_text";
	
	//验证码的key
	public static final String PREF_CODE_KEY = "pref_code_key";
	
	//应用是否进行性能测试
	public static final String CLOUD_PERFORMANCE="CLOUD_PERFORMANCE";
	
    /**
     * These constants are only names. Two keys with the same text address the same entry, so a new
     * key needs text that no other key here already uses.
     */
    public static final String GROUPTYPE="grouptype";
	public static final String USER_ID = "cloudconstant_userid";
	public static final String TYPE = "cloudconstant_type";
	public static final String PHONE_NUMBER = "cloudconstant_phone_number";
	/**
	 * XMPP_DATA and DATA below both hold "cloudconstant_data", so wherever they serve as keys they
	 * read and write the very same entry.
	 */
	public static final String XMPP_DATA = "cloudconstant_data";
	public static final String XMPP_DATA_MUTIL =	"cloudconstant_data_mutil";
	public static final String VERSION =	"cloudconstant_version";
	public static final String CODE =	"cloudconstant_code";
	public static final String URL =	"cloudconstant_url";
	public static final String MESSAGE =	"cloudconstant_message";
	public static final String FILESIZE =	"cloudconstant_filesize";
	public static final String MD5 = "cloudconstant_md5";
	public static final String CONTACT_ID = "cloudconstant_contactid";
	public static final String ADV_VALUE =	"cloudconstant_advvalue";
	public static final String NAME =	"cloudconstant_name";
	/**
	 * Unlike its neighbours, FROM is not final. Any code can reassign it at runtime, and every
	 * later reader sees the new value.
	 */
	public static String FROM = "from";
	public static final String ID = "cloudconstant_id";
	public static final String NUMBER = "cloudconstant_number";
	public static final String COUNT = "cloudconstant_count";
	public static final String DATA = "cloudconstant_data";
	public static final String CALLIDID = "cloudconstant_callid";
	public static final String CALLOUT_TYPE = "cloudconstant_call_type";
	public static final String CALL_FEE = "call_fee";
	public static final String SIP_ERROR_MESSAGE = "sip_error_message";
	/*** 请求呼叫时间  */
	public static final String CALLOUT_TIME ="cloudconstant_call_Time";
	/*** 接受呼叫时间  */
	public static final String ACCEPT_TIME ="cloudconstant_accept_Time";

	/**
	 * CHECK_PHONENUMBER's text lacks the "check" part, yet it still differs from both CHECK_NUMBER
	 * and PHONE_NUMBER ("cloudconstant_phone_number").
	 */
	public static final String CHECK_NUMBER = "cloudconstant_check_number";
	public static final String CHECK_PHONENUMBER = "cloudconstant_phonenumber";
	public static final String KEY = "cloudconstant_key";
	public static final String LIST = "cloudconstant_list";
	public static final String SERIALIZALBE = "cloudconstant_serializable";
	//多人会议号码列表
	public static final String CONFERENCE_CONTACT_LIST = "contact_list";
	//当前通话
	public static final String CURRENT_CALL = "current_call";
	//group
    public static final String FOUNDERID="FOUNDERID";
    public static final String NIKENAME="NIKENAME";

	/**头像地址  user's icon or group's icon*/
	public static final String ICON_URL = "icon_url";

}
