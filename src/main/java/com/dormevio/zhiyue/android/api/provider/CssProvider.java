/*
 * Supplies the stylesheet for article pages, kept as a file in a "css" folder under the app cache
 * directory with room for one item. queryCssFile reuses the cached file when it exists and holds
 * non-empty UTF-8 text. Otherwise it downloads the article stylesheet from zhiyueService, and if
 * anything in that step throws, it falls back to a built-in stylesheet. Both paths write through
 * storeCss, which appends a fixed block of rules before handing the text to cssStorage, so every
 * stylesheet stored here ends with that block.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.CssStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoCss;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CssProvider {

	private static final String LOG_TAG = CssProvider.class.getName();

	private ZhiyueService zhiyueService;
	private CssStorage cssStorage;

	public CssProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService){
		this.zhiyueService = zhiyueService;
		// getRootDir recreates the "css" folder on every call where it is missing, not just once,
		// and ignores the result of mkdirs. The limit of one item matches the single stylesheet
		// file this class uses.
		cssStorage = new CssStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				File dir = new File(systemManagers.getAppCacheDir(), "css");
				if( !dir.exists()){
					dir.mkdirs();
				}
				return dir;
			}
			@Override
			public int getMaxItems() {
				return 1;
			}
		});
	}

	/**
	 * Appends fixed rules for content text size, image size limits, comment blocks, theme colours,
	 * anchors and an image-loading background to whatever text it receives. Because they come
	 * last, they override earlier input rules of equal specificity. A null css becomes the text
	 * "null" through string concatenation instead of throwing.
	 */
	public void storeCss(String css) throws IOException{
		css = css+"\n"+".content{font-size:18px;}\n.content img{max-width:8000px;max-height:8000px}\n.comment {"+
                "border: 2px solid #d9d9d9; "+
                "border-left-width:6px;  "+
                "margin:10px;  "+
                "padding:10px; "+
                "background:#fcfbf7}\n"+
        ".comment p{margin:0;padding:0}\n"+
        ".comment .c_name{color:#999;clear:both;}\n"+
        ".comment .c_avatar{width:25px;height:25px;margin-right:5px;padding-bottom:5px;vertical-align:middle}\n"+
        ".comment .c_date{float:right;font-size:80%;color:#ccc;}\n"+
        ".comment .c_text{margin-top:5px;clear:both;color:#2c81c9;}\n"+
        ".theme-blue_st01 .comment .c_text{color:#2c81c9}\n"+
        ".theme-pink_st01 .comment .c_text{color:#a47785}\n"+
        ".anchor{display:block;width:auto;padding-left:25px}\n"+
        ".anchor span{font-size:17px}\n"+
        ".imagebackground { background : url(file:///android_asset/raw/imgloading.gif) no-repeat center;}";

		cssStorage.storeCss(css);
	}

	/**
	 * Returns the path of cssStorage.newFile() without checking that it exists or has content;
	 * call queryCssFile first when the file must be present.
	 */
	public String getCssFileName() {
		return cssStorage.newFile().getAbsolutePath();
	}

	/**
	 * Returns the File from cssStorage.newFile() in every path that does not throw: a cached copy,
	 * a fresh download or the built-in default. It is the same File object checked at the start
	 * and is not re-read after writing.
	 */
	public File queryCssFile() throws IOException {
		File temp = cssStorage.newFile();
		if (temp.exists()) {
			InputStream is = new FileInputStream(temp);
			try {
				// An empty file counts as missing, and an IOException while reading is swallowed
				// by the empty catch. Both cases fall through to a fresh download.
				String css = IOUtils.toString(is, "UTF-8");
				if( css != null && css.length() > 0){
					return temp;
				}
			} catch (IOException e) {
			} finally{
				// Also runs on the early return, so the stream is closed whether or not the cached
				// file is used.
				IOUtils.closeQuietly(is);
			}
		}
		try {
			// Any exception in this block sends control to the fallback below. That includes a
			// NullPointerException from a null vo and a write failure inside storeCss.
			VoCss vo = zhiyueService.getCss();
			String css = vo.getArticle();
			storeCss(css);
		} catch (Exception e) {
			Log.e(LOG_TAG, "using default css file", e);
			String css = "body{margin:0;overflow-x:hidden;background:#fafafa}\nh1, .source, .time, #source-link {display:none}\n.content{color:#333}\n.h2{font:11.5px helvetica;color:#999;margin-top:5px}\n.content{font:17px helvetica;margin:0 10px;text-align:justify;line-height:1.5em;overflow-x:hidden}\n.img{text-align:center;display:block}\n@media only screen and (min-device-width : 310px) and (max-device-width : 330px) { \n\t.content img{max-width:290px}\n}\n.s{text-align:center;padding:16px;}\n.line{border:1px solid #d6d6d6;border-bottom:1px solid white;display:none}\n.vi{position:relative}\r\n.gw .ht, .hw .gt {color: #aaa}\r\n.nfin, .nba-r {display:none}\n.content a {color:#333}\ntable {width:100%}\n#page-nav, #item-note {display:none}\r\n.bi .content{font-size:24px}\r\n.sm .content{font-size:17px}\n.mi .content{font-size:20px}\r\n.video {width: 320px;height: 200px;margin: 10px auto;}\n.video video {width:300px; height:200px}\n.img.price:before {content:\"\"; float: left;display: inline-block;width: 22px;height: 23px; background: url(\"http://static.example/images/a4/icons.png\") -16px -1211px;}\r\n.item-note, .embed-video, .t-url, .t-desc, .t-more {display:none}\r\n.weibo{background-color:#fff; margin: 10px}\r\n.ut{vertical-align:top;border:2px transparent;display:inline-block;padding-left:6px;position:absolute;width:70px;height:15px;background:#fff;color:#bdbdbd;left:30px;top:-10px;}\r\n.wh,.oh{float:left;padding:10px;}\r\n.wh img{width:30px;height:30px;}\r\n.wt,.ot{margin-left:50px;line-height:20px;padding:15px 15px 10px 0;min-height: 25px;}\r\n.wt span{color:#444;font-weight:700;}\r\n.r{-webkit-border-radius:4px;}\r\n.w,.o{color:#666;font-size:.9em;line-height:1.2em;text-align:justify;}\r\n.o{background-color:#f7f7f7;border:1px #eee solid;font-size:.8em;line-height:1.2em;margin-top:20px;position:relative;padding:0 10px 10px 0;}\r\n.oh img{width:25px;height:25px;}\r\n.ot{margin-left:45px;padding:15px 0 0;}\r\n.si,.fy{background:url(http://img.static.example/follow.png) transparent no-repeat;}\r\n.si{position:absolute;top:-10px;left:50px;width:21px;height:11px;background-position:-71px -27px;}\r\n.users{border:1px solid #f1f1f1;position:relative;margin:15px auto;width: 580px}\r\n.ub{margin:15px 0 0 70px;}\r\n.ui{font-size:.8em;width:260px;height:60px;display:inline-block;margin:auto;padding:10px 0;}\r\n.n{line-height:1em;padding:0 0 4px;}\r\n.fy{height:25px;background-position:0 -25px;cursor:pointer;width:68px;}\r\n.fed .fy{background-position:0 0;width:117px;}\r\n.ws{height:2px;margin-top: 5px;}\r\n.box{border:0px solid #bbb;display:inline-block;}\r\n.box2{border:0px solid #bbb;width:50px;height:50px;float:left;margin:10px;}\n.lnk{line-height:25px;margin-left:31px;position:relative;margin-right:25px;color:white !important;display:inline-block;text-decoration:none;background:url(http://static.example/1.png) repeat-x;white-space: nowrap;font-size:17px !important}\n.lnk:before{width:28px;display:inline-block;height:25px;line-height:25px;position:absolute;content:'';left:-28px;top:0;background:url(http://static.example/1.png) no-repeat}\n.lnk:after{width:28px;content:'';display:inline-block;position:absolute;right:-28px;height:25px;top:0;background:url(http://static.example/1.png) no-repeat}\n.lnk-t0{background-position:0 -5px}\n.lnk-t0:before{background-position:-7px -35px}\n.lnk-t0:after{background-position:-29px -35px}\n.lnk-t1{background-position:0 -66px}\n.lnk-t1:before{background-position:-105px -35px}\n.lnk-t1:after{background-position:-128px -35px}\n.wb img {max-width: 220px}\n.theme-blue_st01,.theme-blue{background: #EFF2F5}\n.theme-pink_st01,.theme-pink {background: #faf7f9}\n.theme-pink_st01 .content {color: #664752}\n .theme-grey_st01_2 {backgrond: #f2f2f2}\n";
			// The fallback also goes through storeCss and so gets the appended rules. A write
			// failure here is not caught and leaves the method as an IOException.
			storeCss(css);
		}
		return temp;
	}
}
