/*
 * Sends text, image and audio private messages on background tasks while showing a placeholder
 * message at once. Each Poster takes a negative session id from sessionIdGen and registers itself
 * in posters. At the end of its constructor it adds a placeholder under that id to the manager's
 * chatting messages and tells the callback. When the upload finishes, the session is updated with
 * the returned message or stopped on failure, and the callback gets the outcome. cancelAll cancels
 * every registered poster.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;

/**
 * 负责在异步线程中发送私信，包括ui层在事件分发线程请求发送私信的接口。包括缓存发送中间信息，发送中，发送失败等状态
 */
public class ChattingMassagePoster {
	final ChattingMessageManager msgManager;

	/**
	 * 负责为每个私信id生成session，以便在私信处理中能定位。
	 */
	final AtomicInteger sessionIdGen = new AtomicInteger(-1);// 在event分发线程运行,使用负数为id生成key
	
	/**
	 * Posters that are still pending; each removes itself when it finishes or is cancelled.
	 */
	final HashSet<Poster> posters = new HashSet<ChattingMassagePoster.Poster>();
	
	public ChattingMassagePoster(ChattingMessageManager msgManager) {
		this.msgManager = msgManager;
	}
	
	/**
	 * The placeholder is added while the task is built, before execute, so the UI can show it
	 * immediately.
	 */
	public void postText(String text, Callback callback) {
		final TextPoster task = new TextPoster(text, callback);
		task.execute();
	}
	
	public void postImage(String imageFile, int rotate, Callback callback) {
		final ImagePoster task = new ImagePoster(imageFile, rotate, callback);
		task.execute();
	}
	
	public void postAudio(String audioFile, int len, Callback callback) {
		final AudioPoster task = new AudioPoster(audioFile, len, callback);
		task.execute();
	}
	
	/**
	 * 重新发送私信，会为其新生成一个session。
	 */
	public void retry(ChattingMessage msg, Callback callback) {
		// Re-sends by message type: 0 is text, 1 is an image with getSecond as the rotation, 2 is
		// audio with getSecond as the length. A null message or any other type does nothing. The
		// post runs under a fresh session, and the old one is left untouched.
		if (msg != null)
		switch (msg.getType()) {
		case 0: // 文本
			postText(msg.getMessage(), callback);
			break;
		case 1: // 图片
			postImage(msg.getMessage(), msg.getSecond(), callback);
			break;
		case 2: // 语音
			postAudio(msg.getMessage(), msg.getSecond(), callback);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送统一的结果和后续动作抽离形为模板方法
	 */
	private abstract class Poster extends AsyncTask<Void, Void, Result> {
		final Callback callback;
		final int sessionId;
		public Poster(Callback callback) {
			posters.add(this);
			this.callback = callback;
			// Ids count down from -1: the first poster gets -1, the next -2, and so on.
			sessionId = sessionIdGen.getAndDecrement();//负数session id，防止生成有冲突
		}

		/**
		 * 返回的私信
		 */
		protected abstract ChattingMessage post() throws NetworkUnusableException, IOException, HttpException, DataParserException;
		/**
		 * 发送中显示的私信
		 */
		protected abstract ChattingMessage posttingMessage();

		/**
		 * If an upload still returned a message before cancellation, the session is updated so the
		 * placeholder is replaced anyway.
		 */
		@Override
		protected void onCancelled(Result result) {
			super.onCancelled(result);
			if (result != null && result.message != null) {
				msgManager.getChattingMessages().updateSession(sessionId, result.message);
			}
			posters.remove(this);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			posters.remove(this);
		}
		
		/**
		 * With a null callback, the session is neither stopped nor updated, though the poster is
		 * still removed. A null message counts as failure, so the callback can get a null message
		 * together with a null exception.
		 */
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (callback != null) {
				if (result.exception != null || result.message == null) {
					// 运行发生错误，暂停该session
					msgManager.getChattingMessages().stopSession(sessionId);
				} else {
					msgManager.getChattingMessages().updateSession(sessionId, result.message);
				}
				callback.onPostFinished(result.message, result.exception);
			}
			posters.remove(this);
		}
		
		/**
		 * Catches every exception so that any failure reaches onPostExecute as result.exception.
		 */
		@Override
		protected Result doInBackground(Void... params) {
			Result r = new Result();
			try {
				r.message = post();
				r.exception = null;
			} catch (Exception e) {
				e.printStackTrace();
				r.exception = e;
			}
			return r;
		}
		
		/**
		 * Subclasses call this last in their constructors, after their fields are set, because
		 * posttingMessage reads those fields.
		 */
		protected void addPosttingMessage() {
			ChattingMessage posttingMessage = posttingMessage();
			msgManager.getChattingMessages().addSession(sessionId, posttingMessage);
			if (callback != null) 
				callback.onAddFackMessage(posttingMessage);
		}
	}

	/**
	 * 以下为抽象了模板方法，抽离的不同部分
	 */
	private class TextPoster extends Poster {
		final String text;
		private TextPoster(String text, Callback callback) {
			super(callback);
			this.text = text;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException, IOException, HttpException, DataParserException {
			return msgManager.uploadMpText(text);
		}
		
		@Override
		protected ChattingMessage posttingMessage() {
			// The type argument 0 matches the code retry treats as text.
			ChattingMessage msg = new ChattingMessage(text, 0, 0);
			return msg;
		}
	}
	
	private class AudioPoster extends Poster {
		final String audioFile;
		final int len;
		private AudioPoster(String audioFile, int len, Callback callback) {
			super(callback);
			this.audioFile = audioFile;
			this.len = len;
			
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post()
				throws NetworkUnusableException, IOException, HttpException, DataParserException {
			return msgManager.uploadMpAudio(audioFile, len);
		}
		
		@Override
		protected ChattingMessage posttingMessage() {
			// Type 2 with len as the third argument mirrors how retry reads audio back through
			// getSecond.
			ChattingMessage msg = new ChattingMessage(audioFile, 2, len);
			return msg;
		}
	}
	
	private class ImagePoster  extends Poster {
		final String imageFile;
		final int rotate;
		public ImagePoster(String imageFile, int rotate, Callback callback) {
			super(callback);
			this.imageFile = imageFile;
			this.rotate = rotate;

			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post()
				throws NetworkUnusableException, IOException, HttpException, DataParserException {
			return msgManager.uploadMpImage(imageFile, rotate);
		}
		
		@Override
		protected ChattingMessage posttingMessage() {
			// Type 1 with rotate as the third argument mirrors how retry reads images back through
			// getSecond.
			ChattingMessage msg = new ChattingMessage(imageFile, 1, rotate);
			return msg;
		}
	}

	/**
	 * 传递给ui层的接口，ui层需要：
	 * 1. 在他们事件分发线程调用发送请求
	 * 2. 实现回调方法，以处理动画等效果
	 */
	public interface Callback {
		void onPostFinished(ChattingMessage msg, Exception e);
		/**
		 * 生成一个虚假的私信，告诉ui
		 * @param message
		 */
		void onAddFackMessage(ChattingMessage message);
	}
	
	private class Result {
		ChattingMessage message;
		Exception exception;
	}
	
	/**
	 * ui统一取消所有事件
	 * 所有ui事件处于同一时间，以免cancel，加入，时序上处理。
	 */
	public void cancelAll() {
		// Calls cancel(true) on each poster that is not already cancelled, then stops tracking all
		// of them.
		for (Poster i : posters) {
			if (!i.isCancelled())
				i.cancel(true);
		}
		posters.clear();
	}
}
