/*
 * Turns an API article record into the app's Article model, covering basic fields, content,
 * statistics, an optional note, the user's own read, like and comment state, and the comments.
 * HTML content is parsed into a document, given content ids, summarised and searched for video
 * hints, then written back to an HTML string; other content types are split into paragraphs. Image
 * info is gathered into a map keyed by image id and topped up for the cover from the record's
 * dimension string. At the end that map is used to drop a cover image that still has no info.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoSource;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.ArticleCommonTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlDocumentReader;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.NodeList;

public class ArticleBuilder {

	private static final String TAG = "ArticleBuilder";
	
	/**
	 * Notes longer than this many characters are cut to this length and given an ellipsis before
	 * quoting.
	 */
	private static final int MAX_NOTE_LENGTH = 145;
	
	public static Article make(ArticleBvo articleDetail, ArticleAbstractTransform articleAbstractTransform,HtmlParserImpl htmlParserImpl, int maxWidthPixels) throws Exception {
		Article article = null;
		
		// Records of type above 2 are not built, and make returns null; the type also indexes
		// ArticleContent.Type.values() below.
		if ((articleDetail != null) && (articleDetail.getType() <= 2) ) {

			// Basic	
			VoSource source = articleDetail.getSource();
			String sourceName = source == null ? "" : source.getName();
			// Times arrive in seconds, and multiplying by 1000L does the product in long, so
			// 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
			article = new Article(articleDetail.getId(), articleDetail.getItemId(), articleDetail.getTitle(), articleDetail.getArticleTime() * 1000L, 
						articleDetail.getUrl(), articleDetail.getShareText(), sourceName, articleDetail.getImageId(), articleDetail.getShowType(), articleDetail.getCuttURL());
			
			article.setHref(articleDetail.getHref());
			             
			// Content  
			List<ImageInfo> imageInfos = articleDetail.getImages();
			
			HashMap<String, ImageInfo> images;
			if (imageInfos != null) {
				// Sized at twice the list length so all entries fit without rehashing; a later
				// image with the same id replaces an earlier one.
				images = new HashMap<>(imageInfos.size() * 2);
				for (ImageInfo info : imageInfos) {
					images.put(info.getImageId(), info);
				}
			} else {
				images = new HashMap<>(0);
			}
			
			String contentStr = articleDetail.getContent();
			
			if (StringUtils.isNotBlank(article.getImageId())) {
				// Gives the cover image size info when the image list lacks an entry for it.
				loadImageInfoFromDim(images, article.getImageId(), articleDetail);
			}
			
			ArticleContent content;
			ArticleContent.Type type = ArticleContent.Type.values()[articleDetail.getType()];
			if (type == ArticleContent.Type.HTML) {
				
				HtmlDocumentReader htmlDocumentReader = htmlParserImpl.build(contentStr);

				String summary = null;
				NodeList divNodeList = htmlDocumentReader.getNodeList();
				if (divNodeList != null) {
					htmlParserImpl.setContentId(divNodeList);
					if (articleAbstractTransform != null) {
						summary = articleAbstractTransform.transform(divNodeList);
					}
				}
				
				VideoHint videoHint = extractVideoInfo(articleDetail, htmlParserImpl, images, htmlDocumentReader, maxWidthPixels);
				
				content = new ArticleContent(contentStr.length(),
						type, 
						summary, 
						images, 
						htmlParserImpl.documentToHtmlString(htmlDocumentReader.getDocument()),
						imageInfos);
				
				// Closed only after the document has been serialized into the content.
				htmlDocumentReader.close();
				
				// A video hint is attached only when the article has no cover, in which case the
				// hint's image becomes the cover, or when its image id equals the cover id
				// ignoring case.
				if (videoHint != null) {
					String imageId = videoHint.getImageId();
					if (StringUtils.isNotBlank(imageId)) {
						String articleImageId = article.getImageId();
						if (StringUtils.isBlank(articleImageId)) {
							content.setVideoHint(videoHint);
							article.setImageId(imageId);
						} else {
							if (articleImageId.equalsIgnoreCase(imageId)) {
								content.setVideoHint(videoHint);
							}
						}
					}
				}
			} else {
				List<Paragraph> paragraphList = ArticleCommonTransform.split(contentStr);
				
				String summary = null;
				if (articleAbstractTransform != null) {
					summary = articleAbstractTransform.transform(paragraphList);
				}
				content = new ArticleContent(contentStr.length(),
						type, 
						summary, 
						images, 
						paragraphList,
						imageInfos);				
			}
		
			article.setContent(content);
			
			// Stat
			ArticleStatBvo stat = articleDetail.getStat();
			// A missing stat block becomes a default ArticleStatBvo, so the counts below can still
			// be read.
			if (stat == null) {
				stat = new ArticleStatBvo();
			}
			ArticleStat articleStat = new ArticleStat(stat.getViews(), stat.getLikes(), stat.getShares(), stat.getComments());
			
			// Note
			String noteText = articleDetail.getNote();
			// A note is kept only when its text is not blank and a note user is present. For
			// example, a 200-character note keeps its first 145 characters plus "..." and is then
			// wrapped in curly quotes, 150 characters in all.
			if (StringUtils.isNotBlank(noteText)) {
				
				UserInfo noteUser = articleDetail.getNoteUser();
				
				if (noteUser != null) {
					if (noteText.length() > MAX_NOTE_LENGTH) {
						noteText = noteText.substring(0, MAX_NOTE_LENGTH) + "...";
					}
					
					noteText = "“" + noteText + "”";
					article.setNote(new ArticleNote(noteText, noteUser.getName(), noteUser.getAvatar()));
				}	
			}
		
			// User stat
			int read = articleDetail.getRead();
			int like = articleDetail.getLike();
			int commented = articleDetail.getCommented();
			// The read and commented counts reduce to flags, while the like value is passed on
			// unchanged.
			UserStat userStat = new UserStat(like, read > 0, commented > 0);
			article.setUserStat(userStat);
			
			// Comment
			List<CommentBvo> comments = articleDetail.getComments();
			if (comments != null) {
				List<ArticleComment> articleComments = ArticleBuilder.transform(comments);
				article.setComment(articleComments);
				
				// Raises the comment count to at least the number of comments carried; a stat of 3
				// with 5 comments shows 5.
				if (articleStat.getCommentCount() < articleComments.size()) {
					articleStat.setCommentCount(articleComments.size());
				}
			}
				
			article.setStat(articleStat);
			
			// Drop a cover image that has no image info
			if (StringUtils.isNotBlank(article.getImageId()) && images.get(article.getImageId()) == null) {
				Log.d(TAG, "reset article title image");
				Log.d(TAG, "article id = " + article.getId());
				Log.d(TAG, "cover image id = " + article.getImageId());
				
				// A cover taken from a video hint also passes through this check, since its image
				// may have no entry in the map.
				article.setImageId("");
			}
		}

		return article;
	}

	/**
	 * Adds an entry for imageId from the record's "WxH" dimension string, but only when the map
	 * has none; "640x480" gives width 640 and height 480. A string that does not split into
	 * exactly two parts, or whose parts are not integers, adds nothing, and the parse error is
	 * ignored.
	 */
	private static void loadImageInfoFromDim(HashMap<String, ImageInfo> images,
			String imageId, ArticleBvo articleDetail) {
		if (!StringUtils.isBlank(imageId)) {
			ImageInfo imageInfo = images.get(imageId);
			if (imageInfo == null) {
				String imgDim = articleDetail.getImgDim();
				if (imgDim != null) {
					String[] sizes = imgDim.split("x");
					if (sizes != null && sizes.length == 2) {
						ImageInfo parsedImageInfo = new ImageInfo();
						
						try {
							parsedImageInfo.setWidth(Integer.parseInt(sizes[0]));
							parsedImageInfo.setHeight(Integer.parseInt(sizes[1]));
							parsedImageInfo.setImageId(imageId);
							images.put(imageId, parsedImageInfo);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the parser gives no hint list; otherwise it picks one hint with
	 * getBestVideoHint.
	 */
	private static VideoHint extractVideoInfo(ArticleBvo articleDetail, HtmlParserImpl htmlParserImpl, HashMap<String, ImageInfo> images, HtmlDocumentReader document, int maxWidthPixels) {
		VideoHint result = null;
		List<VideoHint> videoHints = htmlParserImpl.extractVideoImage(document, images, maxWidthPixels);
		
		if (videoHints != null) {
			result = getBestVideoHint(videoHints, articleDetail.getImageId());
		}
		
		return result;
	}

	/**
	 * Takes the first valid hint unless a valid hint's image id matches the article image id
	 * ignoring case; that hint wins and ends the search. Invalid hints are never chosen, so the
	 * result is null when none is valid.
	 */
	private static VideoHint getBestVideoHint(List<VideoHint> videoHints, String articleImageId) {
		VideoHint result = null;
		
		for (VideoHint videoHint : videoHints) {
			if (videoHint.isValid()) {
				if (result == null) {
					result = videoHint;
				}
				if (StringUtils.isNotBlank(articleImageId)) {
					if (videoHint.getImageId().equalsIgnoreCase(articleImageId)) {
						result = videoHint;
						break;
					}
				}
			}
		}
		
		return  result;
	}

	/**
	 * Converts each comment in order into a new list of the same size.
	 */
	public static List<ArticleComment> transform(List<CommentBvo> articleComment) {
		ArrayList<ArticleComment> articleComments = new ArrayList<ArticleComment>(articleComment.size());

		for (CommentBvo comment : articleComment) {
			articleComments.add(transform(comment));
		}
		return articleComments;
	}

	public static ArticleComment transform(CommentBvo comment) {
		// createTime is in seconds and becomes milliseconds here, as with the article time.
		return new ArticleComment(comment.getId(), comment.getName(), comment.getImage(), comment.getText(), 
				comment.getSource(), comment.getCreateTime() * 1000L, comment.getType(), comment.getSeconds());
	}
}
