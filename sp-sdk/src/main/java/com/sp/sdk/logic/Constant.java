/*
 * Holds the SDK's shared string keys, request paths and a few numeric codes as static fields, read
 * by the rest of the program without an instance. Most paths have no scheme or host and are
 * relative. The host fields such as BASE_URL, WEBSOCKET_URL and the box URLs are non-final and
 * start empty, so they carry no host until some code assigns them at runtime. The final fields are
 * compile-time constants, while the non-final ones are mutable state shared by every caller in the
 * process.
 */
package com.sp.sdk.logic;

/**
 * All members are static, so each value exists once per class loader and an assignment to a
 * non-final field is seen by every later reader.
 */
public class Constant {
	//服务域名信息
    public static String BASE_URL = "";
    //H5服务器
    public static String BASE_H5_URL = "https://m.host.example";
    //头像生成二维码
    public static final String QR_MOBLIE_URL = "https://s.host.example";
    /**
     * Same value as QR_MOBLIE_URL, but a separate field.
     */
    public static final String SP_MOBLIE_URL= "https://s.host.example";//移动端链接
    /**
     * These page paths start with a slash and already carry the query sdk=3, so any further
     * parameter must be joined with an ampersand, not a question mark.
     */
    public static String LOGIN_H5 = "/login?sdk=3";// 登录页
    public static String GET_PASSWORD_PAGE = "/user/center/get_pass?sdk=3";// 找回密码
    public static String USER_CENTER = "/user/center/index?sdk=3";// 用户中心
    public static String CUSTOMER_SERVICE = "/kefu/kefu.html?sdk=3";// 客服中心
    public static final String URL_CASHCOUPON ="/user/voucher/index";
    //在线客服链接
    public static final String URL_WORKWECHAT ="/WeCom/LeBianPrivateSphere/mini_program_url";//二维码链接
    public static final String URL_WORKWECHAT_CODE ="/WeCom/LeBianPrivateSphere/customer_service_mini_program_url";//H5跳小程序
    /**
     * Unlike most paths here, this one, GAME_GIFT, IMG_CODE_URL and SCROLL_TEXT_URL have no
     * leading slash, so the base they are joined to must end with one or the host and path run
     * together.
     */
    public static String CUSTOMER_AGREEMENT = "err_page/agreement.html";// 用户协议
    /**
     * Ends in game_id/, so a game id is appended as the last segment, e.g.
     * game_gift/card/list/game_id/ followed by 1001.
     */
    public static String GAME_GIFT = "game_gift/card/list/game_id/";// 领取礼包
    public static String TASK_CENTER_URL = "/api/taskSystem.php?do=taskList";//任务
    public static String IMG_CODE_URL = "index/captcha";//图片验证码
    public static String SCROLL_TEXT_URL = "form/item/get/model/game_announcement";//跑马灯
    /**
     * Ends with a question mark, so the query string is appended directly, with no separator added
     * by the caller.
     */
    public static final String WEBSOCKET_LOGIN_URLDATA = "/user/qrcode_auth/socket_connect?";//socket
    public static final String PRODUCE_QRCODE= "/user/qrcode_auth/produce_qrcode";//获取二维码
    public static final String VERIFY_QRCODE= "/user/qrcode_auth/verify_qrcode";//验证二维码
    public static final String REAL_NAME_AUTHENTICATION= "/user/center/certification";//实名认证
    /** 项目相关*/
    //更新环境
    public static String WEBSOCKET_URL = "";
    /**
     * Same trailing question mark as WEBSOCKET_LOGIN_URLDATA, but this field is non-final and can
     * be reassigned.
     */
    public static String WEBSOCKET_URLDATA = "/pay/order/socket_connect?";
    /**
     * Same value as CALLBACK_PAY_LOG; reassigning this non-final field leaves that constant
     * unchanged.
     */
    public static String WEBSOCKET_PAYMSG_URL = "/sdk/callback_pay_log";
    //登录token + refreshToken 方式
    public final static String LOGIN = "/login";//手机登录
    public final static String REGISTER = "/register";//手机登录注册
    //登录判断
    public static boolean JLibraryInit = false;
    /**
     * No leading slash, like VALID_USER.
     */
    public static final String IS_HAD_VOUCHER = "user/voucher/is_had_available_voucher";
    public static final String DEVICE_ACTIVE="/sdk/device_active";
    public static final String ENTER_GAME = "/sdk/enter_game";  // 开白接口-》初始化
    public static final String PAY_STATUS_QUERY = "/pay/order/sdk_query";
    public static final String PAY_SUBMIT = "/pay/order/submit";
    public static final String GET_PUSH_ORDERS = "/pay/order/get_push_orders";
    public static final String VALID_USER = "sdk/valid_user";  // 防沉迷
    public static final String ANTI_ADDICTION = "/user/center/anti_addiction";//实名认证
    /**
     * These open-auth paths end in /platform/, so a platform name is appended as the last segment;
     * the ! is part of the literal path.
     */
    public static final String PLATFORM_SDK_LOGIN = "/login/open_auth/!/platform/";//登录
    public static final String CHANNEL_SDK_PAY = "/pay/open_auth/order/!/platform/";//支付
    public static final String CALLBACK_PAY_LOG = "/sdk/callback_pay_log";//websocket支付结果查询
    public static final String CHANNEL_SDK_PAY_RESULT = "/pay/open_auth/callback/!/platform/";//支付结果


