/*
 * Converts rectangles between video-frame pixels and screen pixels for boxes drawn over the live
 * video. An FPVType code picks the video size (1 for 640x480, 2 for 1280x720, 3 for 1920x1080),
 * and GlobalVariable gives the screen size, with the smaller side taken as the height so the math
 * assumes landscape. getPointAtScreen scales uniformly by height and centres the width with
 * getCutW, while the videoPoint2ScreenArg methods and screenPoint2VideoArg stretch each axis by
 * its own factor. The returned four-value lists use different orders, so callers must read them by
 * position.
 */
package com.evralix.util;

import com.evralix.common.GlobalVariable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * desc：图传显示区域转换工具类
 */
public class RectUtil {
	protected static final String TAG = "RectUtil";

	/**
	 * 框框放大
	 *
	 * @param pointx    框的左上角x
	 * @param pointy    框的左上角y
	 * @param width     框的宽度
	 * @param Height    框的高度
	 * @return
	 */
	public static List<Integer> getPointAtScreen(int pointx, int pointy, int width, int Height) {
		// This method reads screenHeight, whereas the other conversions read screenRealHeight.
		int ScreenH = GlobalVariable.screenWidth > GlobalVariable.screenHeight ?
				GlobalVariable.screenHeight : GlobalVariable.screenWidth;
		int ScreenW = GlobalVariable.screenWidth < GlobalVariable.screenHeight ?
				GlobalVariable.screenHeight : GlobalVariable.screenWidth;
		int FPVW = 0;
		int FPVH = 0;

		// Only codes 1 to 3 set a video size, and any other code leaves both values at 0.
		switch (GlobalVariable.FPVType) {
			case 1:
				FPVH = 480;
				FPVW = 640;
				break;
			case 2:
				FPVH = 720;
				FPVW = 1280;
				break;
			case 3:
				FPVH = 1080;
				FPVW = 1920;
				break;
		}
		List<Integer> list = new ArrayList<Integer>();
		// A single height-fitted scale applies to both axes, and y is only scaled. Example with a
		// 2340x1080 screen and code 2: multiple is 1.5, the scaled width is 1920 and getCutW gives
		// (1920-2340)/2 = -210. A box at x=100 with width 200 then gives x1 = 150+210 = 360 and x2
		// = 660.
		double multiple = Double.valueOf(ScreenH) / Double.valueOf(FPVH);
		double pw = width * multiple;
		double pH = Height * multiple;
		//起点x
		int positionX1 = getInt(pointx * multiple -
				getCutW(ScreenW, ScreenH, FPVW, FPVH));
		//终点x
		int positionX2 = getInt(pointx * multiple -
				getCutW(ScreenW, ScreenH, FPVW, FPVH) + pw);
		//起点y
		int positionY1 = getInt(pointy * multiple);
		//终点y
		int positionY2 = getInt(pointy * multiple + pH);
		// The order is x1, x2, y1, y2, which is the order in which screenPoint2VideoArg takes its
		// arguments.
		list.add(positionX1);
		list.add(positionX2);
		list.add(positionY1);
		list.add(positionY2);
		return list;
	}

	/**
	 * 使用GlobalVariable类静态变量图传状态，具体查阅：<a>GlobalVariable</a>
	 * 把图传视频PointArg转换为屏幕PointArg
	 * 若要获取屏幕长宽，使用<a>getScreenHeight()</a>或者
	 * <a>getScreenWidth</a>
	 *
	 * @param leftX
	 * @param leftY
	 * @param width
	 * @param height
	 * @return
	 */
	public static List<Short> videoPoint2ScreenArg(
			int leftX, int leftY, int width, int height) {
		return videoPoint2ScreenArg(leftX, leftY, width, height, GlobalVariable.FPVType);
	}

