/*
 * Turns a list of chat messages into list rows and inserts a timestamp divider row before the
 * first message and before any message posted at least 1,800,000 after the last divider (30
 * minutes if post times are milliseconds). reload rebuilds the mixed items list of dividers and
 * messages from messages, and notifyDataSetChanged always calls it first, so any change to the
 * message list must be followed by one of the notify paths. getView picks a row kind from each
 * message's direction and type, reuses a recycled view only when its holder has the same kind, and
 * then fills a text, image, audio or divider row. A long press on a bubble, or a long touch on an
 * image, opens the MessageDialog menu for that position. The sender avatar bitmap is cached once
 * for the whole adapter under a read-write lock, because image callbacks can race to store it.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.widget.AudioView;
import com.dormevio.zhiyue.android.view.widget.ZhiyueURLSpan;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChattingMessageAdapter extends BaseAdapter {

	static final String TAG = "ChattingMessageAdapter";
	static final int MAX_IMAGE_WIDTH = 200;
	static final int MAX_IMAGE_HEIGHT = 200;

	/**
	 * One play map shared by every audio row, handed to each holder's registePlayEvent.
	 */
	final AudioPlayMap players = new AudioPlayMap();
	/**
	 * Minimum gap between a divider's time and the next post that starts a new divider: 1,800,000,
	 * which is 30 minutes in milliseconds.
	 */
	private static final int SEP_TIME = 1800 * 1000;
	final ZhiyueScopedImageFetcher imageFetcher;
	final MessageDialog msgDialog;
	final Context context;
	final LayoutInflater inflater;
	List<ChattingMessage> messages;
	/**
	 * Holds TimeDiv and ChattingMessage objects mixed, so adapter positions index this list, not
	 * messages.
	 */
	List items;
	String avatar;
	final String imageDir;
	/**
	 * Set at most once, by the first avatar bitmap that loads; every avatar view then shows this
	 * same drawable.
	 */
	BitmapDrawable avatarDrawble;
	/**
	 * Removing a message in the dialog changes the list, so the rows are rebuilt through the
	 * overridden notifyDataSetChanged.
	 */
	MessageDialog.MessageActionCallback messageDialogActionCallback = new MessageDialog.MessageActionCallback() {
		@Override
		public void onMessageRemoved() {
			ChattingMessageAdapter.this.notifyDataSetChanged();
		}
	};
	/**
	 * Guards avatarDrawble: reads take the read lock and the one-time store takes the write lock.
	 */
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public ChattingMessageAdapter(Context context, LayoutInflater inflater,
			ZhiyueScopedImageFetcher imageFetcher,
			List<ChattingMessage> messages, MessageDialog msgDialog,
			String imageDir) {
		super();

		this.context = context;
		this.inflater = inflater;
		this.messages = messages;
		// items must exist before reload, because reload clears it and then fills it.
		this.items = new ArrayList(0);
		reload();
		this.imageFetcher = imageFetcher;
		this.msgDialog = msgDialog;
		this.imageDir = imageDir;
	}

	/**
	 * With a blank avatar nothing is set, and a recycled row keeps the image it had. Otherwise the
	 * cached drawable is used, or a fetch is started.
	 */
	private void loadAvatar(ImageView avatarImageView) {
		if (!StringUtils.isBlank(avatar)) {
			try {
				rwLocker.readLock().lock();
				if (avatarDrawble != null) {
					avatarImageView.setImageDrawable(avatarDrawble);
					return;
				}
			} finally {
				rwLocker.readLock().unlock();
			}

			// On a cache miss each row starts its own fetch, so several callbacks may arrive with
			// separate bitmaps.
			imageFetcher.loadImage(avatar, 0, 0, avatarImageView,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery imageQuery,
								Bitmap bitmap) {
							if (bitmap != null && !bitmap.isRecycled()) {
								// Only the first bitmap to arrive is kept. For example, if two
								// rows miss the cache, the second callback recycles its own bitmap
								// and shows the first one's drawable.
								boolean bSave = ifAvatarDrawableNullThenSet(bitmap);
								if (!bSave) {
									bitmap.recycle();
								}
								avatarImageView.setImageDrawable(avatarDrawble);
							}
						}

						private boolean ifAvatarDrawableNullThenSet(
								Bitmap bitmap) {
							try {
								rwLocker.writeLock().lock();
								if (avatarDrawble != null) {
									return false;
								}
								avatarDrawble = new BitmapDrawable(bitmap);
								return true;
							} finally {
								rwLocker.writeLock().unlock();
							}
						}
					});
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Replaces the list reference; the rebuild in notifyDataSetChanged derives new rows and
	 * dividers from it.
	 */
	public void resetMessages(List<ChattingMessage> msgs) {
		this.messages = msgs;
		notifyDataSetChanged();
	}

	public void clearMessages() {
		// Clears the caller's list in place, so the list the owner passed in is emptied too.
		this.messages.clear();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The rebuild runs before the base notify, so the list view reads the new counts and
		// items.
		reload();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Worked example with post times of 0, 10, 40 and 45 minutes gives items [div0, m0, m10,
	 * div40, m40, m45]. Only the second gap measured from the last divider (40 − 0) reaches 30
	 * minutes.
	 */
	private void reload() {
		// With no message list, items is left as it was.
		if (messages == null) {
			return;
		}

		ChattingMessage msg_previous = null;
		items.clear();

		long previous_time = 0L;
		for (ChattingMessage msg : messages) {
			long current_postTime = msg.getPostTime();
			TimeDiv timeDiv = new TimeDiv(current_postTime);

			// The null check is true only for the first message, which always gets a divider.
			if (msg_previous == null
					|| (msg_previous != null && time_Separation(
							current_postTime, previous_time))) {
				items.add(timeDiv);
				// The reference time moves only when a divider is added, so gaps are measured from
				// the last divider, not from the previous message.
				previous_time = current_postTime;
			}

			msg_previous = msg;
			items.add(msg);
		}
	}

	private boolean time_Separation(long current_time, long previous_time) {
		// The boundary is inclusive: a post exactly 30 minutes after the divider gets a new one.
		return (current_time - previous_time >= SEP_TIME);
	}

	@Override
	public Object getItem(int position) {
		// Past the end of items, null is returned instead of throwing.
		return items != null && items.size() > position ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * BaseAdapter reports a single view type by default, so the list may hand back any kind of row
	 * as convertView. The holder kind check below decides whether it can be rebound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);

		View view = null;
		ViewType viewType = null;
		ChattingMessage msg = null;

		if (item instanceof ChattingMessage) {
			msg = (ChattingMessage) item;
			viewType = getViewType(msg);
		} else if (item instanceof TimeDiv) {
			viewType = ViewType.TIME_SEP;
		}

		// Unknown direction or type gets a bare, untagged view; if it is recycled later, its null
		// holder forces a fresh inflate.
		if (viewType == ViewType.UNKOWN) {
			return new View(context);
		}

		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			view = convertView;
			if (holder instanceof TextViewHolder) {
				TextViewHolder textHolder = (TextViewHolder) holder;
				// The image view of a recycled text row is passed to ImageWorker before the row is
				// bound to new content.
				ImageWorker.recycleImageViewChilds(textHolder.chattingImage);
			}

			// A missing holder or a different row kind means the recycled view cannot be reused,
			// so a new one is inflated.
			if (holder == null || holder.getViewType() != viewType) {
				view = create(viewType);
			}
		} else {
			view = create(viewType);
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		setView(position, holder, item);
		// Divider rows have no root and get no menu.
		if (holder.getRoot() != null && viewType != ViewType.TIME_SEP) {
			// The listener is replaced on every bind, so a recycled row opens the menu for its
			// current position.
			holder.getRoot().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Log.d(TAG, "onLongClick");
					showMenu(position);
					return true; 
				}
			});

		}

		return view;
	}

	private void showMenu(int position) {
		// Both the mixed items list and the message list are passed, so the dialog can map a row
		// position to a message. A null dialog shows nothing.
		AlertDialog dlg = msgDialog.create(items, position, messages, messageDialogActionCallback);
		if (dlg != null)
			dlg.show();
	}

	private void setView(final int position, ViewHolder holder, Object item) {
		// The holder's kind equals the item's kind here, because getView either matched it or
		// created a new view for it.
		switch (holder.getViewType()) {
		case LEFT_TEXT:
		case RIGHT_TEXT:
			final ChattingMessage msg = (ChattingMessage) item;
			final TextViewHolder textHolder = (TextViewHolder) holder;
			setTextView(position, textHolder, msg);
			break;
		case LEFT_AUDIO:
		case RIGHT_AUDIO:
			setAudioView((AudioViewHolder) holder, (ChattingMessage) item);
			break;
		case TIME_SEP:
			setTimeView((TimeViewHolder) holder, (TimeDiv) item);
			break;
		default:
			break;
		}
	}

	private void setTimeView(TimeViewHolder holder, TimeDiv timeDiv) {
		holder.textView.setText(DateUtils.dateFormat(timeDiv.time));
	}

	private void setAudioView(AudioViewHolder holder, ChattingMessage msg) {
		// The row is reset to its idle play state before registration, since a recycled holder may
		// still show pause.
		holder.setAudioLength(AudioRecorder.formatSecond(msg.getSecond()));
		holder.pauseButton.setVisibility(View.GONE);
		holder.playButton.setVisibility(View.VISIBLE);
		loadAvatar(holder.avatar);
		String audioPath = null;
		String audioId = null;
		// an id of -1 marks a message that is not yet saved on the server
		if (msg.getId() == -1L) {
			// For unsaved messages the message text is a local audio path; otherwise it is passed
			// as the server audio id.
			audioPath = msg.getMessage();
		} else {
			audioId = msg.getMessage();
		}

		holder.registePlayEvent(context, players, audioPath, audioId, false);
		// Only right-side rows show upload progress and the failure hint.
		if (holder.getViewType() == ViewType.RIGHT_AUDIO) {
			setPostStat(msg, holder.progressBar, holder.postFailHint);
		}
	}

	/**
	 * Only message types 0 (text) and 1 (image) reach here, because getViewType maps only those to
	 * text rows.
	 */
	private void setTextView(final int position, TextViewHolder textHolder,
			final ChattingMessage msg) {
		switch (msg.getType()) {
		case 0:
			textHolder.chattingText.setVisibility(View.VISIBLE);
			textHolder.chattingImageFrame.setVisibility(View.GONE);
			textHolder.chattingText.setText(msg.getMessage());
			// The text is read back because the TextView may hold it as a Spannable carrying
			// URLSpans; only then are links rewritten.
			CharSequence text = textHolder.chattingText.getText();
			if (text instanceof Spannable) {
				Spannable sp = (Spannable) text;
				URLSpan[] urlSpans = sp.getSpans(0, text.length(),
						URLSpan.class);
				if (urlSpans != null && urlSpans.length > 0) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);

					// HTTP links get a ZhiyueURLSpan in place of the original span. Other URL
					// spans are set again on the copy with the same offsets and
					// EXCLUSIVE_INCLUSIVE flags.
					for (final URLSpan urlSpan : urlSpans) {
						URLSpan span = urlSpan;
						if (ZhiyueURLSpan.isHttpUrl(urlSpan.getURL())) {
							span = new ZhiyueURLSpan(urlSpan.getURL(), context);
							style.removeSpan(urlSpan);
						}
						style.setSpan(span, sp.getSpanStart(urlSpan),
								sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					textHolder.chattingText.setText(style);
				}
			}
			break;
		case 1:
			textHolder.chattingText.setVisibility(View.GONE);
			textHolder.chattingImageFrame.setVisibility(View.VISIBLE);
			// For image messages the second field holds the rotation, used here and by the viewer.
			final int rotate = msg.getSecond();
			final ImageView chattingImage = textHolder.chattingImage;

			ViewGroup.LayoutParams imgFrameLp = textHolder.chattingImageFrame
					.getLayoutParams();
			ViewGroup.LayoutParams lp = chattingImage.getLayoutParams();

			// Only the dimensions of the file named by the message are read. They are fitted into
			// the 200×200 bounds, which also resize the frame and image layout params.
			BitmapFactory.Options bo = ImageResizer.decodeBitmapSizeFromFile(msg
					.getMessage());
			ImageUtils.ImageDrawInfo info = ImageUtils.fixRectOptimizeDrawInfoForStart(
					imgFrameLp, 0, 0, lp, bo.outWidth, bo.outHeight,
					MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);

			// Rotation is applied after loading. The original bitmap is recycled only when
			// rotateBitmap returned a different, non-null bitmap, which then replaces it in the
			// view.
			ImageWorker.ImageQuery.Callback cb = new ImageWorker.ImageQuery.Callback() {
				@Override
				public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}

					if (rotate == 0) { // 无旋转
						return;
					}

					Bitmap bmp = ImageResizer.rotateBitmap(bitmap, rotate);
					if (bmp != bitmap && bmp != null) {
						bitmap.recycle();
						chattingImage.setImageBitmap(bmp);
					}
				}
			};

			// Unsaved images load from the local path; saved ones load from a server URL generated
			// at the fitted size.
			if (msg.getId() == -1L) {
				imageFetcher.loadLocalImage(msg.getMessage(),
						info.imageWidth, info.imageHeight,
						chattingImage, cb);
			} else {
				ZhiyueUrl.Url url = ZhiyueUrl.genImageUrl(msg.getMessage(), info.imageWidth, info.imageHeight);
				imageFetcher.loadImageByUrl(url.getUrl(), info.imageWidth, info.imageHeight,
						chattingImage, cb);
			}

			textHolder.chattingImageFrame.setOnTouchListener(new View.OnTouchListener() {
						long motionDownTime = 0;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// DOWN must be consumed, or the UP event would not reach this
							// listener.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Log.d(TAG, "action_down");
								motionDownTime = System.currentTimeMillis();
								return true;
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								// For example, a 500 ms press opens the image viewer, while a 1000
								// ms press shows the message menu.
								long consumeTime = System.currentTimeMillis() - motionDownTime;
								Log.d(TAG, "action_up = " + consumeTime);
								// a short press opens the viewer, a long press shows the menu
								if (consumeTime < 800) {
									ImgViewerActivityFactory.supperStart(context, getImages(), getImageIndex(msg), null, null,
											null, false);
								} else {
									showMenu(position);
								}
								return true;
							}

							// Other actions, such as move or cancel, are not consumed.
							return false;
						}
						});

			textHolder.chattingImageFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "onClick");
					ImgViewerActivityFactory.supperStart(context, getImages(), getImageIndex(msg), null, null,
							null, false);
				}
			});
			break;
		}

		// Only right-side rows load the avatar and show post state.
		if (textHolder.getViewType() == ViewType.RIGHT_TEXT) {
			loadAvatar(textHolder.avatar);
			setPostStat(msg, textHolder.progressBar, textHolder.postFailHint);
		}
	}

	/**
	 * The progress bar shows while posting. An unsaved message that is no longer posting shows the
	 * failure hint. INVISIBLE keeps the bar's layout space.
	 */
	private void setPostStat(ChattingMessage msg, ProgressBar progressBar,
			ImageView postFailHint) {
		if (msg.isPosting()) {
			progressBar.setVisibility(View.VISIBLE);
			postFailHint.setVisibility(View.GONE);
		} else if (msg.getId() == -1L) {
			progressBar.setVisibility(View.INVISIBLE);
			postFailHint.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			postFailHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts the image messages that come before inputMsg, compared by identity. For example, with
	 * [text, imgA, text, imgB], imgB gets index 1. If inputMsg is not in the list, the result is
	 * the total number of images.
	 */
	private int getImageIndex(ChattingMessage inputMsg) {
		int index = 0;
		for (ChattingMessage msg : messages) {
			if (msg.getType() != 1)
				continue;

			if (msg == inputMsg)
				break;
			index++;
		}

		return index;
	}

	/**
	 * Builds the viewer list in the same order that getImageIndex counts, so the index points at
	 * the tapped image.
	 */
	private List<ImgViewerActivityFactory.Image> getImages() {
		List<ImgViewerActivityFactory.Image> images = new ArrayList<ImgViewerActivityFactory.Image>(messages.size());
		for (ChattingMessage msg : messages) {
			if (msg.getType() == 1) {
				ImgViewerActivityFactory.ImageType type = null;
				String imageUrl = null;
				if (msg.getId() == -1L) {
					type = ImgViewerActivityFactory.ImageType.FILE;

					try {
						// Each call compresses the local file again; on an exception or a null
						// result, the raw path is used.
						File outFile = SyncImageUploader.compressImage(new File(msg
								.getMessage()));
						if (outFile != null)
							imageUrl = outFile.getAbsolutePath();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if (imageUrl == null)
						imageUrl = msg.getMessage();
				} else {
					type = ImgViewerActivityFactory.ImageType.URL;
					// Saved images use a server URL built from the stored message value, with no
					// size argument.
					imageUrl = ZhiyueUrl.genImageUrl0(msg.getMessage(), null);
				}

				ImgViewerActivityFactory.Image image = new ImgViewerActivityFactory.Image(type, imageUrl);
				image.setRotate(msg.getSecond());
				images.add(image);
			}
		}

		return images;
	}

	enum ViewType {
		UNKOWN, LEFT_TEXT, RIGHT_TEXT, LEFT_AUDIO, RIGHT_AUDIO, TIME_SEP
	}

	/**
	 * Direction 0 maps to right-side rows and direction 1 to left-side rows. Types 0 and 1 share
	 * the text layout, type 2 uses the audio layout, and anything else is UNKOWN.
	 */
	private static ViewType getViewType(ChattingMessage msg) {
		ViewType type;
		switch (msg.getDir()) {
		case 0:

			switch (msg.getType()) {
			case 0:
			case 1:
				type = ViewType.RIGHT_TEXT;
				break;
			case 2:
				type = ViewType.RIGHT_AUDIO;
				break;
			default:
				type = ViewType.UNKOWN;
				break;
			}

			break;
		case 1:

			switch (msg.getType()) {
			case 0:
			case 1:
				type = ViewType.LEFT_TEXT;
				break;
			case 2:
				type = ViewType.LEFT_AUDIO;
				break;
			default:
				type = ViewType.UNKOWN;
				break;
			}

			break;
		default:
			type = ViewType.UNKOWN;
			break;
		}

		return type;
	}

	/**
	 * For UNKOWN this returns null; getView shows an empty row for such messages instead.
	 */
	private View create(ViewType type) {
		View view = null;
		switch (type) {
		case LEFT_TEXT:
			view = inflater.inflate(R.layout.chatting_item_l_content, null);
			setTextViewHolder(view, type);
			break;
		case RIGHT_TEXT:
			view = inflater.inflate(R.layout.chatting_item_r_content, null);
			setTextViewHolder(view, type);
			break;
		case LEFT_AUDIO:
			view = inflater.inflate(R.layout.chatting_item_l_voice, null);
			setAudioViewHolder(view, type);
			break;
		case RIGHT_AUDIO:
			view = inflater.inflate(R.layout.chatting_item_r_voice, null);
			setAudioViewHolder(view, type);
			break;
		case TIME_SEP:
			view = inflater.inflate(R.layout.chatting_item_timestamp_divider,
					null);
			setTimeViewHolder(view, type);
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * Binds the audio layout's widgets into a holder and stores it as the view's tag, where
	 * getView later reads it.
	 */
	private void setAudioViewHolder(View view, ViewType type) {
		AudioViewHolder holder = new AudioViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
		holder.audioSecond = (TextView) view.findViewById(R.id.comment_length);
		holder.playButton = (Button) view.findViewById(R.id.btn_play);
		holder.pauseButton = (Button) view.findViewById(R.id.btn_pause);
		holder.continueButton = (Button) view.findViewById(R.id.btn_continue);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		holder.viewType = type;
		holder.root = view.findViewById(R.id.chatting_bubble);
		holder.postFailHint = (ImageView) view
				.findViewById(R.id.chatting_upload_alert);

		view.setTag(holder);
	}

	private void setTextViewHolder(View view, ViewType type) {
		TextViewHolder holder = new TextViewHolder();
		holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
		holder.chattingText = (TextView) view.findViewById(R.id.chatting_text);
		holder.chattingImage = (ImageView) view.findViewById(R.id.chatting_img);
		holder.chattingImageFrame = view
				.findViewById(R.id.chatting_img_frame);
		holder.root = view.findViewById(R.id.chatting_bubble);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		holder.viewType = type;
		holder.postFailHint = (ImageView) view
				.findViewById(R.id.chatting_upload_alert);
		view.setTag(holder);
	}

	/**
	 * No kind is stored here because TimeViewHolder always reports TIME_SEP.
	 */
	private void setTimeViewHolder(View view, ViewType type) {
		TimeViewHolder holder = new TimeViewHolder();
		holder.textView = (TextView) view.findViewById(R.id.chatting_timestamp);
		view.setTag(holder);
	}

	/**
	 * Stored as each row's tag; getViewType decides reuse in getView, and getRoot is where the
	 * long-press menu is attached.
	 */
	interface ViewHolder {
		ViewType getViewType();

		View getRoot();
	}

	class TextViewHolder implements ViewHolder {
		public ImageView avatar;
		public ImageView chattingImage;
		public TextView chattingText;
		public View chattingImageFrame;
		public View root;
		public ProgressBar progressBar;
		public ViewType viewType;
		public ImageView postFailHint;

		@Override
		public ViewType getViewType() {
			return viewType;
		}

		@Override
		public View getRoot() {
			return root;
		}
	}

	/**
	 * Reuses the play, pause and continue buttons, progress bar and playMeta inherited from
	 * AudioView, and adds row kind, root and avatar for the adapter.
	 */
	class AudioViewHolder extends AudioView implements ViewHolder {
		public ImageView avatar;
		public ViewType viewType;
		public View root;
		public ImageView postFailHint;

		@Override
		public ViewType getViewType() {
			return viewType;
		}

		@Override
		public View getRoot() {
			return root;
		}

		@Override
		protected void setAudioPlayStat(AudioView.Stat stat) {
			switch (stat) {
			case NULL:
				root.setOnClickListener(playMeta.getPlayClickListener());
				playButton.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				break;
			case LOADING:
				root.setOnClickListener(playMeta.getPlayClickListener());
				playButton.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
				break;
			case PLAYING:
				playButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				root.setOnClickListener(playMeta.getPauseClickListener());
				pauseButton.setVisibility(View.VISIBLE);

				break;
			case PAUSING:
				playButton.setVisibility(View.GONE);
				root.setOnClickListener(playMeta.getContinueClickListener());
				continueButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				pauseButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		@Override
		public void registePlayEvent(Context context, AudioPlayMap players,
				String play_src, String play_id, boolean isStatusUpdate) {
			super.registePlayEvent(context, players, play_src, play_id,
					isStatusUpdate);
		}
	}

	private class TimeViewHolder implements ViewHolder {
		public TextView textView;

		@Override
		public ViewType getViewType() {
			return ViewType.TIME_SEP;
		}

		@Override
		public View getRoot() {
			return null;
		}
	}

	/**
	 * Divider item placed in items, holding the post time of the message that follows it.
	 */
	private class TimeDiv {
		long time;

		public TimeDiv(long time) {
			this.time = time;
		}
	}

}
