/*
 * Handles main-screen menu clicks either by reloading the main list in place through
 * reloadableActivity.reload (show type, title, data type, optional clip id) or by starting another
 * screen from the held Activity, some with a custom transition. Handlers that need a column read a
 * ClipMeta from the clicked view's tag, either directly or through a GridMenuPaperView.ViewHolder.
 * Chatting first asks VenderLoader whether an account is bound. If none is bound, it opens the
 * binding screen for a result, using the request code given at construction.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.CoverListActivity;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.SettingActivity;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipInfoActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Handles menu item clicks for the main screen, either reloading the main list through
 * reloadableActivity or starting another screen from the held Activity.
 */
public class MenuAction implements IMenuAction {
	/**
	 * Request code for SettingSNSConnectionActivity.startForResult when chatting finds no bound
	 * account; the owning Activity must handle results with this code.
	 */
	final int BIND_SNS_FOR_CHATTING_FLAG;
	final Activity context;
	final IReLoadableMainActivity reloadableActivity;
	final ZhiyueApplication application;

	public MenuAction(Activity context,
			IReLoadableMainActivity reloadableActivity, int BIND_SNS_FOR_CHATTING_FLAG) {
		this.context = context;
		this.reloadableActivity = reloadableActivity;
		// The cast requires the Activity's Application to be a ZhiyueApplication, otherwise
		// construction throws ClassCastException.
		this.application = (ZhiyueApplication) context.getApplication();
		this.BIND_SNS_FOR_CHATTING_FLAG = BIND_SNS_FOR_CHATTING_FLAG;
	}

	@Override
	public void gotoBindVip(View view) {
		VipLoginActivity.start(context);
	}

    /**
     * 显示vip账号
     */
    @Override
    public void gotoShowVipInfo(View view){
        // Missing expiry or name values are replaced by empty strings so VipInfoActivity is
        // started with non-null arguments.
        String expired = UserSettings.getInstance(context).getVipExpiered();
        if (expired == null) {
            expired = "";
        }
        String name = UserSettings.getInstance(context).getVipName();
        if (name == null) {
            name = "";
        }
        VipInfoActivity.start(context, expired, name);
    }
    /**
	 * 绑定用户名
	 * */
	public void gotoBindUser(View view) {
		SettingSNSConnectionActivity.start(context);
	}

	/** 调到设置界面 */
	public void gotoSetting(View v) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
		// overridePendingTransition is called right after startActivity so the animation applies
		// to this transition.
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fade_out_with_scale);
	}

	/** 跳转到用户自己的发言列表界面 */
	public void gotoUserFeed(View v) {
		reloadableActivity.reload(application.getDefaultShowType(),
				getTitleFromView(v), IReLoadableMainActivity.DataType.USER_FEED, null);
	}

	/**
	 * A ViewHolder tag yields its clipMeta and a ClipMeta tag is used as is. Any other tag, a null
	 * tag, or a ViewHolder whose clipMeta is null gives an empty title.
	 */
	private String getTitleFromView(View v) {
		Object tag = v.getTag();
		ClipMeta appClip = null;
		if (tag instanceof GridMenuPaperView.ViewHolder) {
			GridMenuPaperView.ViewHolder viewHolder = (GridMenuPaperView.ViewHolder) tag;
			appClip = viewHolder.clipMeta;
		} else if (tag instanceof ClipMeta) {
			appClip = (ClipMeta) tag;
		}
		return appClip == null ? "" : appClip.getName();
	}

	/**
	 * 跳转到赞过文章列表
	 */
	public void gotoMyLike(View v) {

		reloadableActivity.reload(application.getDefaultShowType(),
				getTitleFromView(v), IReLoadableMainActivity.DataType.MYLIKE_FEED, null);
	}

	/** 搜索 */
	public void gotoSearch(View v) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_up_in,
				R.anim.fade_out_with_scale);
	}

	public void gotoCoverList(View v) {
		Intent intent = new Intent(context, CoverListActivity.class);
		context.startActivity(intent);
	}

	/** 跳转到指定栏目 */
	public void gotoClip(View v) {
		// Same tag resolution as getTitleFromView, but the clip itself is passed on; an
		// unrecognised tag gives null, which the overload below ignores.
		Object tag = v.getTag();
		ClipMeta appClip = null;
		if (tag instanceof GridMenuPaperView.ViewHolder) {
			GridMenuPaperView.ViewHolder viewHolder = (GridMenuPaperView.ViewHolder) tag;
			appClip = viewHolder.clipMeta;
		} else if (tag instanceof ClipMeta) {
			appClip = (ClipMeta) tag;
		}
		gotoClip(appClip);
	}

	public void gotoClip(ClipMeta appClip) {
		if (appClip != null) {
			String appClipId = appClip.getId();
			String appTitle = appClip.getName();
			ClipMeta.ColumnType type = appClip.getColumnType();
			// Switching on an enum needs a non-null column type; a null getColumnType() throws
			// NullPointerException here.
			switch (type) {
			case normal:
				// Normal columns reload the main list as CLIP_FEED for this clip id, with the show
				// type computed from the clip's template and the application default.
				reloadableActivity.reload(
						CardLink.ShowType.getType(appClip.getTemplate(),
								application.getDefaultShowType()), appTitle,
						IReLoadableMainActivity.DataType.CLIP_FEED, appClipId);
				break;
			case plugin:
				// 插件栏目在内置浏览器中打开
				String url = ZhiyueUrl.genAppColumnUrl(appClipId);

				// The application's default URL parameters are handed to the internal browser
				// together with the generated column URL.
				String urlDefaultParam = application.getUrlDefaultParam();

				InternalBrowserFactory.start(context, appTitle, url, false,
						true, urlDefaultParam);
				break;
			// Any other column type is ignored and the click does nothing.
			default:
				break;
			}
		}
	}

	/** 跳转到草稿界面 */
	public void gotoDraft(View v) {
		DraftActivityFactory.start(context);
	}

	/** 跳转到社区界面 */
	public void gotoContriblist(View v) {
		CommunityActivityFactory.start(context, false);
		// The grow/shrink animation is set right after the community screen is started so it
		// applies to that transition.
		context.overridePendingTransition(R.anim.grow_from_middle,
				R.anim.shrink_to_middle);
	}

	/** 跳转到聊天界面 */
	public void gotoChatting(View v) {
		// Bound: open chatting with the grow/shrink animation. Not bound: open the SNS binding
		// screen for a result with BIND_SNS_FOR_CHATTING_FLAG.
		VenderLoader.CheckCallbak callbak = new VenderLoader.CheckCallbak() {
			@Override
			public void onBinded(Object _context) {
				ChattingActivityFactory.start(context);
				context.overridePendingTransition(R.anim.grow_from_middle,
						R.anim.shrink_to_middle);
			}

			@Override
			public void onNotBinded(Object _context) {
				SettingSNSConnectionActivity.startForResult(context,
						BIND_SNS_FOR_CHATTING_FLAG);
			}
		};
		// The check runs with LOCAL_FIRST execution and reports through the callback above.
		VenderLoader.check(application.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 1, callbak,
				null);
	}
}
