/*
 * Loads pages of contribs for each ContribType and keeps the first page of each type in a
 * ContribStorage. The storage config puts it in a "contribs" folder under the app cache dir and
 * sets a maximum of 10 items. First pages go through the shared template in the caller's chosen
 * mode, except CHNAGED, which is always fetched remotely without caching; later pages call typed
 * ZhiyueService methods directly. Before writing, the feedback counts are zeroed in a
 * re-serialized copy. MYLIKE results have every item marked liked, both when parsed and when
 * fetched directly.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.ContribStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class ContribProvider {
	private final SystemManagers systemManagers;
	private final ContribStorage contribStorage;
	private final ZhiyueService zhiyueService;

	public ContribProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		super();
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.contribStorage = new ContribStorage(new StorageConfig() {

			public int getMaxItems() {
				return 10;
			}

			public File getRootDir() {
				File folder = new File(systemManagers.getAppCacheDir(),
						"contribs");
				if (!folder.exists()) {
					folder.mkdirs();
				}
				return folder;
			}
		});
	}

	/**
	 * Serializes the whole object unchanged when there are no counts to zero or when the
	 * counts-zeroed serialization failed; that second attempt can still throw
	 * JsonFormaterException.
	 */
	public void storeContribList(ContribWithUserBvo contribList,
			ContribType type) throws JsonFormaterException, IOException {
		// 对在存储的数据设置未点赞与未评论，不影响联网后的第一次呈现
		String js = getReplaceContent(contribList);

		if (js == null) {
			js = JsonWriter.writeValue(contribList);
		}

		contribStorage.storeContribList(js, type);
	}

	public ContribWithUserBvo getContribList(ContentProviderTemplateMethod.ExcuteType executeType,
			final String offset, final String size, final ContribType type,
			final String sort) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {

		// CHNAGED is forced to REMOTE_ONLY, so it is neither read from nor written to the cache,
		// whatever mode the caller asked for.
		if (type == ContribType.CHNAGED) {
			executeType = ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY;
		}

		final String typeValue = "" + type.ordinal();

		// Any non-null offset other than "0", including an empty string, counts as a later page
		// and bypasses the cache. These calls return parsed objects without a network check.
		if (offset != null && !offset.equals("0")) {
			switch (type) {
			case NOTICE:
			case ESSENCE:
			case ALL:
				return zhiyueService
						.getContribList(offset, size, typeValue, sort);
			case CHNAGED:
				return zhiyueService.getContribChanged(offset, size, typeValue,
						sort);
			case MYPOST:
				return zhiyueService.getMyContrib(offset, size, typeValue, sort);
			case MYLIKE:
				ContribWithUserBvo contribWithUserBvo = zhiyueService
						.getMyContribLiked(offset, size, typeValue, sort);
				if (contribWithUserBvo != null) { // 喜欢的稿件需要全部象征为喜欢
					setAllLiked(contribWithUserBvo);
				}
				return contribWithUserBvo;
			default:
				return null;
			}
		}

		ContentProviderTemplateMethod<ContribWithUserBvo> template = new ContentProviderTemplateMethod<ContribWithUserBvo>(
				systemManagers) {

			@Override
			protected String getFileType() {
				// This label is only for failure tracing, because storage is keyed by type; every
				// type's first page with offset "0" is traced as "contrib-0".
				return "contrib-" + offset;
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return contribStorage.readContribList(type);
			}

			@Override
			protected String getContentFromInternet() throws HttpException {
				String content = null;
				switch (type) {
				case NOTICE:
				case ESSENCE:
				case ALL:
					content = zhiyueService.getContribListContent(offset, size,
							typeValue, sort);
					break;
				case CHNAGED:
					content = zhiyueService.getContribChangedContent(offset,
							size, typeValue, sort);
					break;
				case MYPOST:
					content = zhiyueService.getMyContribContent(offset, size,
							typeValue, sort);
					break;
				case MYLIKE:
					content = zhiyueService.getMyContribLikedContent(offset,
							size, typeValue, sort);
					break;
				default:
					break;
				}
				return content;
			}

			@Override
			protected ContribWithUserBvo parseContent(String content)
					throws DataParserException {
				ContribWithUserBvo contribWithUserBvo = zhiyueService
						.getMetaParser().toContribList(content);
				// The parser may return null, which setAllLiked tolerates.
				if (type == ContribType.MYLIKE) {
					setAllLiked(contribWithUserBvo); // 喜欢的稿件需要全部象征为喜欢
				}
				return contribWithUserBvo;
			}

			@Override
			protected void storeContent(String content) throws IOException {
				contribStorage.storeContribList(content, type);
			}

			// Overrides the template's hook so the cached JSON is re-serialized from the parsed
			// object with zeroed counts. When getReplaceContent returns null, the raw server text
			// is stored as is. For MYLIKE the re-serialized form also carries like = 1 on every
			// item, since parsing already set it.
			@Override
			protected void storeContent(String content,
					ContribWithUserBvo contribWithUserBvo) throws IOException {
				String js = getReplaceContent(contribWithUserBvo);
				if (js != null) {
					content = js;
				}

				storeContent(content);
			}

		};

		return template.execute(executeType);
	}

	/**
	 * The stored copy has its counts set to (0, 0), so new feedback is shown once; the argument
	 * keeps its counts.
	 */
	private static String getReplaceContent(ContribWithUserBvo contribWithUserBvo) {
		// The argument's counts are swapped out only while serializing and are restored in
		// finally, even if writing fails. Example: comment 3 and star 1 give JSON with both zero,
		// while the object keeps 3 and 1. Null counts, or counts already both zero, return null so
		// the caller stores its own text.
		if (contribWithUserBvo != null) {
			MyFeedback counts = contribWithUserBvo.getCounts();
			if (counts != null
					&& (counts.getComment() != 0 || counts.getStar() != 0)) {
				contribWithUserBvo.setCounts(new MyFeedback(0, 0));
				try {
					return JsonWriter.writeValue(contribWithUserBvo);
				} catch (JsonFormaterException e) {
					e.printStackTrace();
				} finally {
					contribWithUserBvo.setCounts(counts);
				}
			}
		}

		return null;
	}

	/**
	 * Sets like to 1 on every contrib regardless of the parsed value; a null wrapper or a null
	 * list is skipped.
	 */
	private static void setAllLiked(ContribWithUserBvo contribWithUserBvo) {
		if (contribWithUserBvo != null) {
			List<ContribBvo> contribs = contribWithUserBvo.getContribs();
			if (contribs != null) {
				for (ContribBvo cb : contribs) {
					cb.setLike(1);
				}
			}
		}
	}

	/**
	 * Both providers send the ordinal to the server as the type parameter, running from ALL = 0 to
	 * MYLIKE = 5, so reordering these values changes every request.
	 */
	public enum ContribType {
		ALL, NOTICE, ESSENCE, CHNAGED, MYPOST, MYLIKE
	}
}
