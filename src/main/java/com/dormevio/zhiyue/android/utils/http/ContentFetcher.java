/*
 * Sends GET, form POST and multipart POST requests and returns the answer as text, bytes, a bitmap
 * or a copied stream. Every request is opened by open, which sets timeouts, turns off caching and
 * adds the user agent plus the app, device and vip headers. Every answer passes through check,
 * which records the vip-expired header and rejects non-2xx codes, before read collects the body.
 * Each public method disconnects in finally and rethrows IOException as HttpException prefixed
 * with the address.
 */
package com.dormevio.zhiyue.android.utils.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.io.net.UserAgentFormater;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

/**
 * Talks HTTP to the portal through HttpURLConnection. Every request carries the app and device
 * ids and, while the user holds a reader card, the vip flag. A server that no longer takes that
 * card answers with the Vip-Expired header, which sets the expired state until it is reset.
 * A non-2xx answer or a failed connection is thrown as HttpException.
 */
public class ContentFetcher {

	static final String HEADER_APP = "app";
	static final String HEADER_DEVICE = "device";
	static final String HEADER_VIP = "vip";
	static final String HEADER_VIP_EXPIRED = "Vip-Expired";

	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	static final String CHARSET = "UTF-8";

	final String app;
	final String device;
	final JsonParser jsonParser;
	final String userAgent;

	/**
	 * volatile so a change from setIsVip is seen by whichever thread opens the next request.
	 */
	volatile boolean isVip;
	/**
	 * Once set, stays true until resetVipExpired.
	 */
	volatile boolean vipExpired = false;

	public ContentFetcher(String app, String device, JsonParser jsonParser, boolean isVip) {
		this.app = app;
		this.device = device;
		this.jsonParser = jsonParser;
		this.isVip = isVip;
		this.userAgent = UserAgentFormater.format(app, device);
	}

	public void setIsVip(boolean isVip) {
		this.isVip = isVip;
	}

	public boolean isVipExpired() {
		return vipExpired;
	}

	public void resetVipExpired() {
		vipExpired = false;
	}