    /** 作废*/
    public static final String REGISTER_FILE = "csregister";
    public static final String LOGIN_FILE = "cslogin";
    /** 工具静态常量*/
    public static final String META_AD_PARAM = "ad_param";
    /**
     * Keys are matched by exact name, and this group mixes upper-case and lower-case keys.
     */
    public final static String META_URL = "SDK_URL";
    public final static String META_WS_URL = "WS_URL";
    public final static String META_TEST_URL = "SDK_TEST_URL";
    public final static String META_CHANNELS = "SP_CHANNEL";
    public static final String META_GAME_ID = "GAME_ID";
    public static final String META_DEVELOPER_SERVER = "developer_server";//用户自定义家长服务
    public static final String META_PLATFORM = "platform";//用户平台名称
    public final static String META_TAG = "DEBUG_TAG";
    public final static String META_ENVIRONMENT = "ENVIRONMENT";
    public final static String META_IS_REVIEW = "IS_REVIEW";
    public final static String META_AGREEMENT_KEY = "agreement_confirmation_switch";
    public final static String META_GAME_NAME = "game_name";
    public final static String AD_PARAMS = "ad_params";
    public final static String AD_TYPE = "ad_type";
    public final static String AD_LOGIN = "ad_login";
    public final static String AD_REGISTER = "ad_register";
    public final static String AD_PURCHASE = "ad_purchase";
    public final static String AD_ENTER_GAME = "ad_enter_game";
    public final static String AD_SEND_RECEIVER = "com.sp.ad";
    public final static String USER_PAGE_RECEIVER = "com.sp.userpage";
    public final static String MSG_RECEIVER = "com.sp.msg";
    public final static String LOGIN_PAGE_RECEIVER = "com.sp.loginpage";
    public final static String BCR_DOMAIN_UPDATE = "com.sp.domainupdate";


    public static final String PAY_ACTIVITY_NAME = "SPWebviewActivity";
    /**
     * 60 * 1000 is computed as the int 60000 and then widened to long.
     */
    public static final long CHECK_CODE_INSTANCE = 60 * 1000;

    public static final String SAVE_DIR = "SPSDK";

    /**
     * A string, so it is compared with equals against text such as "0", not against the number 0.
     */
    public static final String SUCCESS = "0";

    public static final String GS_CHANNEL_CODE = "GS_CHANNEL_CODE"; // 户外渠道参数


