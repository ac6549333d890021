package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * Answer of app startup, login and logout. On login, auth 0 means the reader (VIP) sign-in
 * succeeded and any other value is the failure code; vipExpTime is the expiry of the reader card in
 * epoch milliseconds.
 */
public class AppStartup {
	/**
	 * A new instance has auth 0, the success value, until it is set.
	 */
	int auth;
	/**
	 * Epoch milliseconds, unlike ArticleBvo.articleTime, which is in seconds.
	 */
	long vipExpTime;
	AppVersion version;
	VoUserMe user;
	/**
	 * The parts below may be null; appStartupArgs asks for feed or contrib depending on app type,
	 * never both.
	 */
	List<ClipMeta> columns;
	VoCss css;
	VoUserFeeds feed;
	ContribWithUserBvo contrib;
	BuildParam buildParam;

	public AppStartup() {
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public long getVipExpTime() {
		return vipExpTime;
	}

	public void setVipExpTime(long vipExpTime) {
		this.vipExpTime = vipExpTime;
	}

	public AppVersion getVersion() {
		return version;
	}

	public void setVersion(AppVersion version) {
		this.version = version;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}

	public VoCss getCss() {
		return css;
	}

	public void setCss(VoCss css) {
		this.css = css;
	}

	public VoUserFeeds getFeed() {
		return feed;
	}

	public void setFeed(VoUserFeeds feed) {
		this.feed = feed;
	}

	public ContribWithUserBvo getContrib() {
		return contrib;
	}

	public void setContrib(ContribWithUserBvo contrib) {
		this.contrib = contrib;
	}

	public BuildParam getBuildParam() {
		return buildParam;
	}

	public void setBuildParam(BuildParam buildParam) {
		this.buildParam = buildParam;
	}
}