	/**
	 * 以指定的图传状态把图传视频PointArg转换为屏幕PointArg
	 * 若要获取屏幕长宽，使用<a>getScreenHeight()</a>或者
	 * <a>getScreenWidth</a>
	 *
	 * @param leftX
	 * @param leftY
	 * @param width
	 * @param height
	 * @param fpyType
	 * @return
	 */
	public static List<Short> videoPoint2ScreenArg(
			int leftX, int leftY, int width, int height, int fpyType) {
		int ScreenH = GlobalVariable.screenWidth > GlobalVariable.screenRealHeight ?
				GlobalVariable.screenRealHeight : GlobalVariable.screenWidth;
		int ScreenW = GlobalVariable.screenWidth < GlobalVariable.screenRealHeight ?
				GlobalVariable.screenRealHeight : GlobalVariable.screenWidth;
		int FPVW = 0;
		int FPVH = 0;

		switch (fpyType) {
			case 1:
				FPVH = 480;
				FPVW = 640;
				break;
			case 2:
				FPVH = 720;
				FPVW = 1280;
				break;
			case 3:
				FPVH = 1080;
				FPVW = 1920;
				break;
		}

		// Each axis gets its own factor, so the box is stretched rather than cropped. With the
		// same screen and code 2, scaleW is 1.828125 and scaleH is 1.5, so leftX 100 and width 200
		// give x1 = 182 and x2 = (int) 548.4375 = 548.
		float scaleH = getVideoScaleH(ScreenH, FPVH);
		float scaleW = getVideoScaleW(ScreenW, FPVW);

		// The (int) cast truncates toward zero, and the short cast wraps any value above 32767.
		short pointX = (short) ((int) (leftX * scaleW));
		short pointY = (short) ((int) (leftY * scaleH));
		short pointX2 = (short) ((int) (leftX * scaleW + width * scaleW));
		short pointY2 = (short) ((int) (leftY * scaleH + height * scaleH));
		// The order is x1, y1, x2, y2, which are corners rather than a width and height.
		List<Short> data = new ArrayList<>();
		data.add(pointX);
		data.add(pointY);
		data.add(pointX2);
		data.add(pointY2);
		return data;
	}

	/**
	 * 从yuv数据信息获取到的视频宽高转换为屏幕坐标
	 *
	 * @param leftX
	 * @param leftY
	 * @param width
	 * @param height
	 * @param picH
	 * @param picW
	 * @param fpyType
	 * @return 转换后的屏幕坐标data.get(0):pointX,data.get(1):pointY,data.get(2):pointX2,data.get(3):pointY2
	 */
	public List<Short> videoPoint2ScreenArgWithHW(
			int leftX, int leftY, int width, int height, int picH, int picW, int fpyType) {
		// The caller's picture size replaces the screen size, so results are in decoded-picture
		// pixels. Unlike the static overloads, this method needs a RectUtil instance.
		int ScreenH = picH;
		int ScreenW = picW;
		int FPVW = 0;
		int FPVH = 0;

		switch (fpyType) {
			case 1:
				FPVH = 480;
				FPVW = 640;
				break;
			case 2:
				FPVH = 720;
				FPVW = 1280;
				break;
			case 3:
				FPVH = 1080;
				FPVW = 1920;
				break;
		}

		float scaleH = getVideoScaleH(ScreenH, FPVH);
		float scaleW = getVideoScaleW(ScreenW, FPVW);

		short pointX = (short) ((int) (leftX * scaleW));
		short pointY = (short) ((int) (leftY * scaleH));
		short pointX2 = (short) ((int) (leftX * scaleW + width * scaleW));
		short pointY2 = (short) ((int) (leftY * scaleH + height * scaleH));
		List<Short> data = new ArrayList<>();
		data.add(pointX);
		data.add(pointY);
		data.add(pointX2);
		data.add(pointY2);
		return data;
	}

	/**
	 * 把屏幕PointArg转换为图传视频PointArg
	 *
	 * 注意，传入参数为屏幕点
	 */
	public static List<Short> screenPoint2VideoArg(int positionX1, int positionX2, int positionY1, int positionY2) {
		int ScreenH = getScreenHeight();
		int ScreenW = getScreenWidth();
		int FPVW = 0;
		int FPVH = 0;
		switch (GlobalVariable.FPVType) {
			case 1:
				FPVH = 480;
				FPVW = 640;
				break;
			case 2:
				FPVH = 720;
				FPVW = 1280;
				break;
			case 3:
				FPVH = 1080;
				FPVW = 1920;
				break;
		}

		float scaleH = getVideoScaleH(ScreenH, FPVH);
		float scaleW = getVideoScaleW(ScreenW, FPVW);

		// Corners may arrive in either order, because the smaller coordinate becomes the origin
		// and the absolute difference becomes the size.
		int scX = positionX1 > positionX2 ? positionX2 : positionX1;
		int scY = positionY1 > positionY2 ? positionY2 : positionY1;
		int scW = Math.abs(positionX2 - positionX1);
		int scH = Math.abs(positionY1 - positionY2);
		List<Short> data = new ArrayList<>();
		// Dividing by the factors that videoPoint2ScreenArg multiplies by undoes that mapping up
		// to truncation. The list holds x, y, width and height in video pixels.
		data.add((short) ((int) (scX / scaleW)));
		data.add((short) ((int) (scY / scaleH)));
		data.add((short) ((int) (scW / scaleW)));
		data.add((short) ((int) (scH / scaleH)));
		return data;
	}

