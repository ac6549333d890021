package com.dormevio.zhiyue.android.model.meta.article;

/**
 * What the current user did with an article: liked (1) or not (0), read, commented.
 */
public class UserStat {
	int liked;
	boolean readed;
	boolean commented;

	public UserStat() {
	}

	public UserStat(int liked, boolean readed, boolean commented) {
		this.liked = liked;
		this.readed = readed;
		this.commented = commented;
	}

	/**
	 * The newer like state wins; read and commented, once true, stay true.
	 */
	public void meger(UserStat userStat) {
		// liked is taken as is, even when it is 0, so a later unlike clears an earlier like.
		liked = userStat.getLiked();
		readed = readed || userStat.isReaded();
		commented = commented || userStat.isCommented();
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isCommented() {
		return commented;
	}
}
