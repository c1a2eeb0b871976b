/*
 * Throttles clicks: onClick passes a click to onMultiClick only when at least 2000 ms have passed
 * since the last click it passed on.
 */
package com.evralix.util;

import android.view.View;

/**
 * 处理快速点击
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
	// 两次点击按钮之间的点击间隔不能少于2000毫秒
	private static final int MIN_CLICK_DELAY_TIME = 2000;
	/**
	 * This field is static, so the interval is shared by every instance, and a click on one button
	 * blocks clicks on all the others.
	 */
	private static long lastClickTime;

	public abstract void onMultiClick(View v);

	public void onClick(View v) {
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			// 超过点击间隔后再将lastClickTime重置为当前点击时间
			lastClickTime = curClickTime;
			onMultiClick(v);
		}
	}


}