	/**
	 * 获取屏幕真实高
	 *
	 * @return
	 */
	public static int getScreenHeight() {
		return GlobalVariable.screenWidth > GlobalVariable.screenRealHeight ?
				GlobalVariable.screenRealHeight : GlobalVariable.screenWidth;
	}

	/**
	 * 获取屏幕真实宽
	 *
	 * @return
	 */
	public static int getScreenWidth() {
		return GlobalVariable.screenWidth < GlobalVariable.screenRealHeight ?
				GlobalVariable.screenRealHeight : GlobalVariable.screenWidth;
	}

	/**
	 * 获取视频拉伸比例
	 *
	 * @param screenH
	 * @param screenW
	 * @param videoH
	 * @param videoW
	 * @return
	 */
	public float getVideoScale(int screenH, int screenW, int videoH, int videoW) {
		// Returns the larger ratio, which fills both axes: a 2340x1080 screen over 1280x720 gives
		// max(1.5, 1.828125).
		float scaleH = screenH * 1.0f / videoH;
		float scaleW = screenW * 1.0f / videoW;
		return scaleH > scaleW ? scaleH : scaleW;
	}

	/**
	 * 得到视频高度拉伸比例
	 *
	 * @param screenH
	 * @param videoH
	 * @return
	 */
	public static float getVideoScaleH(int screenH, int videoH) {
		// The division is in float, so a videoH of 0 yields Infinity or NaN instead of throwing.
		return screenH * 1.0f / videoH;
	}

	/**
	 * 得到视频宽度拉伸比例
	 *
	 * @param screenW
	 * @param videoW
	 * @return
	 */
	public static float getVideoScaleW(int screenW, int videoW) {
		return screenW * 1.0f / videoW;
	}

	/**
	 * 根据分辨率设置对应的WH
	 *
	 * @return
	 */
	private static List<Integer> getFPVWH() {
		int FPVW;
		int FPVH;
		switch (GlobalVariable.FPVType) {
			case 1:
				FPVW = 640;
				FPVH = 480;
				break;
			case 2:
				FPVW = 1280;
				FPVH = 720;
				break;
			case 3:
				FPVW = 1920;
				FPVH = 1080;
				break;
			// Unlike the conversion methods, this falls back to 1280x720 for an unknown code.
			default:
				FPVW = 1280;
				FPVH = 720;
				break;
		}
		List<Integer> list = new ArrayList<Integer>();
		list.add(FPVW);
		list.add(FPVH);
		return list;
	}

	/**
	 * 拉伸计算，屏高拉伸到图传高度比例，保证屏高不变，
	 * 返回拉伸后的图传显示宽度剪掉的宽度一般一侧的宽度，两侧都要一样
	 *
	 * @param ScreenW
	 * @param ScreenH
	 * @param FPVW
	 * @param FPVH
	 * @return
	 */
	private static double getCutW(int ScreenW, int ScreenH, int FPVW, int FPVH) {
		// A positive result is the amount cut off each side when the scaled video is wider than
		// the screen. A negative result shifts content right when the scaled video is narrower.
		double multiple = Double.valueOf(ScreenH) / Double.valueOf(FPVH);
		double temp = FPVW * multiple - ScreenW;
		double Wcut = temp / 2;//1/2移动
		return Wcut;
	}

	/**
	 * double四舍五入转int
	 *
	 * @param a
	 * @return
	 */
	private static int getInt(Double a) {
		// DecimalFormat rounds half-even by default, so 2.5 becomes 2 and 3.5 becomes 4. US
		// symbols keep plain digits and a plain minus sign, so Integer.parseInt can read the text
		// back under any device locale.
		return Integer.parseInt(new DecimalFormat("0", new DecimalFormatSymbols(Locale.US)).format(a));
	}

}
