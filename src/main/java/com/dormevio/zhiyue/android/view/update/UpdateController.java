/*
 * Checks for a newer app version and shows the dialogs around that check. A manual check runs
 * behind a non-cancelable progress dialog and reports every outcome (new version, none, error) in
 * a dialog. An automatic check runs only while the GlobalSettings need-check flag is set. It
 * clears the flag after a successful answer and sets it again on error, so a later automatic call
 * retries. A found version leads to a notice dialog whose update button hands the APK URL and
 * description to AppUpdater with downloadPath.
 */
package com.dormevio.zhiyue.android.view.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.update.AppUpdater;
import com.dormevio.zhiyue.android.update.VersionChecker;
import com.dormevio.zhiyue.android.utils.GlobalSettings;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class UpdateController {

	final ZhiyueModel zhiyueModel;
	final Context context;
	/**
	 * Holds the most recently shown notice dialog; each new version notice replaces it.
	 */
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	static final String TAG = "UpdateController";
	/**
	 * Passed to AppUpdater.update when the user accepts an update.
	 */
	final String downloadPath;

	public UpdateController(ZhiyueModel zhiyueModel, Context context,
			String downloadPath) {
		this.zhiyueModel = zhiyueModel;
		this.context = context;
		this.downloadPath = downloadPath;
	}

	/**
	 * 检查更新
	 * 
	 * @param isManuallyCheck
	 *            是否是手动检查更新，如果是，用户每次点击“检查更新”选项都会进行检查哟~ 如果isManuallyCheck
	 *            == false，则只有设置中标记需要检查更新时才进行检查。
	 */
	public void execute(boolean isManuallyCheck) {
		if (isManuallyCheck) {
			// Final so the callbacks can reach it; each callback dismisses it before showing its
			// result dialog.
			final ProgressDialog pb = initProgressDialog();
			pb.show();
			VersionChecker vc = new VersionChecker(zhiyueModel, context);
			vc.setCallback(new VersionChecker.Callback() {
				@Override
				public void newVersion(String url, String version, String desc) {
					Log.d(TAG, "get new version, url = " + url + ", desc = "
							+ desc);
					pb.dismiss();
					showNoticeDialog(url, version, desc);
				}

				@Override
				public void noNewVersion() {
					pb.dismiss();
					createNoUpdateDialog().show();
				}

				@Override
				public void onError(Exception e) {
					pb.dismiss();
					createHasErrorDialog().show();
				}
			}).check();
		} else {
			// The automatic path shows nothing unless a new version is found, and skips the
			// network check entirely while the flag is cleared.
			if (GlobalSettings.getInstance(context).isNeedCheckUpdate()) {

				VersionChecker vc = new VersionChecker(zhiyueModel, context);
				vc.setCallback(new VersionChecker.Callback() {
					@Override
					public void newVersion(String url, String version,
							String desc) {
						Log.d(TAG, "get new version " + version + ", url = "
								+ url + ", desc = " + desc);
						// The flag is cleared before the notice appears, so choosing "later" still
						// stops further automatic prompts until the flag is set again.
						GlobalSettings.getInstance(context).setNeedCheckUpdate(
								false);
						showNoticeDialog(url, version, desc);
					}

					@Override
					public void noNewVersion() {
						Log.d(TAG, "no new version");
						GlobalSettings.getInstance(context).setNeedCheckUpdate(
								false);
					}

					@Override
					public void onError(Exception e) {
						Log.d(TAG, "on error");
						// Setting the flag back to true makes the next automatic execute() repeat
						// the check after a failure.
						GlobalSettings.getInstance(context).setNeedCheckUpdate(
								true);
					}
				}).check();
			}
		}
	}

	private ProgressDialog initProgressDialog() {
		ProgressDialog pb = new ProgressDialog(context);
		pb.setMessage(context.getText(R.string.checking_update));
		// Not cancelable, so only the version check callbacks can close it.
		pb.setCancelable(false);
		pb.setInverseBackgroundForced(false);
		return pb;
	}

	private AlertDialog createNoUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.has_no_new_version)
				.setMessage(R.string.has_no_new_version_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	private AlertDialog createHasErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.has_error).setMessage(R.string.has_error_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	private void showNoticeDialog(final String apkUrl,
			final String newVersion, final String newVersionDesc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The version string goes into the title and the description becomes the message body.
		builder.setTitle("检测到新版本 （版本号 " + newVersion + "）")
				.setMessage(newVersionDesc)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The choice is recorded as an event before the dialog closes and
								// the download starts.
								ZhiyueEventTrace.updateApp(context,
										"try update");
								dialog.dismiss();
								startDownload(apkUrl, newVersionDesc);
							}
						})
				.setNegativeButton("以后再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ZhiyueEventTrace.updateApp(context, "later");
								dialog.dismiss();
							}
						});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void startDownload(final String newVersionUrl,
			final String newVersionDesc) {
		// The toast only informs the user; the download itself is delegated to AppUpdater with the
		// configured downloadPath.
		Toast.makeText(context, "正在后台自动更新...", Toast.LENGTH_SHORT).show();
		AppUpdater appUpdater = new AppUpdater(newVersionUrl, newVersionDesc,
				zhiyueModel, context);
		appUpdater.update(downloadPath);
	}
}
