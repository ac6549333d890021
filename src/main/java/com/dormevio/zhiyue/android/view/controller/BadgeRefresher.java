/*
 * Applies count changes to a BadgeView, keeping the count only as the badge text and showing the
 * badge only while the count is positive.
 */
package com.dormevio.zhiyue.android.view.controller;

import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

public class BadgeRefresher implements BadgeRefreshable {

	BadgeView badge;

	public BadgeRefresher(BadgeView badge) {
		this.badge = badge;
	}

	@Override
	public void incr(int cnt) {
		if (badge != null) {
			CharSequence text = badge.getText();
			// The current count is read back from the text, so the increment is dropped when the
			// text is null or equals the max-number string; any other non-numeric text makes
			// parseInt throw.
			if (text != null
					&& !ViewUtils.maxNumberString().equals(text)) {
				int number = Integer.parseInt(text.toString());
				set(number + cnt);
			}
		}
	}

	@Override
	public void clear() {
		set(0);
	}

	@Override
	public void set(int cnt) {

		if (badge != null) {

			badge.setText(ViewUtils.badgeNumberBuilder(cnt));
			if (cnt > 0) {
				badge.show();
			} else {
				badge.hide();
			}
		}
	}

}
