/*
 * Holds a voice comment waiting to be sent. The comment fields go to CommentDraft, and this class
 * adds the audio file, codec and duration, all kept as strings, and reports its kind as
 * audio_comment.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class AudioCommentDraft extends CommentDraft {

	private String audioFile;
	private String audioCodec;
	private String duration;

	public AudioCommentDraft() {
	}

	public AudioCommentDraft(long post_time, String articleId, String parentCommentId, String comment_text,
			String audioCodec, String audioFile, String duration, UploadStat uploadStat) {
		// The parameter order puts audioCodec before audioFile, so two swapped string arguments at
		// a call site still compile.
		super(post_time, articleId, parentCommentId, comment_text, uploadStat);
		this.audioCodec = audioCodec;
		this.audioFile = audioFile;
		this.duration = duration;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String path) {
		this.audioFile = path;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String name() {
		return "语音评论";
	}

	@Override
	public DraftType type() {
		return DraftType.audio_comment;
	}

}
