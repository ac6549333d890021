package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 本地化社区缓存
 * 
 */
public class CommunityStorage extends StringStorage {
	/** 最新文章列表文件名 */
	public static final String NEWEST_FILE_NAME = "newest";
	/** 公告文章列表文件名 */
	public static final String NOTICE_FILE_NAME = "notice";
	/** 精华文章列表文件名 */
	public static final String ESSENCE_FILE_NAME = "essence";
	/** 我的文章列表文件名 */
	public static final String MYPOST_FILE_NAME = "mypost";
	/** 喜欢文章列表文件名 */
	public static final String MYLIKE_FILE_NAME = "mylike";

	/**
	 * 
	 * @see StringStorage
	 * @param dConfig
	 */
	public CommunityStorage(StorageConfig dConfig) {
		super(dConfig);
	}

	/**
	 * 存储最新文章列表到缓存
	 * 
	 * @param newest
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeNewest(String newest) throws IOException {
		// Returns "" for blank input without touching the file, so the caller can tell whether
		// anything was written by checking for an empty name.
		if (StringUtils.isBlank(newest))
			return "";
		storeStringToFile(newest, NEWEST_FILE_NAME);
		return NEWEST_FILE_NAME;
	}

	/**
	 * 存储公告文章列表到缓存
	 * 
	 * @param notice
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeNotice(String notice) throws IOException {
		if (StringUtils.isBlank(notice))
			return "";
		storeStringToFile(notice, NOTICE_FILE_NAME);
		return NOTICE_FILE_NAME;
	}

	/**
	 * 存储精华文章列表到缓存
	 * 
	 * @param essence
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeEssence(String essence) throws IOException {
		if (StringUtils.isBlank(essence))
			return "";
		storeStringToFile(essence, ESSENCE_FILE_NAME);
		return ESSENCE_FILE_NAME;
	}

	/**
	 * 存储我的文章列表到缓存
	 * 
	 * @param mypost
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeMyPost(String mypost) throws IOException {
		if (StringUtils.isBlank(mypost))
			return "";
		storeStringToFile(mypost, MYPOST_FILE_NAME);
		return MYPOST_FILE_NAME;
	}

	/**
	 * 存储我喜欢的文章列表到缓存
	 * 
	 * @param mylike
	 * @return
	 * @throws IOException
	 * @see StringStorage#storeStringToFile(String, String)
	 */
	public String storeMyLike(String mylike) throws IOException {
		if (StringUtils.isBlank(mylike))
			return "";
		storeStringToFile(mylike, MYLIKE_FILE_NAME);
		return MYLIKE_FILE_NAME;
	}

	/**
	 * 存储文列表到缓存
	 * 
	 * @param json
	 * @param contribType
	 * @return
	 * @throws IOException
	 */
	public String store(String json, ContribProvider.ContribType contribType) throws IOException {
		// The enum name becomes the file name, so these files sit beside the fixed-name files like
		// "newest"; an enum constant spelled the same as one of them would share its file.
		if (!StringUtils.isBlank(json) && contribType != null) {
			storeStringToFile(json, contribType.name());
			return contribType.name();
		}

		// Blank JSON or a null type writes nothing and returns "", the same signal the fixed-name
		// store methods use.
		return "";
	}

	/**
	 * 读取缓存的最新文章列表
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 * @see StringStorage#readStoredFileToString(String)
	 */
	public String readNewest() throws IOException {
		return readStoredFileToString(NEWEST_FILE_NAME);
	}

	/**
	 * Throws the same exceptions as the other readers when the notice cache is missing or
	 * unreadable.
	 */
	public String readNotice() throws IOException {
		return readStoredFileToString(NOTICE_FILE_NAME);
	}

	/**
	 * 读取缓存的精华文章列表
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 * @see StringStorage#readStoredFileToString(String)
	 */
	public String readEssence() throws IOException {
		return readStoredFileToString(ESSENCE_FILE_NAME);
	}

	/**
	 * 读取缓存的我的文章列表
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 * @see StringStorage#readStoredFileToString(String)
	 */
	public String readMyPost() throws IOException {
		return readStoredFileToString(MYPOST_FILE_NAME);
	}

	/**
	 * 读取缓存的我喜欢的文章列表
	 * 
	 * @return
	 * @throws IOException
	 *             读取异常时
	 * @throws FileNotFoundException
	 *             不存在缓存文件时
	 * @see StringStorage#readStoredFileToString(String)
	 */
	public String readMyLike() throws IOException {
		return readStoredFileToString(MYLIKE_FILE_NAME);
	}

	/**
	 * A null type returns null instead of throwing, unlike store, which returns "".
	 */
	public String read(ContribProvider.ContribType contribType) throws IOException {
		if (contribType != null)
			return readStoredFileToString(contribType.name());
		else
			return null;
	}
}
