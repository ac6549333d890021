/*
 * Shows a posting view, and optionally sets its click listener, only when the model's vendors are
 * bound and the current user has admin authority; otherwise the view is hidden.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.view.View;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * 管理发文容器的可见性
 */
public class AdminAuthorCheck {

	public static void updateAdminPost(ZhiyueModel zhiyueModel, View view, View.OnClickListener listener) {
		if (isValid(zhiyueModel)) {

			// A null listener leaves whatever listener the view already has.
			if (listener != null) {
				view.setOnClickListener(listener);
			}

			view.setVisibility(View.VISIBLE);
		} else
			view.setVisibility(View.GONE);
	}

	public static boolean isValid(ZhiyueModel zhiyueModel) {

		// zhiyueModel must not be null; a null vendors object counts as not valid.
		if (zhiyueModel.getVendors() != null && zhiyueModel.getVendors().hasBinded())
			if (VenderLoader.hasAdminAuthority(zhiyueModel.getUser()))
				return true;

		return false;
	}
}
