/*
 * Builds one row per vendor from a Vendors list, showing the cached list at once and then loading
 * a fresh one in the background. The loader callback and UnbindTask both replace the vendors field
 * and rebuild the rows. Binding goes to the vendor's page in the internal browser, and on return
 * the list is reloaded from the portal. On finish the binding target is compared with the one seen
 * at creation, and a change is flagged on the application.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Lists the SNS vendors with their binding state. An unbound vendor is bound on its own page
 * (opened in the internal browser); a bound one can be unbound. The screen ends with result 2
 * when some vendor is bound, 3 when none is.
 */
public class SettingSNSConnectionActivity extends ZhiyueActivity {

	static final int REQUEST_BIND = 1;

	static final int RESULT_BINDED = 2;
	static final int RESULT_NOT_BINDED = 3;

	ZhiyueModel zhiyueModel;
	LinearLayout vendorList;
	TextView hint;
	Vendors vendors;
	/**
	 * Snapshot of getTarget() at creation; finish() compares it with the current target to tell
	 * whether binding changed during this visit.
	 */
	String bindStateBefore;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, SettingSNSConnectionActivity.class));
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SettingSNSConnectionActivity.class),
				requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();

		setContentView(R.layout.setting_sns_connection);

		hint = (TextView) findViewById(R.id.hint);
		hint.setText("正在读取绑定信息…");

		vendorList = (LinearLayout) findViewById(R.id.vendor_list);

		vendors = zhiyueModel.getVendors();
		bindStateBefore = vendors != null ? vendors.getTarget() : null;
		showVendors();
		// With no cached list, local data may serve first; with one already shown, the load goes
		// straight to the portal to refresh it.
		loadVendors(vendors == null ? ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST
				: ContentProviderTemplateMethod.ExcuteType.REMOTE);
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	private void loadVendors(ContentProviderTemplateMethod.ExcuteType type) {
		new VenderLoader(zhiyueModel, type).setCallbak(new VenderLoader.Callbak() {
			@Override
			public void handle(Vendors loaded) {
				// On failure the previous list stays. showVendors still runs, so with nothing
				// cached the hint keeps its loading text visible.
				if (loaded != null) {
					vendors = loaded;
				} else {
					Toast.makeText(SettingSNSConnectionActivity.this, "获取绑定信息失败",
							Toast.LENGTH_SHORT).show();
				}
				showVendors();
			}
		}).execute();
	}

	private void showVendors() {
		// Called after every load, so the old rows must go before the new ones are added.
		vendorList.removeAllViews();
		if (vendors == null || vendors.isEmpty()) {
			hint.setVisibility(View.VISIBLE);
			return;
		}
		hint.setVisibility(View.GONE);
		for (final Vender vender : vendors) {
			View row = getLayoutInflater().inflate(R.layout.setting_sns_connection_item, vendorList,
					false);

			TextView name = (TextView) row.findViewById(R.id.vendor_name);
			String text = vender.getName();
			// A bound vendor with a bind name shows as name（bindName）; a blank bind name leaves
			// just the vendor name.
			if (vender.isBinded() && StringUtils.isNotBlank(vender.getBindName())) {
				text += "（" + vender.getBindName() + "）";
			}
			name.setText(text);

			Button action = (Button) row.findViewById(R.id.btn_bind);
			action.setText(vender.isBinded() ? "解除绑定" : "绑定");
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vender.isBinded()) {
						confirmUnbind(vender);
					} else {
						bind(vender);
					}
				}
			});
			vendorList.addView(row);
		}
	}

	private void bind(Vender vender) {
		// A vendor without a URL has no page to bind on, so only a toast is shown.
		if (StringUtils.isBlank(vender.getUrl())) {
			Toast.makeText(this, "暂时无法绑定" + vender.getName(), Toast.LENGTH_SHORT).show();
			return;
		}
		InternalBrowserFactory.startForResult(this, vender.getName(), vender.getUrl(), REQUEST_BIND);
	}

	private void confirmUnbind(final Vender vender) {
		new AlertDialog.Builder(this).setMessage("解除与" + vender.getName() + "的绑定？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UnbindTask(vender.getId()).execute();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_BIND) {
			// The binding happened (or not) on the vendor's page; the portal has the new state.
			loadVendors(ContentProviderTemplateMethod.ExcuteType.REMOTE);
		}
	}

	@Override
	public void finish() {
		String bindStateNow = vendors != null ? vendors.getTarget() : null;
		// A null state both before and after counts as unchanged; any other difference sets the
		// application-wide flag.
		if (!StringUtils.equals(bindStateBefore, bindStateNow)) {
			((ZhiyueApplication) getApplication()).setBindStatChanged(true);
		}
		setResult(vendors != null && vendors.hasBinded() ? RESULT_BINDED : RESULT_NOT_BINDED);
		super.finish();
	}

	/**
	 * Unbinds one vendor off the main thread, then fetches the new list from the portal.
	 */
	private class UnbindTask extends AsyncTask<Void, Void, Vendors> {
		final String vendorId;
		Exception error;

		UnbindTask(String vendorId) {
			this.vendorId = vendorId;
		}

		@Override
		protected Vendors doInBackground(Void... params) {
			try {
				if (zhiyueModel.unbind(vendorId, true)) {
					return zhiyueModel.queryVendors(ContentProviderTemplateMethod.ExcuteType.REMOTE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Vendors result) {
			super.onPostExecute(result);
			if (result != null) {
				vendors = result;
				showVendors();
			} else {
				Toast.makeText(SettingSNSConnectionActivity.this,
						error != null ? "网络不给力，解除绑定失败" : "解除绑定失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
