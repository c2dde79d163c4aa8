/*
 * Holds app-wide constants that are fixed when the class is first loaded. Server locations come
 * from JVM system properties, with built-in fallbacks. The rest are REST paths that begin with a
 * slash, status codes, intent-extra and preference keys, and request codes. VERIFY_PIC_WIDTH is
 * computed during static initialization from YuntuApplication's stored context, so this class must
 * not be touched before YuntuApplication.onCreate has run.
 */
package com.talverio.frontiermedic;

public class Constance {

	/**
	 * base url==云图边疆
	 */
	// JVM property frontiermedic.server (e.g. http://127.0.0.1:8000) points the app at a server on this machine
	private static final String SERVER = System.getProperty("frontiermedic.server");
	public static final String BASE_URL = SERVER != null ? SERVER : "http://203.0.113.10:8000";
	public static final String BASE_IMAGE_URL = SERVER != null ? SERVER + "/images/" : "http://images.cdn.example/";
	// 七牛上传地址: null uses Qiniu's own zones
	public static final String UPLOAD_HOST = SERVER != null ? SERVER.replaceFirst("^http://", "") : null;
	// 登录
	public static final String SIGNIN_URL = "/api/v1/user/signin";
	// 发送验证码
	public static final String SIGNUP_URL = "/api/v1/user/signup";

	// 重置密码
	public static final String RESET_URL = "/api/v1/user/reset";
	// 获取七牛uptoken
	public static final String UPTOKEN_URL = "/api/v1/services/uptoken";
	// 获取心电上传list
	public static final String ECG_LIST_URL = "/api/v1/ecg/listing";
	// 获取新心电上传条数
	public static final String ECG_NEW_UPLOAD__URL = "/api/v1/ecg/upload";
	// 获取心电上传详情
	public static final String ECG_UPLOAD_DETAIL_URL = "/api/v1/ecg/doctor";
	// 心电重新上传
	public static final String ECG_REUPLOAD_URL = "/api/v1/ecg/reupload";
	// 检查医生是否认证
	public static final String QUERY_URL = "/api/v1/user/authentication/query";
	// 认证医生
	public static final String VERIFY_URL = "/api/v1/user/verify";
	// 申请医生信息
	public static final String APPLY_URL = "/api/v1/user/authentication/apply";
	// 获取心电列表
	public static final String ECG_ACCEPT = "/api/v1/ecg";
	// 获取心电详情
	public static final String ECG_DETAIL_URL = "/api/v1/ecg";
	// 提交诊断
	public static final String ECG_DIAGNOSE_URL = "/api/v1/ecg";
	// 获取医疗机构列表
	public static final String HOSPITAL_URL = "/api/v1/doctor/hospital";
	// 获取医生账户信息
	public static final String PERSON_ACCOUNT_URL = "/api/v1/myself/account";
	// 修改个人信息
	public static final String PERSON_CHANGE_PROFILE_URL = "/api/v1/myself/profile";
	// 获取银行卡列表
	public static final String PERSON_BANK_LIST_URL = "/api/v1/myself/bank/listing";
	// 绑定银行卡
	public static final String PERSON_BIND_BANK_URL = "/api/v1/myself/bank/card";
	// 获取个人收益解释
	public static final String PERSON_REVENUE_LIST_URL = "/api/v1/myself/revenue/listing";
	// 获取我的最爱列表
	public static final String PERSON_FAVORITE_LIST_URL = "/api/v1/myself/favorite/listing";
	// 获取我的通知数
	public static final String PERSON_NOTICE_LIST_URL = "/api/v1/myself/notice/listing";
	// 获取通知类型
	public static final String PERSON_NOTICE_TYPE_LIST_URL = "/api/v1/myself/notice/msgtype";
	// 获取个人信息
	public static final String PERSON_PROFILE_URL = "/api/v1/myself/profile";
	// 获取ECG交易价格
	public static final String ECG_PRICE_URL = "/api/v1/ecg/price";
	// 获取医生列表
	public static final String DOCTOR_LIST_URL = "/api/v1/ecg/doctor/listing";
	// 获取心电历史列表
	public static final String HISTORY_LIST_URL = "/api/v1/ecg/history/listing";
	// 获取心电标签列表
	public static final String ECG_TAG_LIST_URL = "/api/v1/ecg/tag/listing";
	
	// 我的医友列表
	public static final String MED_LINK_MAN_LIST_URL = "/api/v1/group/friend/listing";
	// 添加或删除医友
	public static final String MED_ADD_DEL_LIST_URL = "/api/v1/group/friend";
	// 获取聊天列表
	public static final String MED_CHAT_LIST_URL = "/api/v1/group/chat/listing";
	// 获取医友信息
	public static final String MED_INFOR_URL = "/api/v1/group/friend";
	//删除聊天
	public static final String MED_CHAT_DEL_URL="/api/v1/group/chat/delete";
	//消息列表
	public static final String MED_MSG_LIST_URL = "/api/v1/group/msg/listing";

