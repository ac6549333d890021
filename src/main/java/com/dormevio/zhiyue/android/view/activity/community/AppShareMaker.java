/*
 * Builds the share texts for the running app, for Weibo, SMS and email. All of them come from an
 * AppInfo that reads the app's name, about text and id-based download and QR image URLs once, at
 * construction. The Weibo text uses a shortened description, while the email body is assembled as
 * HTML and converted to a Spanned.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.text.Html;
import android.text.Spanned;

import com.dormevio.zhiyue.android.ZhiyueApplication;

public class AppShareMaker {
	
	public final AppInfo appInfo;

	public AppShareMaker(final ZhiyueApplication application) {
		appInfo = new AppInfo(application);
	}

	public String getWeiboAppShareInfoText() {
		return " 分享应用：" + appInfo.appName + "，" + appInfo.getShortDesc()
				+ " Powered by 星河应用坊。扫描二维码直接下载安装 " + appInfo.appDownUrl;
	}

	public String getSMSAppShareInfoText() {
		return " 分享应用：" + appInfo.appName + " " + appInfo.appDownUrl
				+ "， Powered by 星河应用坊";
	}

	public String getEmailTitle() {
		return "分享应用：" + appInfo.appName + "， Powered by 星河应用坊";
	}

	public Spanned getEmailBody() {
		String body = "<p>应用名称：" + appInfo.appName + "，下载地址：<a href=\""
				+ appInfo.appDownUrl + "\">" + appInfo.appDownUrl + "</a></p>";
		body += "<p>应用简介：" + appInfo.appDesc + "</p>";
		body += "<p>扫描二维码直接下载安装 <a href=\"" + appInfo.appDownUrl + "\">"
				+ appInfo.appDownUrl + "</a></p>";
		body += "<p>Powered by 星河应用坊，<a href='http://appfactory.example'>http://appfactory.example</a> </p>";
		// Html.fromHtml turns the paragraphs and anchors into styled spans with links instead of
		// raw tags.
		return Html.fromHtml(body);
	}

	public class AppInfo {

		public String appName;
		public String appDownUrl;
		public String appDesc;// 全局简介和说明字段
		public String appQrImage;

		public AppInfo(final ZhiyueApplication application) {
			appName = application.getAppChName();
			appDownUrl = "http://appfactory.example/a/" + application.getAppId();
			appDesc = application.getAboutText();
			appQrImage = "http://appfactory.example/qr/app" + application.getAppId()
					+ ".png";
		}

		/**
		 * A description longer than this is cut to 47 characters plus "...", so a 60-character
		 * text becomes 50 characters.
		 */
		private static final int SHORT_LENGTH = 47;

		private String getShortDesc() {
			
			// A missing about text gives an empty string, so the share text does not contain
			// "null".
			if (appDesc == null) 
				return "";
			
			if (appDesc.length() > SHORT_LENGTH) {
				return appDesc.substring(0, SHORT_LENGTH) + "...";
			}
			return appDesc;
		}
	}
}
