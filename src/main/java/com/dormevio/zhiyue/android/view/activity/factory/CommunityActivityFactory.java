/*
 * Builds intents for CommunityActivity in layers: the base overload sets needMenu, the next adds
 * the contribution type as its enum ordinal, and the last adds needPost. Each start and
 * startForResult overload picks one layer. Community metadata is attached as JSON only when it
 * carries article JSON or a draft. The readers decode with defaults: ordinal 0, with true for
 * needMenu and needPost.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;

public class CommunityActivityFactory {

	/**
	 * Public so that other code can read and write these extras under the same names.
	 */
	public static final String COMMUNITY_META = "COMMUNITY_META";
	public static final String ARG_NEED_MENU = "needMenu";
	public static final String ARG_CONTRIB_TYPE = "contribType";
	public static final String ARG_NEED_POST = "needPost";

	public static void start(Context packageContext, boolean needMenu) {
		packageContext.startActivity(buildIntent(packageContext, needMenu));
	}

	public static void start(Context packageContext, boolean needMenu, ContribType contribType,
			CommunityMeta communityMeta) {
		Intent intent = buildIntent(packageContext, needMenu, contribType);
		intent = appendCommunityMeta(intent, communityMeta);
		packageContext.startActivity(intent);
	}

	/**
	 * communityMeta must be non-null. If both the article JSON and the draft are blank, no extra
	 * is added. A serialization error is swallowed, so the activity still starts, just without
	 * metadata.
	 */
	private static Intent appendCommunityMeta(Intent intent, CommunityMeta communityMeta) {
		if (!StringUtils.isBlank(communityMeta.getArticleJson()) || !StringUtils.isBlank(communityMeta.getDraft())) {
			try {
				String meta = JsonWriter.writeValue(communityMeta);
				intent.putExtra(COMMUNITY_META, meta);
			} catch (JsonFormaterException e) {
			}
		}
		return intent;
	}

	public static void startForResult(Activity packageContext, boolean needMenu, int requestCode) {
		packageContext.startActivityForResult(buildIntent(packageContext, needMenu), requestCode);
	}

	public static void startForResult(Activity packageContext, boolean needMenu, ContribType contribType,
			int requestCode) {
		packageContext.startActivityForResult(buildIntent(packageContext, needMenu, contribType), requestCode);
	}

	public static void startForResult(Activity packageContext, boolean needMenu, ContribType contribType,
			boolean needPost, int requestCode) {
		packageContext.startActivityForResult(buildIntent(packageContext, needMenu, contribType, needPost),
				requestCode);
	}

	private static Intent buildIntent(Context packageContext, boolean needMenu) {
		Intent intent = new Intent(packageContext, CommunityActivity.class);
		intent.putExtra(ARG_NEED_MENU, needMenu);
		return intent;
	}

	private static Intent buildIntent(Context packageContext, boolean needMenu, ContribType contribType) {
		Intent intent = buildIntent(packageContext, needMenu);
		// The type is stored as its ordinal, not its name, so reordering the ContribType constants
		// changes how existing intents decode in getArgContribType.
		intent.putExtra(ARG_CONTRIB_TYPE, contribType.ordinal());
		return intent;
	}

	private static Intent buildIntent(Context packageContext, boolean needMenu, ContribType contribType,
			boolean needPost) {
		Intent intent = buildIntent(packageContext, needMenu, contribType);
		intent.putExtra(ARG_NEED_POST, needPost);
		return intent;
	}

	/**
	 * A missing extra gives 0, the first constant. Codes at or beyond values().length fall back to
	 * ALL; with three constants, for example, code 5 gives ALL.
	 */
	public static ContribType getArgContribType(Intent intent) {
		int typeCode = intent.getIntExtra(ARG_CONTRIB_TYPE, 0);
		ContribType[] cvs = ContribType.values();
		if (typeCode < cvs.length)
			return cvs[typeCode];
		else
			return ContribType.ALL;
	}

	/**
	 * Defaults to true when the extra is absent.
	 */
	public static boolean getArgNeedMenu(Intent intent) {
		return intent.getBooleanExtra(ARG_NEED_MENU, true);
	}

	/**
	 * The overloads that never write needPost still read as true here because of this default.
	 */
	public static boolean getArgNeedPost(Intent intent) {
		return intent.getBooleanExtra(ARG_NEED_POST, true);
	}
}
