/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served. Here: the
 * share request the app fills in and hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		/** Share to one chat. */
		public static final int WXSceneSession = 0;
		/** Share to the friends' timeline. */
		public static final int WXSceneTimeline = 1;

		/** Id of this request, chosen by the caller. */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
