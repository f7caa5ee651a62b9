/*
 * Holds app-wide preference keys, endpoint addresses, page sizes and numeric codes as static
 * fields. Every endpoint is built by joining HTTP, HOST and a path, so changing HOST or the scheme
 * moves all of them at once. Because those are final String concatenations of constants, they are
 * compile-time constants, and classes that use them get the values inlined when they are compiled.
 * Several non-final statics, such as isTabChanged, USER_CHANGE_FLAG, SHARE_STATUS and
 * USER_IMEI_ID, act as mutable state shared by the whole process. That state is not persisted and
 * resets when the process restarts.
 */
package com.elneno.yqapp.app;

public class Constants {
	/**
	 * Non-final, so any code can reassign this message at runtime.
	 */
	public static String PROGRESSMESSAGE = "请稍候...";
	public static final String APP_CONFIG = "config";
	public static final String CONF_COOKIE = "cookie";
	public static String DOWNLOADPATH = "/cdptapp/download";
	public static final String EXIT_ACTION = "exit";
	public static String USER_NAME = "user_name";
	public static String NICK_NAME = "nick_name";
	public static String USER_TOKEN = "user_token";
	public static String USER_ID = "user_id";
	public static String USER_ENTITY = "user_entity";
	public static String VERSION_NAME = "version_name";// 版本名称|如2.1.0
	public static String VERSION_CODE = "version_code";// 版本号|如100
	public static String WORD_SIZE = "word_size";// 字号大小
	public static String WORD_SIZE_SMALL = "word_size_small";
	public static String WORD_SIZE_NORMAL = "word_size_normal";
	public static String WORD_SIZE_BIG = "word_size_big";
	public static String IS_SELECTED_USERTYPE = "is_selected_usertype";// 是否已经选择用户类型

	/**
	 * The endpoints below are all HTTP plus HOST plus a path. Because they are compile-time
	 * constants, changing HOST also requires recompiling every class that reads them.
	 */
	public static final String HOST = "app-host.example";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	/**
	 * Result code marking an expired token, per its comment; SUCCESS below is the matching success
	 * code.
	 */
	public static final int TOKEN_EXP = 103010;  //Token过期
	/**
	 * The paths use different prefixes (v2, v3 or none), so each endpoint must keep its own prefix
	 * when edited.
	 */
	public static final String DOCDETAIL = HTTP + HOST + "/v2/cdpt/api/doc";
	public static final String DOCINFODETAIL = HTTP + HOST + "/docdetail/detail";
	public static final String HISTORY_DOCS = HTTP + HOST
			+ "/cdpt/api/historydocs";
	public static final String PUSH_DOCS = HTTP + HOST + "/v3/cdpt/api/pushdocs";
	public static final String PUSH_TOPDOCS = HTTP + HOST
			+ "/cdpt/api/pushtopdocs";
	public static final String CATEGORY_DOCS = HTTP + HOST
			+ "/v3/cdpt/api/docs";
	public static final String CATEGORY_TOPDOCS = HTTP + HOST
			+ "/v2/xwdz/api/topline";
	public static final String CATEGORYS = HTTP + HOST + "/cdpt/api/category";
	public static final String UPLOADUSERLOG = HTTP + HOST + "/cdpt/api/uselog";
	public static final String LOGINURL = HTTP + HOST + "/v3/cdpt/api/login";
	public static final String LOGOUTURL = HTTP + HOST + "/cdpt/api/user_exit";

	public static final String GETVERSION = HTTP + HOST
			+ "/cdpt/api/getversion";
	public static final String SEARCH = HTTP + HOST + "/cdpt/api/search";

	public static final String FILE_UPLOAD = HTTP + HOST
			+ "/cdpt/api/file_upload";
	public static final String ADD_USER_INFO = HTTP + HOST
			+ "/cdpt/api/add_user_info";
	public static final String GET_USER_INFO = HTTP + HOST
			+ "/cdpt/api/get_user_info";

	public static final String SELECT_AND_ALL_CATEGORY = HTTP + HOST
			+ "/cdpt/api/selected_and_all_category";
	public static final String GET_COMPANY_LIST = HTTP + HOST
			+ "/cdpt/api/get_company_list";

	public static final String SETUSERTYPE = HTTP + HOST
			+ "/cdpt/api/set_user_type";

	/**
	 * Package-private; 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
	 */
	static final int CACHE_TIME = 60 * 60 * 1000;// 缓存失效时间

	// 专题列表
	public static final String TOPICLIST = "TopicList";
	public static final String TOPICLIST_SHOW = "TopicList_show";
	public static final String TOPICLIST_HIDE = "TopicList_hide";
	// 信息源列表
	public static final String GATHERSOURCELIST = "GatherSourceist";
	public static final String GATHERSOURCELIST_SHOW = "GatherSourceist_show";
	public static final String GATHERSOURCELIST_HIDE = "GatherSourceist_hide";
	// 头条热搜词
	public static final String HOTTOPWORDS = "HotTopWords";
	// 头条热搜新闻
	public static final String HOTTOPNEWS = "HotTopNews";
	public static final int HEAD_SHOWCOUNT = 6; // 头部显示数量
	/**
	 * PAGE_SIZE and IMAGE_PAGE_SIZE are item counts per request.
	 */
	public static final int PAGE_SIZE = 10;
	public static final int IMAGE_PAGE_SIZE = 100;
	public static final int MAXGROUPCOUNT = 10; // 最大显示组号

