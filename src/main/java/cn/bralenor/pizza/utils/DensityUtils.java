/*
 * Reads the screen size and converts between px and dp using the display metrics of the given
 * Context.
 */
package cn.bralenor.pizza.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
	
	private static DisplayMetrics getMetrics(Context context)
	{
		return context.getResources().getDisplayMetrics();
	}

	
	//获取屏幕宽
	public static int getScreenWidth(Context context)
	{
		return getMetrics(context).widthPixels;
	}
	
	//获取屏幕高
	public static int getScreenHeight(Context context)
	{
		return getMetrics(context).heightPixels;
	}
	
	//单位换算，px-->dp
	public static int px2Dp(Context context, float pxValue)
	{
		return (int)(pxValue/getMetrics(context).density + 0.5f);
	}
	
	//dp-->px
	public static int dp2Px(Context context, float dpValue)
	{
		// Adding 0.5 before the int cast rounds positive results to the nearest integer: 11 dp at
		// density 1.5 gives 16.5 + 0.5 = 17.0, so 17 px.
		return (int)(dpValue*getMetrics(context).density + 0.5f);
	}

}
