/*
 * Wraps a chat screen's text-input bar. The constructor looks up the voice-switch button, text
 * field, send button and add-image button under the given root. show and hide switch the bar's
 * visibility together with the soft keyboard. registerTextInputEvent sends both the keyboard
 * send/done action and the send button through a blocking check and then tryPostText, which trims
 * trailing newlines, hands non-empty text to the supplied poster and clears the field.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class KeyBoardInputView {

	/** root view of key board input layout */
	final View root;

    final ImageView switch2Voice;
	final EditText editText;
	final Button postTextButton;
	final ImageButton addImageButton;

    /* input method manager */
	final InputMethodManager imm;

    public KeyBoardInputView(View keyboardRootView, InputMethodManager imm) {
        this.root = keyboardRootView;
        this.imm = imm;

        this.switch2Voice = (ImageView) root.findViewById(R.id.btn_switch_to_voice);
        this.editText = (EditText) root.findViewById(R.id.text);
        this.postTextButton = (Button) root.findViewById(R.id.post_comment);
        this.addImageButton = (ImageButton) root.findViewById(R.id.btn_add);
    }

    public void show() {
		root.setVisibility(View.VISIBLE);
        // Focus must move to the field first, since the soft keyboard is shown for the focused
        // view.
        this.editText.requestFocus();
        imm.showSoftInput(this.editText, InputMethodManager.SHOW_FORCED);
    }

    public void hide() {
        root.setVisibility(View.GONE);
        // The root's window token identifies the window whose keyboard is closed, so this works
        // whichever child held focus.
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
    }

    public boolean hiding() {
        return root.getVisibility() == View.GONE;
    }

    public void setSwitch2VoiceListener(View.OnClickListener listner) {
        switch2Voice.setOnClickListener(listner);
    }

	public void registerTextInputEvent(final Context context, final User user, final TextMessagePoster poster) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true when blocked consumes the action, so the input method does
				// nothing further with it.
				if (VenderLoader.checkBlocked(user, context))
					return true;
				
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEND) {
					// For empty content tryPostText returns false, so the action is not reported
					// as handled and the input method falls back to its default behaviour.
					return tryPostText(context, poster);
				}
				// Other actions, such as Next or Go, are left to the input method.
				return false;
			}
		});

		postTextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button path does the same blocked check as the editor action.
				if (VenderLoader.checkBlocked(user, context))
					return;
				tryPostText(context, poster);
			}
		});
	}

	/**
	 * Removes only trailing '\n' characters; spaces and '\r' stay. For "ab\n\n", end walks from 3
	 * down to 1 and the result is "ab". A one-character string is returned unchanged, because the
	 * length must exceed 1.
	 */
	static private String trimTail(String str) {
		String result = str;
		if (result.length() > 0) {
			if (result.length() > 1 && result.endsWith("\n")) {
				int end = result.length() - 1;
				char last = result.charAt(end);
				// The end > 0 bound always keeps the first character, even when it is a newline.
				while (end > 0 && result.charAt(end) == '\n')
					end--;
				result = result.substring(0, end + 1);
                }
            }		
		return result;
	}

	private boolean tryPostText(Context context, TextMessagePoster msgPoster) {
		boolean posted = false;
		String msgContent = trimTail(editText.getText().toString());

		if (msgContent.length() > 0) {
			// With a null poster the field is still cleared and true is still returned.
			if (msgPoster != null)
				msgPoster.post(new String(msgContent));
			editText.setText("");
			posted = true;
		} else {
			Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
		}

		return posted;
	}

	public static interface TextMessagePoster {
		public void post(String content);
    }
}
