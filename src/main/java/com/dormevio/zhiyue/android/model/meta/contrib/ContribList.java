/*
 * Turns server contrib pages into a list of ContribItem objects. Each item gets creator names,
 * content, counts, the viewer's like and comment state, comments, community fields and any
 * referred article. Every item goes through one static ContribItemMap shared by all lists, so the
 * same contrib id is one merged instance across lists and pages. The next cursor and the feedback
 * counts follow the latest page, and a next of "-1" means there are no more pages.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContribList extends ArrayList<ContribItem> {
	/**
	 * Static, so items are deduplicated across all ContribList instances.
	 */
	static private ContribItemMap contribItemMap = new ContribItemMap();
	private int maxWidthPixels;
	/**
	 * Starts empty rather than null, so noMore can be called before any page arrives; it stays
	 * false until a "-1" cursor comes in.
	 */
	private String next = "";
	private MyFeedback counts;

	public ContribList() {

	}

	public static ContribItem get(String id) {
		return contribItemMap.get(id);
	}

	public MyFeedback getCounts() {
		return counts;
	}

	public void setCounts(MyFeedback counts) {
		this.counts = counts;
	}

	public ContribList(ContribWithUserBvo contribWithUserBvo, int maxWidthPixels) {
		this.maxWidthPixels = maxWidthPixels;
		add(contribWithUserBvo);
		if (contribWithUserBvo != null) {
			next = contribWithUserBvo.getNext();
			counts = contribWithUserBvo.getCounts();
		}
	}

	public String getNext() {
		return next;
	}

	public boolean noMore() {
		return next.equalsIgnoreCase("-1");
	}

	/**
	 * Removes the entries whose id equals contribId.
	 */
	public void remove(String contribId) {
		for (int i = 0; i < size(); i++) {
			ContribItem item = get(i);
			if (item.getId().equals(contribId)) {
				remove(i);
			}
		}
	}

	/**
	 * Appends one page. Next and counts are updated only when the page has a contrib list.
	 */
	public void add(ContribWithUserBvo contribWithUserBvo) {
		List<ContribBvo> contribBvos = contribWithUserBvo.getContribs();
		HashMap<String, UserInfo> users = contribWithUserBvo.getCreaterMap();
		if (contribBvos != null) {
			for (ContribBvo cb : contribBvos) {
				String creator = cb.getCreator();
				UserInfo user = users.get(creator);
				// A contrib whose creator is missing from the creator map is skipped.
				if (user == null)
					continue;
				// the creator's information
				ContribItem ci = new ContribItem(cb.getId(), user.getName(), user.getAvatar(), cb.getCreateTime(),
						cb.getTarget());
				// the contrib's content
				if (cb.getImage() == null)
					cb.setImageId(null);
				ContribContent content = new ContribContent(cb.getImageId(), cb.getText());
				content.setImageInfo(cb.getImage());
				ci.setContent(content);
				// the contrib's status
				ArticleStatBvo stat = cb.getStat();
				if (stat != null) {
					ContribStat contribStat = new ContribStat(stat.getViews(), stat.getLikes(), stat.getShares(),
							stat.getComments());
					ci.setStat(contribStat);
				}
				// Liked comes straight from the contrib; commented is true for any nonzero value.
				UserStat userStat = new UserStat(cb.getLike(), false, cb.getCommented() != 0);
				ci.setUserStat(userStat);
				// the contrib's comments
				List<CommentBvo> commentBvos = cb.getComments();
				if (commentBvos != null) {
					List<ArticleComment> comments = ArticleBuilder.transform(commentBvos);
					ci.setComments(comments);
				}

				// the contrib's community information
				ci.setCommunityInfo(cb.getTitle(), cb.getType(), cb.isPin(), cb.getUpdateTime());
				// the referred article information
				ArticleBvo articleBvo = cb.getArticle();
				if (articleBvo != null) {
					Article article = null;
					// A contrib whose article fails to build is traced and left out of the list
					// entirely.
					try {
						article = ArticleBuilder.make(articleBvo, null, null, maxWidthPixels);
					} catch (Exception e) {
						if (articleBvo != null)
							ZhiyueEventTrace.foundArticleMakeException(articleBvo.getId(), e);

						// ignore broken article
						continue;
					}
					// The article shares the item's stat object, so count changes made through the
					// item also show on the article.
					article.setStat(ci.getStat());
					ci.setArticle(article);
					String itemId = articleBvo.getItemId();
					ci.setItemId(itemId);
				}

				ci.setShareUrl(cb.getShareURL());
				ci.setShareText(cb.getShareText());

				// If the id is already known, the earlier instance absorbs this data, and that
				// earlier instance is the one added here.
				ci = contribItemMap.add(ci);
				add(ci);
			}
			next = contribWithUserBvo.getNext();
			counts = contribWithUserBvo.getCounts();
		}
	}
}
