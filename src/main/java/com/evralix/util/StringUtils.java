/*
 * Formatting helpers: a distance unit chosen by GlobalConfig.isMetric, BigDecimal rounding to
 * float, seconds to mm:ss, and prefixing storage keys with a base URL from WebUrlConfig.
 */
package com.evralix.util;

import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.config.GlobalConfig;
import com.evralix.config.WebUrlConfig;

import java.math.BigDecimal;

/**
 * desc:字符串处理工具类
 */

public class StringUtils {
	public static String getUnit() {
		return GlobalConfig.isMetric ? "m" : "ft";
	}
	//此方法四舍五入保留一位小数

	public static float BigDecimal(double values) {
		// new BigDecimal(double) keeps the exact binary value, so 0.15, which is stored slightly
		// below 0.15, rounds to 0.1 rather than 0.2.
		BigDecimal b = new BigDecimal(values);
		return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static float BigDecimal(double values, int i) {
		BigDecimal b = new BigDecimal(values);
		return b.setScale(i, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	//此方法向下取整

	public static float roundDown(double values, int i) {
		BigDecimal b = new BigDecimal(values);
		return b.setScale(i, BigDecimal.ROUND_DOWN).floatValue();
	}


	/**
	 * 秒转分秒显示
	 */
	public static String time2MS(int time) {
		// Minutes are never carried into hours, so 125 gives "02:05" and 3725 gives "62:05".
		StringBuilder stringBuilder = new StringBuilder("");
		int mm = time / 60; // 分
		if (mm >= 10) {
			stringBuilder.append(mm);
		} else {
			stringBuilder.append("0").append(mm);
		}
		stringBuilder.append(":");
		int ss = time % 60; // 秒
		if (ss >= 10) {
			stringBuilder.append(ss);
		} else {
			stringBuilder.append("0").append(ss);
		}

		return stringBuilder.toString();
	}


	/**
	 * 追加七牛云服务器地址
	 *
	 * @param key
	 * @return
	 */
	public static String append2URl(String key) {
		// TextUtils.isEmpty covers both null and "", so neither one gets the base URL.
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		if (key.startsWith("http:") || key.startsWith("https:")) { // 以http开头的完整url,直接返回,不拼接
			return key;
		}
		return (GduConfig.isCN() ? WebUrlConfig.qiNiuBaseUrl : WebUrlConfig.qiNiuBaseUrl) + key;
	}

}
