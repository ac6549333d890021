/*
 * Holds the state of one feed screen: which clip or feed it shows, its title, its data and show
 * type, whether it is the main feed, and optional article JSON, draft text and cover data. The
 * fields are public and can also be read and written through getters and setters.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

public class MainMeta {

	public boolean main;
	public String articleJson;
	public String draft;
	public CoverMeta coverMeta;
	public String clipId;
	public String title;
	public DataType dataType;
	public ShowType showType;

	public MainMeta() {
		super();
	}

	public MainMeta(String clipId, String title, DataType dataType, ShowType showType, boolean main) {
		super();
		this.clipId = clipId;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
		this.main = main;
	}

	/**
	 * Leaves main, articleJson, draft and coverMeta untouched, so a reused instance keeps those
	 * values from before the reset.
	 */
	public void reset(String clipId, String title, DataType dataType, ShowType showType) {
		this.clipId = clipId;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getArticleJson() {
		return articleJson;
	}

	public void setArticleJson(String articleJson) {
		this.articleJson = articleJson;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public CoverMeta getCoverMeta() {
		return coverMeta;
	}

	public void setCoverMeta(CoverMeta coverMeta) {
		this.coverMeta = coverMeta;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	/**
	 * Maps the data type to a fixed name for the user and liked feeds and to the clip id for a
	 * clip feed; any data type not listed in the switch leaves the result null.
	 */
	public String getCurLastUpdateName() {
		String curLastUpdateName = null;
		switch (dataType) {
		case USER_FEED:
			curLastUpdateName = "user-feed";
			break;
		case MYLIKE_FEED:
			curLastUpdateName = "my-liked";
			break;
		case CLIP_FEED:
			curLastUpdateName = clipId;
			break;
		}
		return curLastUpdateName;
	}
}
