/*
 * Composer in which text is optional, but empty text needs an image. Closing a screen that holds
 * text or an image first asks whether to save a draft. Two share toggles, found by vendor id 11
 * and 12, add or remove their ids in the inherited targets string, which updatePostDraft writes
 * into the draft. On a restored draft, each toggle whose vendor is missing from the draft's
 * targets is switched off.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class PostNewV3Activity extends PostNewActivityBase implements
		FrameActivity.FrameHeader2btn {

	private TextView textLenView;

	/**
	 * Wraps the shared controller, so the picked image still comes back through the base
	 * onActivityResult.
	 */
	private PictureDialogBuilder pictureDialogBuilder;

	private AlertDialog saveDraftDialog;

	// ================成员实现FrameHeader2btn=====================
	@Override
	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View view) {
		onPost();
	}

	@Override
	public void finish() {
		// Reached from the header's left button and from any other finish call. A successful post
		// closes through the base's super.finish and skips this prompt.
		String text = textInput.getText().toString();

		// Only when the text is blank and there is no image does the screen close at once.
		// Otherwise the dialog is rebuilt on each call and shown after the sliding menu is closed.
		if (!StringUtils.isNotBlank(text) && selectedImageInfo == null)
			super.finish();
		else {
			initSaveDraftDialog();

			if (menu.isMenuShowing())
				menu.toggle();

			saveDraftDialog.show();
		}
	}

	public void btnSelectPicture(View view) {
		pictureDialogBuilder.show();
	}

	@Override
	void setPictureMust(boolean pictureMust) {
	}

	@Override
	boolean isTextMust() {
		// Text is optional, so the base post accepts empty text as long as an image path is
		// selected.
		return false;
	}

	// ==============实现Frame==========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.post_new_v3);
		
		super.onCreate(savedInstanceState);
		pictureDialogBuilder = new PictureDialogBuilder(this,
				pictureDialogController);

		textLenView = (TextView) findViewById(R.id.count_num);

		// The first pass, with null, turns on every bound vendor and adds it to targets. The
		// second pass turns off each vendor missing from the draft's list. For example, with both
		// vendors bound and draft targets "12,", the first pass gives "11,12," and the second
		// removes 11, leaving "12,".
		initShareTargets(null);

		if (postDraft != null)
			initShareTargets(postDraft.getTargets());

		// The restored text was set in the base onCreate before this watcher was added, so the
		// counter is set once here.
		resetInputCharCount(textInput.getText().length());

		textInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				resetInputCharCount(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				resetInputCharCount(s.length());
			}
		});
	}

	/**
	 * The targets parameter is the draft's list and hides the field of the same name; setVender
	 * works on the field.
	 */
	private void initShareTargets(String targets) {
		Vendors vendors;
		vendors = zhiyueModel.getVendors();
		// Uses the cached vendors first and then a local query. If both give null, the toggles are
		// not set up and targets stays unchanged.
		if (vendors == null) {
			try {
				vendors = zhiyueModel
						.queryVendors(ContentProviderTemplateMethod.ExcuteType.LOCAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (vendors == null)
				return;
		}

		// ===================新浪
		Vender sinaVendor = vendors.getVendor("11");
		// 初始化的时候，若不是草稿，都调用一次
		// 若是草稿，仅当草稿的分享目标不含该平台时，才调用（取消选中）
		if (targets == null)
			setVender(sinaVendor, R.id.sns_sina, false);
		else {
			if (!targets.contains("11,"))
				setVender(sinaVendor, R.id.sns_sina, true);
		}

		// ===================腾讯
		Vender txVendor = vendors.getVendor("12");
		if (targets == null)
			setVender(txVendor, R.id.sns_tengxun, false);
		else {
			if (!targets.contains("12,"))
				setVender(txVendor, R.id.sns_tengxun, true);
		}
	}

	/**
	 * 初始化分享设置
	 */
	private void setVender(final Vender vendor, final int viewId,
			final boolean cancel) {

		// A bound vendor without cancel shows the active icon, adds id plus comma to targets if it
		// is absent, and is switched off by a click. Otherwise the plain icon is shown, the id is
		// removed, and a click tries to turn it on again. An unbound vendor stays off after the
		// click because isBinded is still false.
		final ImageView imageVew = (ImageView) findViewById(viewId);
		int imageResourceId = getImageResourceId(vendor, cancel);
		// A result of -1 means the id has no icon here, so the current image is left as it is.
		if (imageResourceId != -1) {
			imageVew.setImageResource(imageResourceId);
		}

		final String tobe = vendor.getId() + ",";
		if (vendor.isBinded() && !cancel) {
			imageVew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVender(vendor, viewId, true);
				}
			});

			if (!targets.contains(tobe)) {
				targets += tobe;
			}
		} else {
			imageVew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVender(vendor, viewId, false);
				}
			});
			targets = targets.replaceAll(tobe, "");
		}
	}

	/**
	 * Only ids "11" and "12" have icons. Each uses its active icon when bound and not cancelled,
	 * and its plain icon otherwise.
	 */
	private int getImageResourceId(Vender vender, boolean cancel) {
		String id = vender.getId();
		if (id.equals("11")) {
			return vender.isBinded() && !cancel ? R.drawable.sns_sina_active
					: R.drawable.sns_sina;
		} else if (id.equals("12")) {
			return vender.isBinded() && !cancel ? R.drawable.sns_tengxun_active
					: R.drawable.sns_tengxun;
		}
		return -1;
	}

	private void resetInputCharCount(int count) {
		textLenView.setText(count + "");
	}

	private void initSaveDraftDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// deliever(true) queues and flushes the draft. Both buttons close
								// through PostNewV3Activity.super.finish, because calling
								// this.finish would show the prompt again.
								deliever(true);
								PostNewV3Activity.super.finish();
								saveDraftDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {
								PostNewV3Activity.super.finish();
								saveDraftDialog.dismiss();
							}
						});

		saveDraftDialog = builder.create();
		saveDraftDialog.setCanceledOnTouchOutside(true);
	}
}
