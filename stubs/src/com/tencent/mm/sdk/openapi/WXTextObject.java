/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which is not served. Here: a
 * shared text.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