	/**
	 * GET with the params in the query string, or POST with them as a form. Returns the body as
	 * text.
	 */
	public String getContent(ZhiyueUrl.Url url, List<NameValuePair> params, boolean post) throws HttpException {
		String address = url.getUrl();
		String query = encode(params);
		HttpURLConnection conn = null;
		try {
			// Joins with "&" when the address already has a query, otherwise with "?". For
			// example, "/a?x=1" plus "b=2" gives "/a?x=1&b=2".
			if (!post && query.length() > 0) {
				address = address + (address.indexOf('?') < 0 ? "?" : "&") + query;
			}
			conn = open(address);
			if (post) {
				// Encoding once up front lets the exact byte count go into fixed-length streaming
				// mode.
				byte[] body = query.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			// Reading the body runs check, so a non-2xx status throws here.
			return new String(read(conn), CHARSET);
		} catch (IOException e) {
			// An HttpException from check is not an IOException and passes through unchanged; only
			// I/O failures get the address prefix.
			throw new HttpException(address + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Multipart POST; "file" is the path of the image to send.
	 */
	public String uploadImage(ZhiyueUrl.Url url, List<NameValuePair> params) throws HttpException {
		return upload(url, params, "image/jpeg");
	}

	/**
	 * Multipart POST; "file" (chat) or "data" (comment) is the path of the recording to send.
	 */
	public String uploadAudio(ZhiyueUrl.Url url, List<NameValuePair> params) throws HttpException {
		return upload(url, params, "application/octet-stream");
	}

	public byte[] getBinary(ZhiyueUrl.Url url) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url.getUrl());
			return read(conn);
		} catch (IOException e) {
			throw new HttpException(url.getUrl() + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Null when the bytes are not an image.
	 */
	public Bitmap getBitmap(ZhiyueUrl.Url url) throws HttpException {
		byte[] content = getBinary(url);
		// decodeByteArray returns null when the bytes are not an image.
		return BitmapFactory.decodeByteArray(content, 0, content.length);
	}

	/**
	 * Copies the body into ro, which stays open.
	 */
	public boolean getStream(String url, OutputStream ro) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			InputStream is = check(conn);
			try {
				copy(is, ro);
			} finally {
				is.close();
			}
			// Flushed but not closed, since the caller owns ro.
			ro.flush();
			return true;
		} catch (IOException e) {
			throw new HttpException(url + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String upload(ZhiyueUrl.Url url, List<NameValuePair> params, String fileType) throws HttpException {
		// Derived from the current time so the boundary differs between requests.
		String boundary = "----zhiyue" + Long.toHexString(System.currentTimeMillis());
		HttpURLConnection conn = null;
		try {
			conn = open(url.getUrl());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked mode, where 0 picks the default chunk size, streams file content without
			// first knowing the body length.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (NameValuePair pair : params) {
					// Null values are skipped, as in encode.
					if (pair.getValue() == null) {
						continue;
					}
					os.writeBytes("--" + boundary + "\r\n");
					// Parameters named "file" or "data" hold a local path. The file's bytes are
					// sent, with the file's base name as filename.
					if (isFileParam(pair.getName())) {
						File file = new File(pair.getValue());
						// Lines that contain names are written as UTF-8 bytes, because writeBytes
						// keeps only the low byte of each char.
						os.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes(CHARSET));
						os.writeBytes("Content-Type: " + fileType + "\r\n\r\n");
						InputStream is = new FileInputStream(file);
						try {
							copy(is, os);
						} finally {
							is.close();
						}
					} else {
						os.write(("Content-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n").getBytes(CHARSET));
						os.writeBytes("Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
						os.write(pair.getValue().getBytes(CHARSET));
					}
					// A CRLF ends each part before the next boundary line.
					os.writeBytes("\r\n");
				}
			}
			// The closing boundary carries a trailing "--".
			os.writeBytes("--" + boundary + "--\r\n");
			// Closing the stream ends the chunked body before the response is read.
			os.close();
			return new String(read(conn), CHARSET);
		} catch (IOException e) {
			throw new HttpException(url.getUrl() + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean isFileParam(String name) {
		return "file".equals(name) || "data".equals(name);
	}

	private HttpURLConnection open(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", userAgent);
		if (app != null) {
			conn.setRequestProperty(HEADER_APP, app);
		}
		if (device != null) {
			conn.setRequestProperty(HEADER_DEVICE, device);
		}
		// The vip header is sent only while isVip is true.
		if (isVip) {
			conn.setRequestProperty(HEADER_VIP, "1");
		}
		return conn;
	}

	/**
	 * Reads the status; a non-2xx answer throws, otherwise the body stream is returned.
	 */
	private InputStream check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		// Recorded before the status test, so the flag is set even on an error answer, but only
		// for requests sent as vip.
		if (isVip && "1".equals(conn.getHeaderField(HEADER_VIP_EXPIRED))) {
			vipExpired = true;
		}
		if (code < 200 || code >= 300) {
			throw new HttpException("HTTP " + code + " " + conn.getResponseMessage() + ": " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private byte[] read(HttpURLConnection conn) throws IOException, HttpException {
		InputStream is = check(conn);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KB chunks until the end of the stream.
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}

	private static String encode(List<NameValuePair> params) throws HttpException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			// Null params give an empty string: GET adds no query and POST sends a zero-length
			// body.
			return "";
		}
		try {
			for (NameValuePair pair : params) {
				if (pair.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Name and value are both URL-encoded, e.g. "q" with "a b" gives "q=a+b".
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=').append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
		} catch (IOException e) {
			// URLEncoder's UnsupportedEncodingException is an IOException, so it is rethrown here
			// as HttpException.
			throw new HttpException(e.getMessage(), e);
		}
		return sb.toString();
	}
}
