/*
 * Accumulates an HTML document for an Android web view in one StringBuilder. Callers open the page
 * with beginCssFile (or the deprecated begin), add paragraphs, text, images, comment quotes and
 * anchors, then call end to close the content div, body and html. appendHtmlCssAndScript instead
 * wraps a complete page in one call. The sized addImage writes a placeholder src and the MD5 of
 * the real URL into real_src. buildchangeImageSrcScript then produces a javascript: URL that calls
 * the changeImageSrc function from loadImageJs to put the real source in. Static helpers also size
 * video posters and read the offset back out of image links.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.article.ArticleCommentMeta;
import com.dormevio.zhiyue.android.model.meta.article.VideoImage;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class HtmlBuilder {

	/**
	 * changeImageSrc scans every img element and replaces src where real_src equals the given id,
	 * so the id must be the MD5 that addImage wrote.
	 */
	public static final String loadImageJs = "<script type=\"text/javascript\">function changeImageSrc(imageid, destSrc) {" + "var elems = document.getElementsByTagName('img'); for(var a=0;a<elems.length; a++) {"
			+ "if(elems[a].getAttribute('real_src') == imageid) { elems[a].src = destSrc; elems[a].class = \"\" }" + "}}</script>";

	/**
	 * Each function sets the font size of the element with id "content", so it relies on the
	 * content div opened by the begin methods.
	 */
	public static final String fontSizeJS = "<script type=\"text/javascript\">"
			+ "function fontSmall(){document.getElementById('content').style.fontSize = '14px';}function fontMedium(){document.getElementById('content').style.fontSize = '18px';}function fontLarge(){document.getElementById('content').style.fontSize = '22px';}"
			+ "</script>";

	public static final String headMeta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>";

	/**
	 * The .theme-* rules match the body class that beginCssFile and appendHtmlCssAndScript build
	 * from the theme argument.
	 */
	public static final String defaultCss = "body{margin:0;overflow-x:hidden;background:#fafafa}\n" + "h1, .source, .time, #source-link {display:none}\n" + ".content{color:#333}\n"
			+ ".h2{font:11.5px helvetica;color:#999;margin-top:5px}\n" + ".content{font:17px helvetica;margin:0 10px;text-align:justify;line-height:1.5em;overflow-x:hidden}\n"
			+ ".img{text-align:center;display:block}\n"
			+ "@media only screen and (min-device-width : 310px) and (max-device-width : 330px) { \n\t.content img{max-width:290px}\n}\n"
			+ ".s{text-align:center;padding:16px;}\n" + ".line{border:1px solid #d6d6d6;border-bottom:1px solid white;display:none}\n" + ".vi{position:relative}\r\n"
			+ ".gw .ht, .hw .gt {color: #aaa}\r\n" + ".nfin, .nba-r {display:none}\n" + ".content a {color:#333}\n" + "table {width:100%}\n" + "#page-nav, #item-note {display:none}\r\n"
			+ ".bi .content{font-size:24px}\r\n" + ".sm .content{font-size:17px}\n" + ".mi .content{font-size:20px}\r\n" + ".video {width: 320px;height: 200px;margin: 10px auto;}\n"
			+ ".video video {width:300px; height:200px}\n" + ".img.price:before {content:\"\"; float: left;display: inline-block;width: 22px;height: 23px; background: url(\"http://app.example/images/a4/icons.png\") -16px -1211px;}\r\n"
			+ ".item-note, .embed-video, .t-url, .t-desc, .t-more {display:none}\r\n" + ".weibo{background-color:#fff; margin: 10px}\r\n" + "" + ".ut{vertical-align:top;border:2px transparent;display:inline-block;padding-left:6px;"
			+ "position:absolute;width:70px;height:15px;background:#fff;color:#bdbdbd;left:30px;top:-10px;}\r\n" + ".wh,.oh{float:left;padding:10px;}\r\n" + ".wh img{width:30px;height:30px;}\r\n"
			+ ".wt,.ot{margin-left:50px;line-height:20px;padding:15px 15px 10px 0;min-height: 25px;}\r\n" + ".wt span{color:#444;font-weight:700;}\r\n" + ".r{-webkit-border-radius:4px;}\r\n"
			+ ".w,.o{color:#666;font-size:.9em;line-height:1.2em;text-align:justify;}\r\n" + ".o{background-color:#f7f7f7;border:1px #eee solid;font-size:.8em;line-height:1.2em;"
			+ "margin-top:20px;position:relative;padding:0 10px 10px 0;}\r\n" + ".oh img{width:25px;height:25px;}\r\n" + ".ot{margin-left:45px;padding:15px 0 0;}\r\n"
			+ ".si,.fy{background:url(http://www.app.example/follow.png) transparent no-repeat;}\r\n" + ".si{position:absolute;top:-10px;left:50px;width:21px;height:11px;background-position:-71px -27px;}\r\n"
			+ ".users{border:1px solid #f1f1f1;position:relative;margin:15px auto;width: 580px}\r\n" + ".ub{margin:15px 0 0 70px;}\r\n"
			+ ".ui{font-size:.8em;width:260px;height:60px;display:inline-block;margin:auto;padding:10px 0;}\r\n" + ".n{line-height:1em;padding:0 0 4px;}\r\n"
			+ ".fy{height:25px;background-position:0 -25px;cursor:pointer;width:68px;}\r\n" + ".fed .fy{background-position:0 0;width:117px;}\r\n" + ".ws{height:2px;margin-top: 5px;}\r\n"
			+ ".box{border:0px solid #bbb;display:inline-block;}\r\n" + ".box2{border:0px solid #bbb;width:50px;height:50px;float:left;margin:10px;}\n"
			+ ".lnk{line-height:25px;margin-left:31px;position:relative;margin-right:25px;color:white !important;display:inline-block;text-decoration:none;background:url(http://app.example/1.png) repeat-x;white-space: nowrap;font-size:17px !important}\n"
			+ ".lnk:before{width:28px;display:inline-block;height:25px;line-height:25px;position:absolute;content:'';left:-28px;top:0;background:url(http://app.example/1.png) no-repeat}\n"
			+ ".lnk:after{width:28px;content:'';display:inline-block;position:absolute;right:-28px;height:25px;top:0;background:url(http://app.example/1.png) no-repeat}\n"
			+ ".lnk-t0{background-position:0 -5px}\n" + ".lnk-t0:before{background-position:-7px -35px}\n" + ".lnk-t0:after{background-position:-29px -35px}\n" + ".lnk-t1{background-position:0 -66px}\n"
			+ ".lnk-t1:before{background-position:-105px -35px}\n" + ".lnk-t1:after{background-position:-128px -35px}\n" + ".wb img {max-width: 220px}\n"
			+ ".theme-blue_st01,.theme-blue{background: #EFF2F5}\n" + ".theme-pink_st01,.theme-pink {background: #faf7f9}\n" + ".theme-pink_st01 .content {color: #664752}\n"
			+ " .theme-grey_st01_2 {backgrond: #f2f2f2}\n"
			;

	/**
	 * 各区域尺寸，颜色，字体大小
	 */
	public static final String androidCss = ""
			+

			"\n" + ".content{font-size:18px;}\n" + ".content img{max-width:8000px;max-height:8000px}\n" + ".comment {border: 2px solid #d9d9d9; border-left-width:6px;  margin:10px;  padding:10px; background:#fcfbf7}\n"
			+ ".comment p{margin:0;padding:0}\n" + ".comment .c_name{color:#999;clear:both;}\n" + ".comment .c_avatar{width:25px;height:25px;margin-right:5px;padding-bottom:5px;vertical-align:middle}\n"
			+ ".comment .c_date{float:right;font-size:80%;color:#ccc;}\n" + ".comment .c_text{margin-top:5px;clear:both;color:#2c81c9;}\n" + ".theme-blue_st01 .comment .c_text{color:#2c81c9}\n"
			+ ".theme-pink_st01 .comment .c_text{color:#a47785}\n" + ".anchor{display:block;width:auto;padding-left:25px}\n"
			+ ".anchor span{font-size:17px}\n" + ".imagebackground { background : url(file:///android_asset/raw/imgloading.gif) no-repeat center;}"

	;

    /**
     * Only ever appended to; toString returns a snapshot and can be called at any point.
     */
    final StringBuilder builder;

    public HtmlBuilder(int capacity) {
        // The 512 extra characters are headroom for the head and wrapper markup; StringBuilder
        // still grows if the page is longer.
        this.builder = new StringBuilder(capacity + 512);
    }

    public String toString() {
        return builder.toString();
    }

    public void addCss(String css) {
        builder.append("<style type=\"text/css\">");
        builder.append(css);
        builder.append("</style>");
    }

    @Deprecated
    public void begin(String css) {
    	builder.append("<html><head>");
        addCss(css);
        builder.append("</head><body><div id=\"content\" class=\"content\" >");
    }

    /**
     * Must be paired with a later end() call. The theme is concatenated as is, so a null theme
     * produces the class "theme-null".
     */
    public void beginCssFile(String cssFile, String theme) {
    	builder.append("<html><head>");
    	// 如果是local css文件，放入第一行，优先级比在app中写的最低
    	if (cssFile != null) {
    		addCssFile(cssFile);
    	}
    	builder.append(headMeta);
    	builder.append(fontSizeJS);
    	builder.append(loadImageJs);
    	builder.append("</head><body class=\"theme-" + theme + "\"><div id=\"content\" class=\"content\">");
    }

    /**
     * Shown as the initial src of sized images until changeImageSrc replaces it.
     */
    private static final String transparentImage = "file:///android_asset/raw/article_default.png";

    private void addCssFile(String cssFile) {
        // The path is escaped so a quote or ampersand in it cannot end the href attribute early.
        builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + escapeAttribute(cssFile) + "\">");
    }

    /**
     * Replaces the five HTML-special characters with entities, for example a"b&c becomes
     * a&quot;b&amp;c. Null is returned as null, and StringBuilder.append then writes the text
     * "null".
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String buildchangeImageSrcScript(String md5, String src) {
        // The md5 must be MD5String.getMD5 of the same URL that addImage hashed, or no img element
        // will match.
        return "javascript:changeImageSrc('" + md5 + "','" + src + "');";
    }
    
    /**
     * Keeps everything after the first exact "<body>" match, so the original head and any body
     * attributes are dropped. For "<head>x</head><body>hi</body>" only "hi</body>" is kept, and
     * the closing tags come from the source. Without that exact tag nothing is appended.
     */
    public void appendHtmlCssAndScript(String html, String cssFile, String theme, boolean addVideoCss){
		String bodystr = "<body>";
		int body_last = html.indexOf(bodystr);
		if(body_last != -1){
			builder.append("<html><head>");
	    	// 如果是local css文件，放入第一行，优先级比在app中写的最低
			if (cssFile != null) {
				addCssFile(cssFile);
			}
			builder.append(headMeta);
			builder.append(fontSizeJS);
			builder.append(loadImageJs);
			if(addVideoCss) builder.append("<link href=\"file:///android_asset/raw/video.css\" rel=\"stylesheet\" type=\"text/css\">");
			// The theme uses single quotes here but double quotes in beginCssFile; both produce
			// the same class.
			builder.append("</head><body class='theme-" + theme + "'>").append(html.substring(bodystr.length() + body_last));
		}
    }
    
    private static final String defaultImage =  "file:///android_asset/raw/imgloading.gif";
    /**
     * Upper bound for the minimum video height used by getVideoImage.
     */
    private static final int MINHEIGHT = 140;
	public void addImage(String imageUrl, int width, int height, int offset) {
		// The page carries only the URL's MD5 in real_src, and the loading-gif background class
		// shows until the source is swapped. The link's trailing offset is what getOffset reads
		// back.
		String md5 = MD5String.getMD5(imageUrl);
		String anchorOpen = "<a href='http://portal.example/viewImg/" + offset + "'>" ;
        String html =  anchorOpen + "\n<div align=\"center\"><img href = \"http://www.app.example/viewImg/\" src = \"" + transparentImage +
        		"\" real_src = \"" + md5 + "\" class=\"imagebackground\" height = '" + height + "' width = '"+ width + "' /></div>\n</a>";
        builder.append(html);
	}
	
	public static VideoImage getVideoImage(String poster, int org_width, int org_height, int maxWidthPixels){
		// minHeight is min(three quarters of the maximum width, 140). With max 300 that is
		// min(225, 140) = 140, so a 200x100 video becomes 280x140. A 600x400 video becomes
		// 300x200, because the width check comes last and uses the original size. A zero dimension
		// gives max x 0.563, for example 300x168. A negative height gets the full width.
		int minHeight = Math.min(maxWidthPixels / 4 * 3, HtmlBuilder.MINHEIGHT);
		int height, width;
		VideoImage image;
		if(org_width != 0 && org_height != 0){
			height = org_height;
			width = org_width;
			if(org_height < minHeight) {
				height = minHeight;
				if(org_height > 0) {
					width = (int)((float)org_width/org_height*minHeight);
				}
				else {
					width = maxWidthPixels;
				}
			}
			if(org_width >maxWidthPixels) {
				width = maxWidthPixels;
				height = (int)((float)org_height/org_width*maxWidthPixels);
			}
			image = new VideoImage(width, height, poster);
		}
		else{
			image = new VideoImage(maxWidthPixels, (int)(maxWidthPixels*0.563), poster);
		}

		return image;
	}

    /**
     * Unlike the sized overload, the escaped real URL goes straight into src, with no placeholder
     * or later swap.
     */
    public void addImage(String imageUrl, int offset) {
    	builder.append("<a href='http://portal.example/viewImg/"+ offset +"'>") ;
        builder.append(
                "\n<div align=\"center\"><image href = \"http://www.app.example/viewImg/" + offset + "\" src = \"");
        builder.append(escapeAttribute(imageUrl));
        builder.append("\"");
        builder.append(" /></div>\n");
        builder.append("</a>");
    }

    public void addBlockQuote(String userAvatarUrl, String userName, String commentDate, String paragraph) {

        builder.append("<blockquote class=\"comment\">");
        // The avatar URL is attribute-escaped and the name and text are HTML-escaped, while the
        // date is appended as given, such as the DateUtils.format output from addComment.
        builder.append("<p class=\"c_name\">").append("<img alt=\"\" class=\"c_avatar\" src=\"").append(escapeAttribute(userAvatarUrl))
                .append("\" />").append(StringUtils.htmlTextEscap(userName)).append("<span class=\"c_date\">")
                .append(commentDate).append("</span>").append("</p>");

        builder.append("<p class=\"c_text\">").append(StringUtils.htmlTextEscap(paragraph)).append("</p>");
        builder.append("</blockquote>");
    }

    public void addComment(ArticleCommentMeta comment) {
        // The avatar id is the weibo id and provider joined by "@", with null passed as the second
        // argument.
        String avatarUrl = ZhiyueUrl.genImageUrl0(comment.getWeiboId() + "@" + comment.getProvider(), null);
        String createTime = DateUtils.format(comment.getCreateAt());
        addBlockQuote(avatarUrl, comment.getWeiboName(), createTime, comment.getText());
    }

    /**
     * Every beginParagraph needs a matching endParagrph, as transform does around each paragraph.
     */
    public void beginParagraph() {
    	builder.append("<p>");
    }

    /**
     * Escapes plain text; use addHtmlText only for markup that is already well formed.
     */
    public void addText(String text) {
        builder.append(StringUtils.htmlTextEscap(text));
    }

    public void addHtmlText(String text) {
    	builder.append(text);
    }

    public void endParagrph() {
    	builder.append("</p>");
    }

    public void addAnchor(String classStr, String href, String text) {
        // Class and href are escaped before going into single-quoted attributes, and escaping
        // turns any single quote into &#39;, so the values stay inside their quotes.
        builder.append("<div class=\"anchor\"><a class='").append(escapeAttribute(classStr)).append("' ").append("href='").append(escapeAttribute(href))
                .append("'><span>").append(StringUtils.htmlTextEscap(text)).append("</span></a></div>");
    }

    public void end() {
    	builder.append("</div></body></html>");
    }
    
    public static int getOffset(String image_href_url){
    	int i;
    	try{
    		// Parses the text after the last slash, so "…/viewImg/3" gives 3. A non-numeric tail
    		// or a null URL throws, and the catch turns that into 0.
    		i = Integer.parseInt(image_href_url.substring(image_href_url.lastIndexOf("/")+1, image_href_url.length()));
    	}catch (Exception e) {
    		i = 0;
		}
    	return i;
    }
}