	//指定日期的预约信息
	public static final String APPOINTMENT_PERDAY_LIST_URL = "/api/v1/subscription/perday/listing";
	//创建预约记录
	public static final String APPOINTMENT_CREATE_URL = "/api/v1/subscription/create";
	//查询预约记录
	public static final String APPOINTMENT_INFO_URL = "/api/v1/subscription";
	//查询预约记录列表
	public static final String APPOINTMENT_LISTING_URL = "/api/v1/subscription/listing";
	//更新预约状态为发起
	public static final String APPOINTMENT_ACTION_URL = "/api/v1/subscription/action";
	//更细预约状态为关闭
	public static final String APPOINTMENT_CLOSE_URL = "/api/v1/subscription/close";
	//更新预约状态为被系统接受
	public static final String APPOINTMENT_ACCEPT_URL = "/api/v1/subscription/accept";
	//对预约进行评价
	public static final String APPOINTMENT_APPRAISE_URL = "/api/v1/subscription/appraise";


	
	//随访模块
	//聊天人列表参数
	public static final String FOLLOW_CHAT_MAN_LIST="/api/v1/followup/listing";
	//添加或移除收藏列表参数
	public static final String FOLLOW_FAVORITE="/api/v1/followup/patient/favorite";
	//取得聊天记录
	public static final String FOLLOW_PATIENT_COURSE_INFOR="/api/v1/followup/message/";
	//查看病历详情
	public static final String FOLLOW_PATIENT_COURSE_INFOR_CHAT_LIST="/api/v1/followup/";
	//新建病程
	public static final String FOLLOW_PATIENT_COURSE_LIST="/api/v1/followup/course/listing";
	//取得患者分组信息
	public static final String FOLLOW_PATIENT_MAN_LIST="/api/v1/followup/patient/listing";

	/**
	 * SUCCESS is 10000 and FAIL1 through FAIL4 are the four integers that follow it.
	 */
	public static final int SUCCESS= 10000;
	public static final int FAIL1= 10001;
	public static final int FAIL2= 10002;
	public static final int FAIL3= 10003;
	public static final int FAIL4= 10004;
	

	public static final String CHATTYPE = "chattype";
	public static final String RECVER_ID = "recver_id";
	/**
	 * The stored key is spelled "revcer_name", unlike the constant's name, so code that writes and
	 * code that reads this extra must both use the constant rather than a typed literal.
	 */
	public static final String RECVER_NAME = "revcer_name";
	public static final String RECVER_AVATAR = "recver_avatar";
	public static final int CHAT_TYPE_FOLLOW = 1;
	public static final int CHAT_TYPE_GROUP = 2;

	public static final String COMMIT_ECG_IMAGE = "ecg";
	public static final String COMMIT_VERIFY_INFO_USER = "user";

	/**
	 * This is read from its own property, independent of frontiermedic.server, so pointing
	 * everything at a local machine needs both properties set.
	 */
	public static final String IM_URL = System.getProperty("frontiermedic.im", "ws://203.0.113.10:8080/wschat/");


	public static final String CONTENT_TYPE="application/json";
	public static final String CHARSET="utf-8";
	public static final String TEST_TOKEN="YOUR_TEST_TOKEN";
	// 登陆成功后SharedPreferences存储的token，userid，密码
	public static final String SP_ALIAS = "alias";
	/**
	 * These values are stored identifiers; changing one leaves data saved under the old value
	 * unreachable.
	 */
	public static final String SP_NAME = "yuntu";
	public static final String SP_TOKEN = "token";
	public static final String SP_PHONE = "phone";
	public static final String SP_PASSWD = "passwd";
	public static final String SP_USERID = "userid";
	public static final String SP_AVATAR = "avatar";
	
	public static final int CHAT_COMMAND_SYSTEM = 1;
	public static final int CHAT_COMMAND_USER = 2;
	
	/**
	 * 1024*80 evaluates to 81920.
	 */
	public static final int IM_PACKAGE_SIZE = 1024*80;
	public static final int IM_PACKAGE_COUNT = 20;
	/**
	 * The three message codes are distinct values 1, 2 and 3.
	 */
	public static final int MSG_CODE_TEXT=1;
	public static final int MSG_CODE_IMAGE=2;
	public static final int MSG_CODE_AUDIO=3;
	//跳转到发送图片界面对应的请求码
	public static final int REQUEST_SEND_LOCAL_IMAGE = 10001;
	/**
	 * These request codes share the numeric values of FAIL1 and FAIL2, so a bare number does not
	 * tell which set it came from.
	 */
	public static final int REQUEST_SEND_LOCAL_CAMERA = 10002;

	/**
	 * The five verify codes, 999 through 1003, are distinct from one another.
	 */
	public static final int VERIFY_CARD_POSITIVE_CODE = 1000;
	public static final int VERIFY_CARD_NEGATIVE_CODE=1001;
	public static final int VERIFY_CARD_PERSON_CODE=1002;
	public static final int VERIFY_CARD_LICENSE_CODE=1003;
	public static final int VERIFY_BITMAP_CODE= 999;
	/**
	 * This is in milliseconds, since SplashActivity passes it to Handler.postDelayed, so 2000 is
	 * two seconds.
	 */
	public static final int SPLASH_TIME =2000;

	/**
	 * This runs in the static initializer. If gainContext still returns null because
	 * YuntuApplication.onCreate has not run, getResources throws, and the whole class fails to
	 * initialize, taking every constant with it. getDimension returns pixels as a float, and the
	 * cast truncates, for example 120.75 to 120.
	 */
	public static final int VERIFY_PIC_WIDTH= (int) YuntuApplication.gainContext().getResources().getDimension(R.dimen.image_verify_width);
}
