/*
 * Press-to-talk recording for the chat footer. registRecordingEvent installs a touch listener on
 * the record button. Pressing down starts an AudioRecorder that writes a new file in the given
 * directory; lifting or cancelling stops it and passes the file path and duration to the poster.
 * The recorder and file name live inside the listener, so each registration keeps its own
 * recording state.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.io.File;

public class AudioRecorderView {
	final View root;
	final Button recordPressButton;
	final ImageView switch2KeyBoard;
	final ImageView recordingAnimatView;
	
	Animation animShow;

	public AudioRecorderView(View root, ImageView recordingAnimatView) {
		this.root = root;
		switch2KeyBoard = (ImageView) root.findViewById(R.id.btn_switch_to_keyboard);
		recordPressButton = (Button)root.findViewById(R.id.btn_record);
		this.recordingAnimatView = recordingAnimatView;
	}
	
	public void registRecordingEvent(final Context context, final User user, final File audioDir, final AudioMessagePoster poster) {
		// The fade-in animation is loaded once and reused for every press.
		if(animShow == null){
			animShow = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		}
		
		recordPressButton.setOnTouchListener(new View.OnTouchListener(){
			AudioRecorder audioRecorder;
			String recordingAudioFile;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// A blocked user gets no recording, and the null recorder turns the later
					// release into a no-op.
					if(!VenderLoader.checkBlocked(user, context)){
						onStartRecord();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					onStopRecord();
					break;
				}
				// Returning false leaves the event unconsumed, so the button still handles its own
				// pressed state.
				return false;
			}
			
			private void onStartRecord(){
				recordingAnimatView.setVisibility(View.VISIBLE);
				recordingAnimatView.startAnimation(animShow);
				
				// The file is named with the current time in milliseconds, so each press writes a
				// new file in audioDir.
				recordingAudioFile = audioDir + File.separator + System.currentTimeMillis();
				audioRecorder = new AudioRecorder(recordingAudioFile);
				audioRecorder.setListener(new AudioRecorder.Listener(){
					@Override
					public void onError(String errMsg) {
						notice(context, errMsg);
						recordingAnimatView.setVisibility(View.INVISIBLE);
					}
					@Override
					public void onDurationReached() {
						notice(context, "达到最大录音长度60s");
						onStopRecord();
					}
				});
				audioRecorder.startRecording();
			}
			
			private void onStopRecord(){
				// nothing is being recorded, e.g. the press was blocked or already stopped
				if(audioRecorder == null){
					return;
				}
				recordingAnimatView.setVisibility(View.INVISIBLE);
				// Duration is read before stopping and narrowed to int for the poster.
				long duration = audioRecorder.getDuration();
				audioRecorder.stopRecording();
				audioRecorder = null;
				if(poster != null){
					poster.post(recordingAudioFile, (int)duration);
				}
			}
		});
	}
	
	public void show(){
		this.root.setVisibility(View.VISIBLE);
	}
	public void hide(){
		this.root.setVisibility(View.GONE);
	}
	
	/**
	 * True only for GONE; an INVISIBLE root does not count as hiding.
	 */
	public boolean hiding(){
		return this.root.getVisibility() == View.GONE;
	}
	
	public void setSwitch2KeyBoardListener(View.OnClickListener listener){
		switch2KeyBoard.setOnClickListener(listener);
	}
	
	private void notice(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public interface AudioMessagePoster{
		void post(String audioFile, int len);
	}
}
