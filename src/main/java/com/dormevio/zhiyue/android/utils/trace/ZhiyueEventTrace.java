/*
 * Forwards app analytics calls to EventTrace. Each public method passes a fixed event id string,
 * sometimes with a label, to EventTrace.onEvent, onEventBegin or onEventEnd. init refreshes online
 * parameters, reads the activityDurationTrack parameter, and then sets duration tracking, a DAILY
 * report policy, debug logging and automatic location. registerExceptionFeedback also stores its
 * Context in a static field. The overloads with no Context argument pass that field on, so they
 * send null until it has run.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

public class ZhiyueEventTrace {

	/**
	 * Log tag used only by the two Log.d calls in init.
	 */
	private static final String TAG = "ZhiyueEventTrace";

	/**
	 * Key of the online parameter read by getActivityDurationTrackConf; init compares its value
	 * with "true".
	 */
	private final static String activityDurationTrack = "activityDurationTrack";
	/**
	 * Event ids are passed to EventTrace exactly as written. Editing a literal changes the id the
	 * event is reported under, so old and new records would no longer share it.
	 */
	private final static String EVENT_START_FAIL_ON_NETERROR = "startFailOnNetError";
	private final static String EVENT_START_FAIL_ON_DATAERROR = "startFailOnDataError";
	private final static String EVENT_START_FAIL = "startFail";
	private final static String EVENT_START_WARN = "startException";
	private final static String EVENT_STARTUP_SUCCESS = "startupSuccess";

	private final static String EVENT_COMMIT_LIKE_FAIL = "commitLikeFail";
	private final static String EVENT_COMMIT_COMMENT_FAIL = "commitCommentFail";
	private final static String EVENT_READ_PROVIDER_IOEX = "readProviderIoException";
	private final static String EVENT_WRITE_PROVIDER_IOEX = "writeProviderIoException";
	private final static String EVENT_WRITE_IMG_IOEX = "writeImgIoException";
	private final static String EVENT_READ_IMG_IOEX = "readImgIoException";
	private final static String EVENT_WRITE_COMMON_IOEX = "writeCommonIoException";
	private final static String EVENT_READ_COMMON_IOEX = "readCommonIoException";
	private final static String EVENT_UPDATE_APP = "updateApp";
	private final static String EVENT_FEED_LOAD = "feedLoad";
	private final static String EVENT_ARTICLE_MAKE_FAILED="artcileMakeFailed";

	private final static String EVENT_DRAFT_FAILED = "draftFailed";
	private final static String EVENT_DRAFT_SUCCESS = "draftSucess";
	private final static String EVENT_DRAFT_RETRY = "draftRetry";

	private static final String EVENT_CHATTING_MSG_POST_FAILED = "chattingMsgPostFailed";
	private static final String EVENT_REALTIME_MESSAGE_QUERY_TIMES = "realtimeMsgQueryTimes";
	/**
	 * Report policies are handed to EventTrace.setReportPolicy as the number in value, not as the
	 * ordinal. The codes skip 2 and 3, so DAILY is sent as 4 even though its ordinal is 2.
	 */
	public enum ZhiyueReportPolicy {
		/**
	     * 即时发送
	     */
	    REALTIME(0),

	    /**
	     * 启动发送
	     */
	    BATCH_AT_LAUNCH(1),

	    /**
	     * 每日发送
	     */
	    DAILY(4),

	    /**
	     * wifi下发送
	     */
	    WIFIONLY(5),

	    /**
	     * 间隔一段时间发送
	     */
	    BATCH_BY_INTERVAL(6);
	    
	    /**
	     * Numeric policy code fixed per constant by the constructor; getValue is the only way it
	     * is read here.
	     */
	    final int value;
	    
	    private ZhiyueReportPolicy(int value) {
	    	this.value = value;
	    }

	    public int getValue() {
	    	return this.value;
	    }
	}

	/*
	 * configuration
	 */
	public static void init(Context context) {
		// Runs before the lookup below, so the parameter is read after the refresh request has
		// been made.
		updateOnlineConf(context);
		String isActivityDurationTrack = getActivityDurationTrackConf(context);

		// Only a value equal to "true", ignoring case, turns tracking on. Null or any other text,
		// such as "yes" or "1", turns it off.
		if (isActivityDurationTrack != null && isActivityDurationTrack.equalsIgnoreCase("true")) {
			Log.d(TAG, "activityDurationTrackConf = true");
			setActivityDurationTrack(true);
		} else {
			Log.d(TAG, "activityDurationTrackConf = false");
			setActivityDurationTrack(false);
		}
		// The policy is fixed to DAILY, sent as code 4, on every init call, replacing any policy
		// set earlier through setReportPolicy.
		setReportPolicy(context,ZhiyueReportPolicy.DAILY);

		// Debug logging on and auto location off are set unconditionally, after the policy, each
		// time init runs.
		setDebugMode(true);
		setAutoLocation(false);
	}

	/**
	 * 获取是否开启页面停留时间统计的在线配置
	 * 
	 * @param context
	 *            Context
	 * @return String true|false
	 */
	public static String getActivityDurationTrackConf(Context context) {
		// Returns whatever EventTrace gives for the activityDurationTrack key; init treats a null
		// result the same as "false".
		return EventTrace.getConfigParams(context, activityDurationTrack);
	}

	/**
	 * 是否开启精确定位任务
	 * 
	 * @param isAutoLocation
	 */
	public static void setAutoLocation(boolean isAutoLocation) {
		EventTrace.setAutoLocation(isAutoLocation);
	}

	/**
	 * 调试日志开关
	 * 
	 * @param debugable
	 *            true|false
	 */
	public static void setDebugMode(boolean debugable) {
		EventTrace.setDebugModel(debugable);
	}

	/**
	 * 设置日志发送策略
	 * 
	 * @param context
	 * @param policy
	 *            日志发送策略
	 */
	public static void setReportPolicy(Context context, ZhiyueReportPolicy policy) {
		 // Sends the enum's code rather than the constant, for example WIFIONLY becomes 5 and
		 // REALTIME becomes 0.
		 EventTrace.setReportPolicy(context, policy.getValue());
	}


	/**
	 * 强制更新在线参数
	 * 
	 * @param context
	 */
	public static void updateOnlineConf(Context context) {
		EventTrace.updateOnlineConf(context);
	}

	/**
	 * activityDurationTrack 设置页面停留时间统计任务开关
	 * 
	 * @param onOff
	 *            true：开启页面停留时间统计，false:关闭页面停留时间统计
	 */
	public static void setActivityDurationTrack(boolean onOff) {
		EventTrace.setActivityDurationTrack(onOff);
	}

	/**
	 * 每一个页面Activity.OnResume，可以在BaseActivity统一添加
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		EventTrace.onResume(context);
	}

	/**
	 * 每一个页面Activity.OnPause，可以在BaseActivity统一添加
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		EventTrace.onPause(context);
	}

	/**
	 * 注册异常反馈，并保存Context供不带Context的方法使用
	 * 
	 * @param context
	 */
	public static void registerExceptionFeedback(Context context) {
		EventTrace.registerExceptionFeedback(context);
		// Saved after registration. Every overload that takes no Context reads this field, so this
		// method must run before any of them.
		ZhiyueEventTrace.context = context;
	}
	
	
	/**
	 * One id shared by the timed begin/end methods and the single-shot viewArticle methods, so
	 * both kinds of article view are reported under it.
	 */
	private final static  String EVENT_VIEW_ARTICLE = "viewArticle";// "文章详情页"
	/**
	 * 开启查看某一条文章详情页
	 * 
	 * @param context
	 * @param articleId
	 *            文章的ID
	 */
	public static void beginViewArticle(Context context, String articleId) {
		// Pair this with endViewArticle(context, articleId) using the same articleId, because the
		// end call is sent under the same id and label.
		EventTrace.onEventBegin(context, EVENT_VIEW_ARTICLE, articleId);
	}

	/**
	 * 开启查看某一条文章详情页
	 * 
	 * @param context
	 */
	public static void beginViewArticle(Context context) {
		// Label-less begin; pair it with the label-less endViewArticle.
		EventTrace.onEventBegin(context, EVENT_VIEW_ARTICLE);
	}

	/**
	 * 结束查看某一条文章详情页
	 * 
	 * @param context
	 *            Context
	 * @param articleId
	 */
	public static void endViewArticle(Context context, String articleId) {
		EventTrace.onEventEnd(context, EVENT_VIEW_ARTICLE, articleId);
	}

	/**
	 * 结束查看某一条文章详情页
	 * 
	 * @param context
	 */
	public static void endViewArticle(Context context) {
		EventTrace.onEventEnd(context, EVENT_VIEW_ARTICLE);
	}
	
	/**
	 * Used only by the two viewArticleImage overloads.
	 */
	private final static   String EVENT_VIEW_ARTICLE_IMAGE = "viewArticleImage";// "文章详情图片放大"
	/**
	 * 查看某一条文章详情页
	 * 
	 * @param context
	 * @param articleId
	 *            文章的ID
	 */
	public static void viewArticle(Context context, String articleId) {
		// Sent under the same id as the begin/end calls, with articleId as the label.
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE, articleId);
	}

	/**
	 * 查看某一条文章详情页
	 * 
	 * @param context
	 */
	public static void viewArticle(Context context) {
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE);
	}

	/**
	 * 查看某一条文章中图片详情页面
	 * 
	 * @param context
	 * @param articleId
	 */
	public static void viewArticleImage(Context context, String articleId) {
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE_IMAGE, articleId);
	}

	/**
	 * 查看某一条文章中图片详情页面
	 * 
	 * @param context
	 */
	public static void viewArticleImage(Context context) {
		EventTrace.onEvent(context, EVENT_VIEW_ARTICLE_IMAGE);
	}
	private final static   String EVENT_GO_SETTING = "goSetting";// 转到设置
	/**
	 * 转到设置页面
	 * 
	 * @param context
	 */
	public static void goSetting(Context context) {
		EventTrace.onEvent(context, EVENT_GO_SETTING);
	}
	private final static   String EVENT_GO_COMMENT = "goComment";// 转到写做笔记页面
	/**
	 * 转到评论页面
	 * 
	 * @param context
	 */
	public static void goComment(Context context) {
		EventTrace.onEvent(context, EVENT_GO_COMMENT);
	}
	private final static   String EVENT_GO_POST = "goPost";// 发表分享
	/**
	 * 转到发表页面
	 * 
	 * @param context
	 */
	public static void goPost(Context context) {
		EventTrace.onEvent(context, EVENT_GO_POST);
	}

	private final static  String EVENT_SELECT_PICTRUE = "selectPicture";// "选择照片"
	/**
	 * 选择照片
	 * 
	 * @param context
	 */
	public static void selectPicture(Context context) {
		EventTrace.onEvent(context, EVENT_SELECT_PICTRUE);
	}

	
	private final  static  String EVENT_TAKE_PICTRUE = "takePicture";// 拍照
	/**
	 * 拍照
	 * 
	 * @param context
	 */
	public static void takePicture(Context context) {
		EventTrace.onEvent(context, EVENT_TAKE_PICTRUE);
	}

	
	private final static   String EVENT_UPLOAD_PICTRUE_FAIL = "uploadPictureFail";// 上传图片到服务器失败
	/**
	 * 上传图片失败
	 * 
	 * @param context
	 * @param size
	 *            上传大小
	 */
	public static void uploadPictureFail(Context context, long size) {
		// size + "" turns the long into its decimal text, so a size of 20480 is sent as the label
		// "20480".
		EventTrace.onEvent(context, EVENT_UPLOAD_PICTRUE_FAIL, size + "");
	}

	
	private final static   String EVENT_SET_FONTSIZE = "setFontSize";// 设置字体大小
	/**
	 * 设置字体大小
	 * 
	 * @param context
	 * @param info
	 */
	public static void setFontSize(Context context, String info) {
		EventTrace.onEvent(context, EVENT_SET_FONTSIZE, info);
	}

	
	private final static  String EVENT_SET_SCREEN_BRIGHTNESS = "setScreenBrightness";// 设置屏幕亮度
	/**
	 * 设置屏幕亮度
	 * 
	 * @param context
	 */
	public static void setScreenBrightness(Context context) {
		EventTrace.onEvent(context, EVENT_SET_SCREEN_BRIGHTNESS);
	}

	
	private final  static   String EVENT_CLEARE_CACHE = "clearCache";// 清除缓存
	/**
	 * 清除缓存
	 * 
	 * @param context
	 * @param size
	 *            缓存大小
	 */
	public static void clearCache(Context context, long size) {
		// The cache size becomes the label in the same way, so 0 is sent as "0".
		EventTrace.onEvent(context, EVENT_CLEARE_CACHE, size + "");
	}

	
	private final static   String EVENT_SET_AUTO_SHARE = "setAutoShare";// 设置自动分享
	/**
	 * 设置自动分享
	 * 
	 * @param context
	 * @param isAuto
	 *            点击按钮后的是否自动分享(true/false)
	 */
	public static void setAutoShare(Context context, boolean isAuto) {
		// The boolean is sent as the literal label "true" or "false".
		EventTrace.onEvent(context, EVENT_SET_AUTO_SHARE, isAuto ? "true" : "false");
	}

	/**
	 * commit like failed
	 * 
	 * @param context
	 */
	public static void commitLikeFailed(Context context) {
		EventTrace.onEvent(context, EVENT_COMMIT_LIKE_FAIL);
	}

	/**
	 * comment failed
	 * 
	 * @param context
	 * @param type
	 *            sync/async
	 */
	public static void commentFailed(Context context, String type) {
		// type is passed through unchanged as the label, for example "sync" or "async".
		EventTrace.onEvent(context, EVENT_COMMIT_COMMENT_FAIL, type);
	}

	/**
	 * start failed on network error
	 * 
	 * @param context
	 */
	public static void startFailedOnNetError(Context context) {
		EventTrace.onEvent(context, EVENT_START_FAIL_ON_NETERROR);
	}

	/**
	 * start failed on data error
	 * 
	 * @param context
	 */
	public static void startFailedOnDataError(Context context) {
		EventTrace.onEvent(context, EVENT_START_FAIL_ON_DATAERROR);
	}

	/**
	 * start failed on undetermined error.
	 * 
	 * @param context
	 */
	public static void startFailedOnError(Context context, String desc) {
		// desc becomes the label, so each distinct description is reported as its own label value
		// under startFail.
		EventTrace.onEvent(context, EVENT_START_FAIL, desc);
	}

	/**
	 * 启动时出现异常，如启动时条件不完整（没有内容）等等。这时需要转达信息到服务器上，表示启动异常发生了
	 * 发生了之后需要记录是怎么异常。
	 * 
	 * @param context
	 * @param desc
	 */
	public static void startException(Context context, String desc) {
		EventTrace.onEvent(context, EVENT_START_WARN, desc);
	}

	/**
	 * 启动成功。
	 * 
	 * @param context
	 */
	public static void startupSuccess(Context context, String desc) {
		EventTrace.onEvent(context, EVENT_STARTUP_SUCCESS, desc);
	}

	/**
	 * Set only by registerExceptionFeedback. It is read by every overload without a Context
	 * parameter and by the article, chat and query-count methods at the end.
	 */
	static Context context;

	/**
	 * 发现Provider处读取IO异常
	 * 
	 * @param info
	 */
	public static void foundReadProviderIOException(String info) {
		// Delegates using the static context, which is null until registerExceptionFeedback has
		// run.
		foundReadProviderIOException(context, info);
	}

	/**
	 * 发现Provider处写入IO异常
	 * 
	 * @param info
	 */
	public static void foundWriteProviderIOException(String info) {
		foundWriteProviderIOException(context, info);
	}

	/**
	 * 图片读取IO异常
	 * 
	 * @param info
	 */
	public static void foundReadIMGIOException(String imgType, String info) {
		// Uses the static context; the image type still becomes part of the event id.
		foundReadIMGIOException(context, imgType, info);
	}

	/**
	 * 图片写入IO异常
	 * 
	 * @param info
	 */
	public static void foundWriteIMGIOException(String imgType, String info) {
		foundWriteIMGIOException(context, imgType, info);
	}

	/**
	 * 发现Provider处读取IO异常
	 * 
	 * @param info
	 */
	public static void foundReadProviderIOException(Context context, String info) {
		EventTrace.onEvent(context, EVENT_READ_PROVIDER_IOEX, info);

	}

	/**
	 * 发现Provider处写入IO异常
	 * 
	 * @param info
	 */
	public static void foundWriteProviderIOException(Context context, String info) {
		EventTrace.onEvent(context, EVENT_WRITE_PROVIDER_IOEX, info);

	}

	/**
	 * 图片读取IO异常
	 * 
	 * @param info
	 */
	public static void foundReadIMGIOException(Context context, String imgType, String info) {
		// The id is built per image type, so imgType "avatar" gives "avatar-readImgIoException"
		// and each type is counted separately. A null imgType gives "null-readImgIoException".
		EventTrace.onEvent(context, imgType + "-" + EVENT_READ_IMG_IOEX, info);
	}
	
	/**
	 * 草稿发送失败=====追踪原因
	 * 
	 * @param context
	 * @param data
	 */
	public static void foundDraftFailedEvent(Context context, String data) {
		// data is sent as the label, so the caller decides what failure details are recorded.
		EventTrace.onEvent(context, EVENT_DRAFT_FAILED, data);
	}
	
	/**
	 * 草稿发送成功
	 * 
	 * @param context
	 * @param data
	 */
	public static void foundDraftSuccessEvent(Context context, String data) {
		EventTrace.onEvent(context, EVENT_DRAFT_SUCCESS, data);
	}
	
	/**
	 * 草稿重新发送的事件=======非用户主动
	 * 
	 * @param context
	 * @param data
	 */
	public static void foundDraftRetryEvent(Context context, String data) {
		// Reports a retry that was not started by the user, distinct from the draftFailed and
		// draftSuccess ids.
		EventTrace.onEvent(context, EVENT_DRAFT_RETRY, data);
	}
	
	/**
	 * 图片写入IO异常
	 * 
	 * @param context
	 * @param info
	 */
	public static void foundWriteIMGIOException(Context context, String imgType, String info) {
		// Same per-type id scheme as reads, for example "avatar-writeImgIoException".
		EventTrace.onEvent(context, imgType + "-" + EVENT_WRITE_IMG_IOEX, info);

	}

	/**
	 * 通用写入IO异常
	 * 
	 * @param context
	 */
	public static void foundCommonWriteIOException(Context context, String info) {
		EventTrace.onEvent(context, EVENT_WRITE_COMMON_IOEX, info);
	}

	/**
	 * 通用写入IO异常
	 * 
	 * @param info
	 */
	public static void foundCommonWriteIOException(String info) {
		// Uses the static context, which is null before registerExceptionFeedback has run.
		foundCommonWriteIOException(context, info);

	}

	/**
	 * 通用读取IO异常
	 * 
	 * @param context
	 */
	public static void foundCommonReadIOException(Context context, String info) {
		EventTrace.onEvent(context, EVENT_READ_COMMON_IOEX, info);
	}

	public static void updateApp(Context context, String desc) {
		EventTrace.onEvent(context, EVENT_UPDATE_APP, desc);
	}

	public static void foundCommonReadIOException(String info) {
		// Uses the static context, which is null before registerExceptionFeedback has run.
		foundCommonReadIOException(context, info);

	}

	public static void feedLoadStat(Context context, String feedLoadDesc) {
		EventTrace.onEvent(context, EVENT_FEED_LOAD, feedLoadDesc);
	}

	public static void foundArticleMakeException(String articleId, Exception e) {
		// The label reads, for example, "articleId 42 exception:timeout". A null articleId or null
		// message shows as the text "null", but e itself must not be null because getMessage is
		// called on it.
		String Info = "";
		Info += "articleId " + articleId + " exception:" + e.getMessage();
		// Sent with the static context rather than a caller-supplied one.
		EventTrace.onEvent(context, EVENT_ARTICLE_MAKE_FAILED, Info);
	}
	
	public static void chattingMsgPostFailed(String result) {
		// Uses the static context; result is passed as the label unchanged.
		EventTrace.onEvent(context, EVENT_CHATTING_MSG_POST_FAILED, result);
	}
	
	public static void realtimeMsgQueryTimes(String times) {
		// The count arrives already as text and is sent as the label unchanged, using the static
		// context.
		EventTrace.onEvent(context, EVENT_REALTIME_MESSAGE_QUERY_TIMES, times);
	}
}
