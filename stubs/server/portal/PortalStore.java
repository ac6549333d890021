/*
 * Stand-in for the portal server's data (see PortalServer): an in-memory store seeded from
 * portal-seed.json, which keeps what the app posts (comments, likes, reports, contributions,
 * uploads, chat messages, feedback, views, binds, unbinds) and answers in the JSON shapes of the app's
 * api.model.meta beans.
 */
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PortalStore {

	static final ObjectMapper M = new ObjectMapper();

	static final String PORTAL = "http://app-portal.example/";
	static final String IMG = "http://img1.app-portal.example/img/";

	/**
	 * Page sizes: clip items, feeds/liked, search, comments. Search and comments page as the app
	 * counts them (SearchResultActivity steps its offset by 20; CommentActivity offers more after a
	 * page of 20).
	 */
	static final int CLIP_PAGE = 4;
	static final int FEED_PAGE = 6;
	static final int SEARCH_PAGE = 20;
	static final int COMMENT_PAGE = 20;
	/** Latest comments carried inline with an article or contribution. */
	static final int INLINE_COMMENTS = 3;

	static final int SOURCE_HOT = 1, SOURCE_OFFICIAL = 2, SOURCE_PERSONAL = 3;
	static final int VIP_DAYS = 30;

	static class Image {
		final String id;
		final int width, height;
		final String desc;

		Image(String id, int width, int height, String desc) {
			this.id = id;
			this.width = width;
			this.height = height;
			this.desc = desc;
		}
	}

	static class Article {
		String id, clipId, title, source, note, noteUser, contribId;
		String video; // a video in the body, its poster the first image
		int type;
		long time; // seconds
		boolean headline;
		List<String> paragraphs = new ArrayList<String>();
		List<Image> images = new ArrayList<Image>();
		int views, likes, shares; // counted without me
		int liked; // mine: 1 liked, -1 disliked, 0 none
		long likedAt;
		boolean read;
	}

	static class Comment {
		String id, articleId, userId, text;
		int source, type; // type 0 text, 1 audio
		long time; // seconds
		long seconds;
		boolean hot;
	}

	static class Contrib {
		String id, creator, title, text, imageId, target, loc;
		int imageWidth, imageHeight;
		int type;
		boolean pin;
		long createTime, updateTime; // ms
		Article article;
	}

	static class Message {
		long id;
		int type, dir, second;
		String message;
		long postTime; // ms
	}

	final long now0 = System.currentTimeMillis();

	String me;
	final Map<String, ObjectNode> users = new LinkedHashMap<String, ObjectNode>();
	final List<ObjectNode> vendors = new ArrayList<ObjectNode>();
	final List<ObjectNode> clips = new ArrayList<ObjectNode>();
	final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Contrib> contribs = new ArrayList<Contrib>();
	final List<ObjectNode> covers = new ArrayList<ObjectNode>();
	final List<Message> messages = new ArrayList<Message>();
	final List<ObjectNode> pushes = new ArrayList<ObjectNode>();
	ObjectNode myFeedback;
	String css;
	ObjectNode version, buildParam, seedBuildParam;

	/** Placeholder images by id: {width, height}. */
	final Map<String, int[]> placeholders = new HashMap<String, int[]>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, byte[]> audios = new HashMap<String, byte[]>();

	final List<String> feedback = new ArrayList<String>();
	final List<String[]> reports = new ArrayList<String[]>();
	final List<String> viewed = new ArrayList<String>();
	final List<String[]> shares = new ArrayList<String[]>();
	final Set<String> favorites = new HashSet<String>();

	boolean vip;
	boolean loggedIn;
	int nextId = 1000;
	long nextMessageId;

	public PortalStore(InputStream seed) throws IOException {
		load(M.readTree(seed));
	}

	/** The seed from the class path (stubs/data is a test resource root). */
	public static PortalStore seeded() throws IOException {
		InputStream in = PortalStore.class.getResourceAsStream("/portal-seed.json");
		if (in == null) {
			throw new IOException("portal-seed.json not on the class path");
		}
		try {
			return new PortalStore(in);
		} finally {
			in.close();
		}
	}

	private long agoMs(JsonNode n) {
		return now0 - (long) (n.path("ago").asDouble(0) * 3600 * 1000);
	}

	private void load(JsonNode seed) {
		me = seed.path("me").asText();
		for (JsonNode u : seed.path("users")) {
			ObjectNode user = M.createObjectNode();
			user.put("userId", u.path("userId").asText());
			user.put("name", u.path("name").asText());
			user.put("avatar", u.path("avatar").asText());
			user.put("createTime", agoMs(u));
			user.put("anoymous", 0);
			user.put("blockComment", 0);
			user.put("role", u.path("role").asInt());
			users.put(u.path("userId").asText(), user);
			placeholders.put(u.path("avatar").asText(), new int[] { 96, 96 });
		}
		for (JsonNode v : seed.path("vendors")) {
			vendors.add((ObjectNode) v.deepCopy());
			placeholders.put(v.path("icon").asText(), new int[] { 48, 48 });
		}
		int order = 0;
		for (JsonNode c : seed.path("clips")) {
			ObjectNode clip = M.createObjectNode();
			clip.put("itemId", c.path("itemId").asText());
			clip.put("name", c.path("name").asText());
			clip.put("image", c.path("image").asText());
			clip.put("type", c.path("type").asInt());
			clip.put("showOrder", order++);
			clip.put("editable", 0);
			clip.put("vip", 0);
			clip.put("template", c.path("template").asInt(-1));
			clip.putNull("bg");
			clip.put("desc", c.path("desc").asText());
			clips.add(clip);
			placeholders.put(c.path("image").asText(), new int[] { 120, 120 });
		}
		for (JsonNode a : seed.path("articles")) {
			Article art = new Article();
			art.id = a.path("id").asText();
			art.clipId = a.path("clipId").asText();
			art.title = a.path("title").asText();
			art.source = a.path("source").asText();
			art.type = a.path("type").asInt();
			art.time = agoMs(a) / 1000;
			art.headline = a.path("headline").asBoolean();
			for (JsonNode p : a.path("paragraphs")) {
				art.paragraphs.add(p.asText());
			}
			for (JsonNode i : a.path("images")) {
				Image img = new Image(i.path("imageId").asText(), i.path("width").asInt(), i.path("height").asInt(), i.path("desc").asText());
				art.images.add(img);
				placeholders.put(img.id, new int[] { img.width, img.height });
			}
			art.video = a.hasNonNull("video") ? a.path("video").asText() : null;
			art.note = a.hasNonNull("note") ? a.path("note").asText() : null;
			art.noteUser = a.hasNonNull("noteUser") ? a.path("noteUser").asText() : null;
			art.views = a.path("views").asInt();
			art.likes = a.path("likes").asInt();
			art.shares = a.path("shares").asInt();
			articles.put(art.id, art);
		}
		for (JsonNode c : seed.path("contribs")) {
			Contrib con = new Contrib();
			con.id = c.path("id").asText();
			con.creator = c.path("creator").asText();
			con.title = c.path("title").asText();
			con.text = c.path("text").asText();
			con.type = c.path("type").asInt();
			con.pin = c.path("pin").asBoolean();
			con.createTime = agoMs(c);
			con.updateTime = con.createTime;
			if (c.hasNonNull("imageId")) {
				con.imageId = c.path("imageId").asText();
				con.imageWidth = c.path("imageWidth").asInt();
				con.imageHeight = c.path("imageHeight").asInt();
				placeholders.put(con.imageId, new int[] { con.imageWidth, con.imageHeight });
			}
			con.article = contribArticle(con);
			con.article.likes = c.path("likes").asInt();
			con.article.views = c.path("views").asInt();
			contribs.add(con);
		}
		for (JsonNode c : seed.path("comments")) {
			Comment com = new Comment();
			com.id = c.path("id").asText();
			com.articleId = c.path("articleId").asText();
			com.userId = c.path("userId").asText();
			com.text = c.path("text").asText();
			com.source = c.path("source").asInt();
			com.time = agoMs(c) / 1000;
			com.hot = c.path("hot").asBoolean();
			comments.add(com);
			touchContrib(com.articleId, com.time * 1000);
		}
		myFeedback = (ObjectNode) seed.path("myFeedback").deepCopy();
		for (JsonNode c : seed.path("covers")) {
			covers.add((ObjectNode) c.deepCopy());
			placeholders.put(c.path("image").asText(), new int[] { 640, 960 });
		}
		for (JsonNode m : seed.path("messages")) {
			Message msg = new Message();
			msg.id = m.path("id").asLong();
			msg.type = m.path("type").asInt();
			msg.dir = m.path("dir").asInt();
			msg.message = m.path("message").asText();
			msg.second = m.path("second").asInt();
			msg.postTime = agoMs(m);
			messages.add(msg);
			nextMessageId = Math.max(nextMessageId, msg.id);
		}
		for (JsonNode p : seed.path("pushes")) {
			pushes.add((ObjectNode) p.deepCopy());
		}
		css = seed.path("css").asText();
		version = (ObjectNode) seed.path("version").deepCopy();
		seedBuildParam = (ObjectNode) seed.path("buildParam").deepCopy();
		buildParam = seedBuildParam.deepCopy();
	}

	/** A contribution's own article (raw text, the image as an image tag), id = contrib id. */
	private Article contribArticle(Contrib con) {
		Article art = new Article();
		art.id = con.id;
		art.contribId = con.id;
		art.title = con.title;
		art.source = users.containsKey(con.creator) ? users.get(con.creator).path("name").asText() : "";
		art.time = con.createTime / 1000;
		art.paragraphs.add(con.text == null ? "" : con.text);
		if (con.imageId != null) {
			art.type = 2;
			art.images.add(new Image(con.imageId, con.imageWidth, con.imageHeight, ""));
		} else {
			art.type = 1;
		}
		return art;
	}

	private void touchContrib(String articleId, long timeMs) {
		Contrib con = contrib(articleId);
		if (con != null && timeMs > con.updateTime) {
			con.updateTime = timeMs;
		}
	}

	private String newId() {
		return String.valueOf(++nextId);
	}

	// ---- lookups ----

	ObjectNode clip(String id) {
		for (ObjectNode c : clips) {
			if (c.path("itemId").asText().equals(id)) {
				return c;
			}
		}
		return null;
	}

	Contrib contrib(String id) {
		for (Contrib c : contribs) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** Clip articles and contributions' articles by id. */
	Article article(String id) {
		Article a = articles.get(id);
		if (a == null) {
			Contrib c = contrib(id);
			a = c == null ? null : c.article;
		}
		return a;
	}

	private List<Comment> commentsOf(String articleId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.articleId.equals(articleId)) {
				list.add(c);
			}
		}
		// newest first
		Collections.sort(list, new Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		return list;
	}

	private boolean commentedByMe(String articleId) {
		for (Comment c : comments) {
			if (c.articleId.equals(articleId) && c.userId.equals(me)) {
				return true;
			}
		}
		return false;
	}

	private int role(String userId) {
		ObjectNode u = users.get(userId);
		return u == null ? 0 : u.path("role").asInt();
	}

	/** Clip articles of all content clips, newest first. */
	private List<Article> clipArticles(String clipId, boolean withImageOnly) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if ((clipId == null || a.clipId.equals(clipId)) && (!withImageOnly || !a.images.isEmpty())) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<Article>() {
			public int compare(Article a, Article b) {
				return Long.compare(b.time, a.time);
			}
		});
		return list;
	}

	static int offset(String offset) {
		try {
			return offset == null ? 0 : Math.max(0, Integer.parseInt(offset.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static <T> List<T> page(List<T> list, int offset, int size) {
		return list.subList(Math.min(offset, list.size()), Math.min(offset + size, list.size()));
	}

	static String next(int total, int offset, int size) {
		return offset + size < total ? String.valueOf(offset + size) : "-1";
	}

	// ---- JSON shapes (api.model.meta beans) ----

	static ObjectNode action(int code, String message) {
		ObjectNode n = M.createObjectNode();
		n.put("code", code);
		n.put("message", message);
		return n;
	}

	static ObjectNode status(int status) {
		ObjectNode n = M.createObjectNode();
		n.put("status", status);
		return n;
	}

	ObjectNode userInfo(String userId) {
		ObjectNode u = users.get(userId);
		ObjectNode n = M.createObjectNode();
		n.put("name", u == null ? "" : u.path("name").asText());
		n.put("avatar", u == null ? "" : u.path("avatar").asText());
		return n;
	}

	ObjectNode clipInfo(String clipId) {
		ObjectNode c = clip(clipId);
		ObjectNode n = M.createObjectNode();
		n.put("clipId", clipId);
		n.put("name", c == null ? "" : c.path("name").asText());
		n.put("image", c == null ? "" : c.path("image").asText());
		return n;
	}

	static ObjectNode imageInfo(Image img) {
		ObjectNode n = M.createObjectNode();
		n.put("imageId", img.id);
		n.put("width", img.width);
		n.put("height", img.height);
		n.put("desc", img.desc);
		n.putArray("links");
		return n;
	}

	ObjectNode comment(Comment c) {
		ObjectNode u = users.get(c.userId);
		ObjectNode n = M.createObjectNode();
		n.put("id", c.id);
		n.put("name", u == null ? "" : u.path("name").asText());
		n.put("image", u == null ? "" : u.path("avatar").asText());
		n.put("text", c.text);
		n.put("source", c.source);
		n.put("type", c.type);
		n.put("createTime", c.time);
		n.put("seconds", c.seconds);
		return n;
	}

	private ArrayNode inlineComments(String articleId) {
		ArrayNode list = M.createArrayNode();
		for (Comment c : page(commentsOf(articleId), 0, INLINE_COMMENTS)) {
			list.add(comment(c));
		}
		return list;
	}

	ObjectNode stat(Article a) {
		ObjectNode n = M.createObjectNode();
		n.put("views", a.views + (a.read ? 1 : 0));
		n.put("likes", a.likes + (a.liked == 1 ? 1 : 0));
		n.put("shares", a.shares);
		n.put("comments", commentsOf(a.id).size());
		return n;
	}

	/** The body: HTML for clip articles (type 0), tagged raw text for contributions (1, 2). */
	static String body(Article a, boolean full) {
		List<String> paragraphs = full ? a.paragraphs : page(a.paragraphs, 0, 1);
		StringBuilder sb = new StringBuilder();
		if (a.type == 0) {
			sb.append("<div>");
			for (int i = 0; i < paragraphs.size(); i++) {
				sb.append("<p>").append(escape(paragraphs.get(i))).append("</p>");
				if (i == 0 && a.video != null && !a.images.isEmpty()) {
					// the form the app's parser turns into a poster that starts the player
					sb.append("<video src=\"").append(a.video).append("\" poster=\"").append(a.images.get(0).id)
							.append("\"></video>");
				} else if (full && i < a.images.size()) {
					Image img = a.images.get(i);
					// a tap on the image opens the app's image viewer (a relative link to the page's
					// base, http://portal.example/viewImg/{image index})
					sb.append("<div class=\"img\"><a href=\"/viewImg/").append(i).append("\"><img src=\"").append(IMG)
							.append(img.id).append("/0\" width=\"").append(img.width).append("\" height=\"")
							.append(img.height).append("\"/></a></div>");
				}
			}
			sb.append("</div>");
		} else {
			for (String p : paragraphs) {
				sb.append(p).append('\n');
			}
			for (Image img : a.images) {
				sb.append("##zhiyueImageTag##").append(img.id).append("##zhiyueImageTag##\n");
			}
		}
		return sb.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** ArticleBvo / VoArticleDetail / ArticleWithNoteBvo. */
	ObjectNode article(Article a, boolean full, boolean note) {
		ObjectNode n = M.createObjectNode();
		n.put("id", a.id);
		n.put("itemId", a.id);
		n.put("title", a.title);
		n.put("articleTime", a.time);
		String url = PORTAL + "article/" + a.id;
		n.put("url", url);
		n.put("shareText", a.title + " " + url);
		n.put("cuttURL", PORTAL + "s/" + a.id);
		n.put("href", 0);
		Image cover = a.images.isEmpty() ? null : a.images.get(0);
		n.put("imageId", cover == null ? "" : cover.id);
		n.put("imgDim", cover == null ? "" : cover.width + "x" + cover.height);
		n.put("showType", 0);
		n.put("type", a.type);
		n.put("content", body(a, full));
		ArrayNode images = n.putArray("images");
		for (Image img : a.images) {
			images.add(imageInfo(img));
		}
		n.putObject("source").put("name", a.source);
		n.set("stat", stat(a));
		if (note && a.note != null) {
			n.put("note", a.note);
			n.set("noteUser", userInfo(a.noteUser));
		}
		n.put("read", a.read ? 1 : 0);
		n.put("like", a.liked);
		n.put("commented", commentedByMe(a.id) ? 1 : 0);
		n.set("comments", inlineComments(a.id));
		return n;
	}

	ObjectNode headline(Article a) {
		ObjectNode n = M.createObjectNode();
		n.put("itemId", a.id);
		n.put("title", a.title);
		n.put("imageId", a.images.isEmpty() ? "" : a.images.get(0).id);
		return n;
	}

	/** FeedItemBvo. The feed id is the article's: the feed's headlines find their items by it. */
	ObjectNode feedItem(Article a, boolean full) {
		ObjectNode n = M.createObjectNode();
		n.put("feedId", a.id);
		n.set("clip", clipInfo(a.clipId));
		n.set("article", article(a, full, true));
		return n;
	}

	ObjectNode contrib(Contrib c) {
		Article a = c.article;
		ObjectNode n = M.createObjectNode();
		n.put("id", c.id);
		n.put("creator", c.creator);
		n.put("createTime", c.createTime);
		n.put("updateTime", c.updateTime);
		n.put("target", c.target);
		n.put("title", c.title);
		n.put("text", c.text);
		n.put("type", c.type);
		n.put("pin", c.pin);
		n.put("imageId", c.imageId);
		if (c.imageId != null) {
			n.set("image", imageInfo(a.images.get(0)));
		} else {
			n.putNull("image");
		}
		n.set("stat", stat(a));
		n.put("like", a.liked == 1 ? 1 : 0);
		n.put("commented", commentedByMe(a.id) ? 1 : 0);
		n.set("comments", inlineComments(a.id));
		if (c.type == 1 || c.type == 3) {
			// only a notice refers to an article (its text opens it); the app likes a plain
			// contribution through a stand-in article of its own id and stat
			n.set("article", article(a, true, false));
		}
		n.put("shareURL", PORTAL + "contrib/" + c.id);
		n.put("shareText", c.text);
		return n;
	}

	ObjectNode userMe() {
		ObjectNode n = users.get(me).deepCopy();
		ArrayNode v = n.putArray("vendors");
		for (ObjectNode vendor : vendors) {
			v.add(vendor.deepCopy());
		}
		return n;
	}

	// ---- answers ----

	/** The columns; an editor may post into the normal (type 0) ones. */
	synchronized JsonNode appColumns() {
		ArrayNode list = M.createArrayNode();
		for (ObjectNode c : clips) {
			ObjectNode column = c.deepCopy();
			if (role(me) == 1 && column.path("type").asInt() == 0) {
				column.put("editable", 1);
			}
			list.add(column);
		}
		return list;
	}

	synchronized JsonNode appClips() {
		ArrayNode list = M.createArrayNode();
		for (ObjectNode c : clips) {
			list.add(clipInfo(c.path("itemId").asText()));
		}
		return list;
	}

	/** ClipItemPage of one clip; null for an unknown clip. */
	synchronized JsonNode clipItems(String clipId, String offset, boolean full, boolean note, boolean imageOnly) {
		if (clip(clipId) == null) {
			return null;
		}
		List<Article> all = clipArticles(clipId, imageOnly);
		int from = offset(offset);
		ObjectNode n = M.createObjectNode();
		n.set("clip", clipInfo(clipId));
		ArrayNode list = n.putArray("articles");
		for (Article a : page(all, from, CLIP_PAGE)) {
			list.add(article(a, full, note));
		}
		// the app looks headlines up among the page's items: only those of the first page
		ArrayNode heads = n.putArray("headlines");
		if (from == 0) {
			for (Article a : page(all, from, CLIP_PAGE)) {
				if (a.headline && !a.images.isEmpty()) {
					heads.add(headline(a));
				}
			}
		}
		n.put("next", next(all.size(), from, CLIP_PAGE));
		return n;
	}

	/** VoUserFeeds: the articles of all clips, newest first. */
	synchronized ObjectNode userFeeds(String offset, boolean full) {
		List<Article> all = clipArticles(null, false);
		int from = offset(offset);
		ObjectNode n = M.createObjectNode();
		ArrayNode items = n.putArray("items");
		for (Article a : page(all, from, FEED_PAGE)) {
			items.add(feedItem(a, full));
		}
		ArrayNode heads = n.putArray("headlines");
		if (from == 0) {
			for (Article a : page(all, from, FEED_PAGE)) {
				if (a.headline && !a.images.isEmpty()) {
					heads.add(headline(a));
				}
			}
		}
		n.put("next", next(all.size(), from, FEED_PAGE));
		return n;
	}

	/** ClipItemPage of the clip articles I like, last liked first. */
	synchronized JsonNode myLiked(String offset, boolean full) {
		List<Article> all = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (a.liked == 1) {
				all.add(a);
			}
		}
		Collections.sort(all, new Comparator<Article>() {
			public int compare(Article a, Article b) {
				return Long.compare(b.likedAt, a.likedAt);
			}
		});
		int from = offset(offset);
		ObjectNode n = M.createObjectNode();
		ArrayNode list = n.putArray("articles");
		for (Article a : page(all, from, FEED_PAGE)) {
			list.add(article(a, full, true));
		}
		n.putArray("headlines");
		n.put("next", next(all.size(), from, FEED_PAGE));
		return n;
	}

	/** VoSearchResult: clip articles whose title or body holds the keyword. */
	synchronized JsonNode search(String keyword, String offset) {
		String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		List<Article> found = new ArrayList<Article>();
		if (k.length() > 0) {
			for (Article a : clipArticles(null, false)) {
				if (a.title.toLowerCase(Locale.ROOT).contains(k) || String.join("\n", a.paragraphs).toLowerCase(Locale.ROOT).contains(k)) {
					found.add(a);
				}
			}
		}
		int from = offset(offset);
		ObjectNode n = M.createObjectNode();
		ObjectNode result = n.putObject("article");
		result.put("count", found.size());
		ArrayNode items = result.putArray("items");
		for (Article a : page(found, from, SEARCH_PAGE)) {
			items.add(feedItem(a, true));
		}
		return n;
	}

	/** VoArticleDetail, or null. */
	synchronized JsonNode articleDetail(String id) {
		Article a = article(id);
		return a == null ? null : article(a, true, true);
	}

	/** Headline articles (VoArticleDetail list). */
	synchronized JsonNode headlineArticles() {
		ArrayNode list = M.createArrayNode();
		for (Article a : clipArticles(null, false)) {
			if (a.headline) {
				list.add(article(a, true, true));
			}
		}
		return list;
	}

	/** Article JSON strings for offline reading. */
	synchronized JsonNode offlineArticles(String ids) {
		ArrayNode list = M.createArrayNode();
		if (ids != null) {
			for (String id : ids.split(",")) {
				Article a = article(id.trim());
				if (a != null) {
					list.add(article(a, true, true).toString());
				}
			}
		}
		return list;
	}

	/**
	 * Comments of an article, newest first, before maxId ("0": from the newest). filter: 0 all,
	 * 1 hottest, 2 official (editors), 3 personal (readers).
	 */
	synchronized JsonNode comments(String articleId, String maxId, int filter) {
		long max = 0;
		try {
			max = maxId == null ? 0 : Long.parseLong(maxId);
		} catch (NumberFormatException e) {
		}
		ArrayNode list = M.createArrayNode();
		for (Comment c : commentsOf(articleId)) {
			if (max > 0 && Long.parseLong(c.id) >= max) {
				continue;
			}
			if ((filter == SOURCE_HOT && !c.hot) || (filter == SOURCE_OFFICIAL && role(c.userId) != 1)
					|| (filter == SOURCE_PERSONAL && role(c.userId) == 1)) {
				continue;
			}
			list.add(comment(c));
			if (list.size() == COMMENT_PAGE) {
				break;
			}
		}
		return list;
	}

	private Comment addComment(String articleId, String text, int type, long seconds) {
		Comment c = new Comment();
		c.id = newId();
		c.articleId = articleId;
		c.userId = me;
		c.text = text == null ? "" : text;
		c.type = type;
		c.seconds = seconds;
		c.time = System.currentTimeMillis() / 1000;
		comments.add(c);
		touchContrib(articleId, System.currentTimeMillis());
		return c;
	}

	/** A text comment, or a reply when commentId names one (ActionMessage, message = comment id). */
	synchronized JsonNode postComment(String articleId, String commentId, String text) {
		if (article(articleId) == null) {
			return action(1, "article not found");
		}
		if (text == null || text.trim().length() == 0) {
			return action(2, "empty comment");
		}
		if (commentId != null) {
			for (Comment c : comments) {
				if (c.id.equals(commentId)) {
					text = "回复 " + userInfo(c.userId).path("name").asText() + ": " + text;
				}
			}
		}
		return action(0, addComment(articleId, text, 0, 0).id);
	}

	/** An audio comment (CommentBvo); the recording is served as the comment's audio. */
	synchronized JsonNode postAudioComment(String articleId, String commentId, String len, String text, byte[] data) {
		if (article(articleId) == null || data == null) {
			return null;
		}
		long seconds = offset(len);
		Comment c = addComment(articleId, text, 1, seconds);
		audios.put(c.id, data);
		return comment(c);
	}

	synchronized JsonNode report(String commentId, String type) {
		reports.add(new String[] { commentId, type });
		return action(0, "ok");
	}

	/** LikeResult; state 1 like, -1 dislike, 0 reset. */
	synchronized JsonNode like(String articleId, int state) {
		Article a = article(articleId);
		ObjectNode n = M.createObjectNode();
		if (a == null) {
			n.put("code", 1);
			return n;
		}
		a.liked = state;
		a.likedAt = System.currentTimeMillis();
		touchContrib(articleId, a.likedAt);
		n.put("code", 0);
		return n;
	}

	synchronized JsonNode liked(String articleId) {
		Article a = article(articleId);
		ObjectNode n = M.createObjectNode();
		n.put("liked", a != null && a.liked == 1 ? 1 : 0);
		return n;
	}

	/** article/view: id is type_source_articleId. */
	synchronized JsonNode view(String id) {
		viewed.add(id);
		String articleId = id == null ? "" : id.substring(id.lastIndexOf('_') + 1);
		Article a = article(articleId);
		if (a != null) {
			a.read = true;
		}
		return status(0);
	}

	synchronized JsonNode share(String articleId, String target, String text) {
		shares.add(new String[] { articleId, target, text });
		Article a = articleId == null ? null : article(articleId);
		if (a != null) {
			a.shares++;
		}
		return action(0, "ok");
	}

	// ---- contributions ----

	static final int ALL = 0, NOTICE = 1, ESSENCE = 2, CHANGED = 3, MYPOST = 4, MYLIKE = 5;

	/** ContribWithUserBvo. type: ContribType ordinal; sort 0 newest posted, 1 newest changed. */
	synchronized JsonNode contribList(int type, String offset, String size, String sort) {
		List<Contrib> all = new ArrayList<Contrib>();
		for (Contrib c : contribs) {
			boolean in;
			switch (type) {
			case NOTICE:
				in = c.type == 1 || c.type == 3;
				break;
			case ESSENCE:
				in = c.type == 2 || c.type == 3;
				break;
			case MYPOST:
				in = c.creator.equals(me);
				break;
			case MYLIKE:
				in = c.article.liked == 1;
				break;
			default:
				in = true;
			}
			if (in) {
				all.add(c);
			}
		}
		final boolean byUpdate = type == CHANGED || "1".equals(sort);
		final boolean pinFirst = type == ALL || type == NOTICE || type == ESSENCE;
		Collections.sort(all, new Comparator<Contrib>() {
			public int compare(Contrib a, Contrib b) {
				if (pinFirst && a.pin != b.pin) {
					return a.pin ? -1 : 1;
				}
				return byUpdate ? Long.compare(b.updateTime, a.updateTime) : Long.compare(b.createTime, a.createTime);
			}
		});
		int from = offset(offset);
		int count = offset(size) > 0 ? offset(size) : 20;
		ObjectNode n = M.createObjectNode();
		ArrayNode list = n.putArray("contribs");
		ObjectNode creators = n.putObject("createrMap");
		for (Contrib c : page(all, from, count)) {
			list.add(contrib(c));
			creators.set(c.creator, userInfo(c.creator));
		}
		n.put("next", next(all.size(), from, count));
		n.set("counts", myFeedback.deepCopy());
		if (type == CHANGED) {
			// the news about my posts has been seen
			myFeedback.put("comment", 0);
			myFeedback.put("star", 0);
		}
		return n;
	}

	synchronized JsonNode postContrib(String text, String imageId, String loc, String targets) {
		if ((text == null || text.trim().length() == 0) && imageId == null) {
			return action(1, "empty post");
		}
		Contrib c = new Contrib();
		c.id = newId();
		c.creator = me;
		c.title = "";
		c.text = text == null ? "" : text;
		c.loc = loc;
		c.createTime = System.currentTimeMillis();
		c.updateTime = c.createTime;
		if (imageId != null) {
			int[] size = imageSize(imageId);
			c.imageId = imageId;
			c.imageWidth = size[0];
			c.imageHeight = size[1];
		}
		c.article = contribArticle(c);
		contribs.add(c);
		if (targets != null) {
			shares.add(new String[] { c.id, targets, c.text });
		}
		return action(0, c.id);
	}

	synchronized JsonNode destroyContrib(String contribId) {
		Contrib c = contribId == null ? null : contrib(contribId);
		if (c == null) {
			return action(1, "contrib not found");
		}
		contribs.remove(c);
		return action(0, "ok");
	}

	/** An editor takes a contribution into a clip: a new clip article; the contribution names the clip. */
	synchronized JsonNode confirmContrib(String contribId, String clipId, String title, String text, String note) {
		Contrib c = contribId == null ? null : contrib(contribId);
		if (c == null || clip(clipId) == null) {
			return action(1, "contrib or clip not found");
		}
		Article a = newArticle(clipId, title == null ? c.title : title, text == null ? c.text : text, c.imageId, note);
		a.source = users.get(c.creator).path("name").asText();
		c.target = clip(clipId).path("name").asText();
		c.updateTime = System.currentTimeMillis();
		return action(0, a.id);
	}

	/** An editor posts an article into a clip. */
	synchronized JsonNode postArticle(String text, String imageId, String clipId, String title, String note) {
		if (clip(clipId) == null) {
			return action(1, "clip not found");
		}
		Article a = newArticle(clipId, title, text, imageId, note);
		return action(0, a.id);
	}

	private Article newArticle(String clipId, String title, String text, String imageId, String note) {
		Article a = new Article();
		a.id = newId();
		a.clipId = clipId;
		a.title = title == null ? "" : title;
		a.source = users.get(me).path("name").asText();
		a.type = 0;
		a.time = System.currentTimeMillis() / 1000;
		for (String p : (text == null ? "" : text).split("\n")) {
			if (p.trim().length() > 0) {
				a.paragraphs.add(p.trim());
			}
		}
		if (imageId != null) {
			int[] size = imageSize(imageId);
			a.images.add(new Image(imageId, size[0], size[1], ""));
		}
		if (note != null) {
			a.note = note;
			a.noteUser = me;
		}
		articles.put(a.id, a);
		return a;
	}

	// ---- chat ----

	ObjectNode message(Message m) {
		ObjectNode n = M.createObjectNode();
		n.put("id", m.id);
		n.put("type", m.type);
		n.put("dir", m.dir);
		n.put("message", m.message);
		n.put("postTime", m.postTime);
		n.put("second", m.second);
		return n;
	}

	/**
	 * MpMessageListBvo, oldest first: after a message id the ones after it, before one the latest
	 * ones before it, neither the latest ones; at most size. next is the last id, prev the first.
	 */
	synchronized ObjectNode messageList(String after, String before, int size, long skip) {
		long a = after == null ? -1 : offset(after);
		long b = before == null ? -1 : offset(before);
		List<Message> all = new ArrayList<Message>();
		for (Message m : messages) {
			if ((a < 0 || m.id > a) && (b < 0 || m.id < b) && m.id != skip) {
				all.add(m);
			}
		}
		size = size > 0 ? size : 20;
		List<Message> list = a >= 0 ? page(all, 0, size) : all.subList(Math.max(0, all.size() - size), all.size());
		ObjectNode n = M.createObjectNode();
		ArrayNode array = n.putArray("messages");
		for (Message m : list) {
			array.add(message(m));
		}
		n.put("next", list.isEmpty() ? (after == null ? "" : after) : String.valueOf(list.get(list.size() - 1).id));
		n.put("prev", list.isEmpty() ? (before == null ? "" : before) : String.valueOf(list.get(0).id));
		return n;
	}

	synchronized JsonNode lastMessage() {
		return messages.isEmpty() ? M.createObjectNode() : message(messages.get(messages.size() - 1));
	}

	/** A message from me (MpMessageBvo) with the messages after "after" I have not seen. */
	synchronized JsonNode postMessage(int type, String message, int second, String after) {
		Message m = new Message();
		m.id = ++nextMessageId;
		m.type = type;
		m.dir = 0;
		m.message = message;
		m.second = second;
		m.postTime = System.currentTimeMillis();
		messages.add(m);
		ObjectNode n = message(m);
		if (after != null && after.length() > 0) {
			n.set("messages", messageList(after, null, 0, m.id));
		}
		return n;
	}

	/** A message to the user from the editors (a reply in the chat). */
	public synchronized long reply(String text) {
		Message m = new Message();
		m.id = ++nextMessageId;
		m.type = 0;
		m.dir = 1;
		m.message = text;
		m.postTime = System.currentTimeMillis();
		messages.add(m);
		return m.id;
	}

	// ---- user, vendors, startup ----

	synchronized JsonNode vendors() {
		ArrayNode list = M.createArrayNode();
		for (ObjectNode v : vendors) {
			list.add(v.deepCopy());
		}
		return list;
	}

	/**
	 * The vendor's bind page (sign-in services are not rebuilt): binds the vendor for my account
	 * and gives the callback address InternalBrowser watches for; null for an unknown vendor.
	 */
	synchronized String bind(String target) {
		for (ObjectNode v : vendors) {
			if (v.path("id").asText().equals(target)) {
				v.put("binded", true);
				v.put("bindName", users.get(me).path("name").asText());
				v.put("expiredInSeconds", VIP_DAYS * 24 * 3600);
				return "http://app.example/auth/0?target=" + target;
			}
		}
		return null;
	}

	synchronized JsonNode unbind(String target) {
		for (ObjectNode v : vendors) {
			if (v.path("id").asText().equals(target) && v.path("binded").asBoolean()) {
				v.put("binded", false);
				v.putNull("bindName");
				v.put("expiredInSeconds", 0);
				return status(0);
			}
		}
		return status(1);
	}

	synchronized JsonNode me() {
		return userMe();
	}

	synchronized JsonNode css() {
		ObjectNode n = M.createObjectNode();
		n.put("article", css);
		return n;
	}

	synchronized JsonNode version() {
		return version.deepCopy();
	}

	/** The package the version's download address serves (a stand-in file, not an app). */
	synchronized byte[] download() {
		return ("stand-in package of version " + version.path("version").asText() + "\n").getBytes();
	}

	/** An article's video (a stand-in file) by the name in its address; null for none. */
	synchronized byte[] video(String name) {
		for (Article a : articles.values()) {
			if (a.video != null && a.video.endsWith("/video/" + name)) {
				return ("stand-in video of article " + a.id + "\n").getBytes();
			}
		}
		return null;
	}

	/** Test hook: a newer version is published; its download address serves a package. */
	public synchronized void publishVersion(String newVersion, String desc) {
		version.put("version", newVersion);
		version.put("desc", desc);
	}

	/**
	 * Test hook: answers the build params of one build variant, as that build's strings.xml has
	 * them: "default" (the seed), "community" (app type 1), "grid" (grid navigation), "card" (list
	 * style 0), "vip" (app type 2) or "cover" (the cover shown).
	 */
	public synchronized void useVariant(String name) {
		buildParam = seedBuildParam.deepCopy();
		if (name.equals("community")) {
			buildParam.put("appType", 1);
		} else if (name.equals("grid")) {
			((ObjectNode) buildParam.path("runtime")).put("navi", "1");
		} else if (name.equals("card")) {
			buildParam.put("listStyle", 0);
		} else if (name.equals("vip")) {
			buildParam.put("appType", 2);
		} else if (name.equals("cover")) {
			buildParam.put("hideCover", 0);
		} else if (!name.equals("default")) {
			throw new IllegalArgumentException("no such variant: " + name);
		}
	}

	/** The build params answered, as JSON. */
	public synchronized String buildParamJson() {
		return buildParam.toString();
	}

	synchronized JsonNode feedback(String content) {
		feedback.add(content);
		return status(content == null || content.trim().length() == 0 ? 1 : 0);
	}

	/** Pending pushes; each is delivered once. */
	synchronized JsonNode takePushes() {
		ArrayNode list = M.createArrayNode();
		for (ObjectNode p : pushes) {
			list.add(p);
		}
		pushes.clear();
		return list;
	}

	public synchronized void push(String title, int type, String info) {
		ObjectNode p = M.createObjectNode();
		p.put("id", "p" + newId());
		p.put("title", title);
		p.put("type", type);
		p.put("info", info);
		pushes.add(p);
	}

	synchronized JsonNode cover() {
		return covers.isEmpty() ? M.createObjectNode() : covers.get(covers.size() - 1).deepCopy();
	}

	synchronized JsonNode coverHistory() {
		ArrayNode list = M.createArrayNode();
		for (int i = covers.size() - 1; i >= 0; i--) {
			list.add(covers.get(i).deepCopy());
		}
		return list;
	}

	/** AppStartup: auth 0 only for a signed-in VIP; 99 (no such user) otherwise. */
	synchronized ObjectNode startup() {
		ObjectNode n = M.createObjectNode();
		boolean signedIn = vip && loggedIn;
		n.put("auth", signedIn ? 0 : 99);
		n.put("vipExpTime", signedIn ? now0 + VIP_DAYS * 24L * 3600 * 1000 : 0);
		n.set("version", version.deepCopy());
		n.set("user", userMe());
		n.set("columns", appColumns());
		n.set("css", css());
		n.set("feed", userFeeds("0", true));
		n.set("contrib", contribList(ALL, "0", "20", "0"));
		n.set("buildParam", buildParam.deepCopy());
		return n;
	}

	/** Sign-in stand-in: only an account a test made VIP signs in. */
	synchronized JsonNode login(String username, String password) {
		loggedIn = vip && username != null && username.length() > 0;
		return startup();
	}

	synchronized JsonNode logout() {
		loggedIn = false;
		return startup();
	}

	synchronized boolean isVip() {
		return vip;
	}

	public synchronized void setVip(boolean vip) {
		this.vip = vip;
		if (!vip) {
			loggedIn = false;
		}
	}

	synchronized JsonNode favorite(String key, boolean add) {
		if (add) {
			favorites.add(key);
		} else {
			favorites.remove(key);
		}
		return status(0);
	}

	synchronized JsonNode favoriteStatus(String key) {
		return status(favorites.contains(key) ? 1 : 0);
	}

	// ---- binaries ----

	/** Stores an uploaded image; its id then serves these bytes. */
	synchronized String putImage(byte[] data) {
		String id = "up" + newId();
		uploads.put(id, data);
		placeholders.put(id, pngSize(data));
		return id;
	}

	synchronized String putAudio(byte[] data) {
		String id = "au" + newId();
		audios.put(id, data);
		return id;
	}

	synchronized byte[] audio(String id) {
		return id == null ? null : audios.get(id);
	}

	private int[] imageSize(String id) {
		int[] size = placeholders.get(id);
		return size == null ? new int[] { 320, 240 } : size;
	}

	/** Width and height of a PNG, or a default for other formats. */
	private static int[] pngSize(byte[] d) {
		if (d.length > 24 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return new int[] { readInt(d, 16), readInt(d, 20) };
		}
		return new int[] { 320, 240 };
	}

	private static int readInt(byte[] d, int i) {
		return ((d[i] & 0xff) << 24) | ((d[i + 1] & 0xff) << 16) | ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
	}

	/**
	 * An image by id and size ("0", "WxH" or anything else for the natural size): uploaded bytes
	 * as they came, a known id as a solid-colour PNG; null for an unknown id.
	 */
	synchronized byte[] image(String id, String size) throws IOException {
		byte[] up = uploads.get(id);
		if (up != null) {
			return up;
		}
		int[] natural = placeholders.get(id);
		if (natural == null) {
			return null;
		}
		int w = natural[0], h = natural[1];
		int x = size == null ? -1 : size.indexOf('x');
		if (x > 0) {
			int sw = offset(size.substring(0, x)), sh = offset(size.substring(x + 1));
			if (sw > 0 && sh > 0) {
				w = sw;
				h = sh;
			}
		}
		int rgb = 0x404040 | (id.hashCode() & 0xbfbfbf);
		return png(Math.max(1, Math.min(w, 1024)), Math.max(1, Math.min(h, 1024)), rgb);
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + w * 3];
		for (int i = 0; i < w; i++) {
			row[1 + i * 3] = (byte) (rgb >> 16);
			row[2 + i * 3] = (byte) (rgb >> 8);
			row[3 + i * 3] = (byte) rgb;
		}
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---- what tests may read ----

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	public synchronized List<String[]> reports() {
		return new ArrayList<String[]>(reports);
	}

	public synchronized List<String[]> shares() {
		return new ArrayList<String[]>(shares);
	}

	public synchronized List<String> viewed() {
		return new ArrayList<String>(viewed);
	}

	/** Test hook: the app's user becomes another seeded user (u2 is the editor). */
	public synchronized void signInAs(String userId) {
		if (users.containsKey(userId)) {
			me = userId;
		}
	}

	/** Contributions kept, id to text. */
	public synchronized Map<String, String> contribTexts() {
		Map<String, String> texts = new LinkedHashMap<String, String>();
		for (Contrib c : contribs) {
			texts.put(c.id, c.text);
		}
		return texts;
	}

	/** The image id of a contribution, null without one. */
	public synchronized String contribImage(String contribId) {
		Contrib c = contrib(contribId);
		return c == null ? null : c.imageId;
	}

	/** My like of an article or contribution: 1 liked, -1 disliked, 0 none. */
	public synchronized int likeState(String articleId) {
		Article a = article(articleId);
		return a == null ? 0 : a.liked;
	}

	/** Comment texts of an article or contribution, newest first. */
	public synchronized List<String> commentTexts(String articleId) {
		List<String> texts = new ArrayList<String>();
		for (Comment c : commentsOf(articleId)) {
			texts.add(c.text);
		}
		return texts;
	}

	/** Article titles of a clip, newest first. */
	public synchronized List<String> clipTitles(String clipId) {
		List<String> titles = new ArrayList<String>();
		for (Article a : clipArticles(clipId, false)) {
			titles.add(a.title);
		}
		return titles;
	}

	/** Chat messages kept, oldest first: type (0 text, 1 image, 2 audio) and text or file id. */
	public synchronized List<String[]> chatMessages() {
		List<String[]> list = new ArrayList<String[]>();
		for (Message m : messages) {
			list.add(new String[] { String.valueOf(m.type), m.message });
		}
		return list;
	}

	/** Ids of the vendors my account is bound to. */
	public synchronized List<String> boundVendors() {
		List<String> ids = new ArrayList<String>();
		for (ObjectNode v : vendors) {
			if (v.path("binded").asBoolean()) {
				ids.add(v.path("id").asText());
			}
		}
		return ids;
	}
}
