/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served. Here: the
 * handle the app registers with and sends share requests through; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** @return whether the request reached the messenger */
	boolean sendReq(SendMessageToWX.Req req);
}