	public static final int SUCCESS = 200;

	/**
	 * 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product is computed in int arithmetic
	 * and fits below 2^31 before it is widened to long.
	 */
	public static final long DIFFTIME = 1 * 24 * 60 * 60 * 1000;

	public final static int NETTYPE_WIFI = 1; // wifi模式
	public final static int NETTYPE_CMWAP = 2;
	public final static int NETTYPE_CMNET = 3;

	private static final String URL_SPLITTER = "/";
	/**
	 * Ends with a slash, so any path appended to it must not start with one.
	 */
	public static final String URL_API_HOST = HTTP + HOST + URL_SPLITTER;

	// 当前数据类型标识
	public static final String DATA_TYPE_FLAG = "data_type_flag";

	public final static int UP_TO_DOWN = 1;
	public final static int DOWN_TO_UP = 2;

	public static final String SHAREDPREFERENCES_NAME = "my_pref";
	public static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	public static final String KEY_SET_USERINFO = "guide_set_userinfo";

	/**
	 * The enum and the int constants below share names but number differently. The int values are
	 * HOMEHOT 0, GATHERSOURCE 1, TOPIC 2 and CLASS 3, while the enum ordinals are GATHERSOURCE 0,
	 * TOPIC 1, HOMEHOT 2 and CLASS 3, so an ordinal cannot stand in for the int.
	 */
	public enum DATA_TYPE {
		GATHERSOURCE_TYPE, TOPIC_TYPE, HOMEHOT_TYPE, CLASS_TYPE
	}

	public static final int GATHERSOURCE_TYPE = 1;
	public static final int TOPIC_TYPE = 2;
	public static final int HOMEHOT_TYPE = 0;
	public static final int CLASS_TYPE = 3;
	/**
	 * Has no matching enum value.
	 */
	public static final int YUN_SEARCH_TYPE = 4;

	public static final String GET_SEARCH_HOT_KEYWORDS = HTTP + HOST
			+ "/cdpt/api/get_hot_keywords_list";// 搜索热门关键词

	public static final String USER_EXIST = HTTP + HOST
			+ "/cdpt/api/user_is_exist";

	public static final String USER_REGISTER = HTTP + HOST
			+ "/cdpt/api/user_register";

	public static final String USER_PASSWORD_RESET = HTTP + HOST
			+ "/cdpt/api/user_password_reset";

	/**
	 * These flags are mutable and process-wide: any class may set or clear them, and they are not
	 * saved across restarts.
	 */
	public static boolean isTabChanged = false;

	// --------------new_recommended_info--------------
	public static final String ADD_DOC_COMMENT = HTTP + HOST
			+ "/cdpt/api/add_doc_comment";// 发表文档评论
	public static final String GET_DOC_COMMENT_COUNT = HTTP + HOST
		+ "/cdpt/api/get_doc_comment_count";// 获取文档评论数
	public static final String GET_DOC_COMMENT_LIST = HTTP + HOST
			+ "/cdpt/api/get_doc_comment_list";// 获取文档评论列表
	public static final String GET_USER_COMMENTED_DOC_LIST = HTTP + HOST
			+ "/cdpt/api/get_user_commented_doc_list";// 获取用户发表过评论的相关文档列表
	public static final String UPDATE_DOC_STORE = HTTP + HOST
			+ "/cdpt/api/update_doc_store";// 更新文档收藏
	public static final String GET_DOC_STORE_LIST = HTTP + HOST
			+ "/cdpt/api/get_doc_store_list";// 获取收藏的文档列表

	public static final String GET_NOTICE_LIST = HTTP + HOST
			+ "/cdpt/api/get_notice_list";// 获取公告列表
	public static final String NEW_RECOMMENDED = "new_recommended";
	public static final String NEW_NOTICE = "new_notice";

	public static final String SHAREIMAGEURL = HTTP + HOST
			+ "/public/logo/ic_launcher.png";

	public static final String SHARE_BIG_IMAGEURL = HTTP + HOST
			+ "/public/logo/ic_kjkx.jpg";

	/**
	 * The query parameters are fixed in the string itself rather than read from the installed app.
	 */
	public static final String VERSIONINTRO = HTTP + HOST + "/about"
			+ URL_SPLITTER + "about_app?version_code=55"
			+ "&device_platform=1";

	public static final String VERSION_SHOW_NAME = "版本号 3.2.1";
	public static final String FEEDBACK = HTTP + HOST
			+ "/cdpt/api/user_feedback";// 意见反馈
	public static final String SYNV_USER_PUSH_MARK = HTTP + HOST
			+ "/cdpt/api/sync_user_push_mark";// 同步用户的推送标志
	/**
	 * Empty until some code assigns it at runtime.
	 */
	public static String USER_IMEI_ID = "";
	public static boolean USER_CHANGE_FLAG = false;
	public static boolean COMPANY_CHANGE_FLAG = false;

	public static int SHARE_STATUS = 0;

	/**
	 * User type ids 1 to 7; they are non-final, so they can be reassigned.
	 */
	public static int UserTypeCompany = 1;
	public static int UserTypeHighSchool = 2;
	public static int UserTypeSpecial = 3;
	public static int UserTypePublic = 4;
	public static int UserTypeOther = 5;
	public static int UserTypeFinance = 6;
	public static int UserTypePerson = 7;

}