    // 盒子相关
    public static String BASE_BOX_URL = "";
    public static String BASE_BOX_HOME_URL = "";
    public static String BASE_BOX_MSG_URL = "";
    public static String BASE_BOX_DOWN_URL = "";
    public static String BASE_MALL_HOME_URL = "";

    public static String BASE_USER_PERSONAL_INFORMATION_LIST = "user/personal_information_list"; // 提交个人信息
    public static String BASE_USER_PERSONAL_CENTER = "user/personal_center"; // 个人中心页面
    public static String IS_AGREE_LOGIN_SCHEME = "isAgreeLoginScheme";

    // ws业务包
    public static final String BOX_SP_SESSION_LOGIN = "/api/v1/login/sp_session";
    /**
     * refreshToken
     */
    public static final String BOX_REFRESH_TOKEN = "/api/v1/auth/refresh";
    public static final String BOX_LOGIN = "/api/v1/login";

    public static final String BOX_PACKAGE_NAME = "com.sp.helper";

    public static final String START_TIMES = "start_times";
    /**
     * No initializer, so it is null until assigned.
     */
    public static String sessionId;

    public static final String SDK_CONFIG = "/sdk/config";
    public static final String MAIN_SERVICES = "main_services";

    public static final String SDK_FILTER_SWITCH = "/sdk/filter_data";
    public static final String SDK_PAY_SWITCH = "/sdk/yapsw";
    public static final String GET_SERVICES = "get_services";

    public static final String NATIVE_INTERFACE = "Native";
    public static final String WEBVIEW_ISMALLS = "webview_ismalls";
    public static final String WEBVIEW_LAYOUT = "weblayout";
    public static final int SPF_KEY_SDKVERSION_DEFVALUE = 100;
    private static boolean isInit = false;

    /** 作废*/

    public static final String ADVERTISE_CONFIG = "/advertise/config";
    public static final String BINDING_PHONE = "/user/center/cellphone";
    public static final String CHANGE_PASSWORD = "/user/center/edit_pass";
    public static final String GET_PASSWORD = "/user/center/get_pass";

    public static final String PHONE_LOGIN = "/login/openid/!/type/cellphone";
    public static final String BEHAVIOR_RECORD_LOGIN = "/user/behavior_record/login";
    public static final String BEHAVIOR_RECORD_LOOUT = "/user/behavior_record/logout";
    public static final String SEND_BIND_CAPTCHA = "/user/phone/send_bind_captcha";
    public static final String BIND_CELLPHONE = "/user/phone/bind_cellphone";
    public static final String SEND_NEW_PHONE_CAPTCHA = "/user/phone/send_new_phone_captcha";
    public static final String CHANGE_CELLPHONE = "/user/phone/change_cellphone";
    public static final String SEND_USER_PHONE_CAPTCHA = "/user/phone/send_user_phone_captcha";
    public static final String CHECK_USER_PHONE_CAPTCHA = "/user/phone/check_user_phone_captcha";
    public static final String SET_PASS_BY_PHONE_LOGIN = "/user/center/set_pass_by_phone_login";
    /**
     * Two distinct int codes, 1 and 2, compared by value.
     */
    public static final int BIND_PHONE = 1;
    public static final int BIND_PHONE_CHANGE = 2;

    public static final String COMBINE_SDK_LOGIN = "/game/combine_sdk/login";
    public static final String COMBINE_SDK_PAY = "/game/combine_sdk/pay";
    //米大师支付
    public static String MIDAS_PAY = "/api/combine_sdk/pay.php";
    /**
     * Non-final like MIDAS_PAY, so it can be replaced at runtime.
     */
    public static String FIND_PASSWORD = "/getpass.php";

    /**
     * Copies SAVE_DIR during class initialization, so both are "SPSDK"; reassigning TAG does not
     * change SAVE_DIR.
     */
    public static String TAG = SAVE_DIR;

}
