/*
 * Operations on a badge counter: add to its count, reset it, or set it outright.
 */
package com.dormevio.zhiyue.android.view.controller;

public interface BadgeRefreshable {

	public abstract void incr(int cnt);

	public abstract void clear();

	public abstract void set(int cnt);

}
