/*
 * Decides whether the current local time of day lies inside a daily window. The string overload
 * parses "HH:mm" bounds and passes the numbers to the int overload, where a window whose start is
 * not before its end runs past midnight. Missing or unparsable bounds make the answer true.
 */
package com.sp.sdk.utils;

import android.text.TextUtils;
import android.text.format.Time;

public class TimeUtils {

	/**
	 * 当前时间是否在给定时间段中
	 * 格式：HH:mm，传入"22"或"8"时按22:00~8:00处理
	 */
	public  static boolean isCurrentInTimeScope(String loginBeginTime, String loginEndTime){
		// A null or empty bound means no limit, so the check passes.
		if(TextUtils.isEmpty(loginBeginTime)||TextUtils.isEmpty(loginEndTime)){
			return true;
		}
		// Either shorthand on its own replaces both bounds with 22:00 and 8:00.
		if(loginBeginTime.equals("22")||loginEndTime.equals("8")){
			loginBeginTime="22:00";
			loginEndTime="8:00";
		}
		try {
			String beginHourText=loginBeginTime.split(":")[0];
			String beginMinText =loginBeginTime.split(":")[1];
			String endHourText  =loginEndTime.split(":")[0];
			String endMinText   =loginEndTime.split(":")[1];

			int beginHour,beginMin,endHour,endMin;
			// A leading zero is dropped by keeping only the second character: "08" gives 8 and
			// "00" gives 0.
			if(!beginHourText.substring(0,1).equals("0")) {
				beginHour = Integer.parseInt(beginHourText);
			}else{
				beginHour = Integer.parseInt(beginHourText.substring(1, 2));
			}
			if(!beginMinText.substring(0,1).equals("0")) {
				beginMin = Integer.parseInt(beginMinText);
			}else{
				beginMin = Integer.parseInt(beginMinText.substring(1, 2));
			}
			if(!endHourText.substring(0,1).equals("0")) {
				endHour = Integer.parseInt(endHourText);
			}else{
				endHour = Integer.parseInt(endHourText.substring(1, 2));
			}
			if(!endMinText.substring(0,1).equals("0")) {
				endMin = Integer.parseInt(endMinText);
			}else{
				endMin = Integer.parseInt(endMinText.substring(1, 2));
			}
			return isCurrentInTimeScope(beginHour,beginMin,endHour,endMin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
		boolean result = false;

		final long aDayInMillis = 1000 * 60 * 60 * 24;
		final long currentTimeMillis = System.currentTimeMillis();

		Time now = new Time();
		now.set(currentTimeMillis);

		Time startTime = new Time();
		startTime.set(currentTimeMillis);
		startTime.hour = beginHour;
		startTime.minute = beginMin;

		Time endTime = new Time();
		endTime.set(currentTimeMillis);
		endTime.hour = endHour;
		endTime.minute = endMin;

		// Equal bounds also land here. For 22:00 to 8:00, at 7:00 now lies between yesterday's
		// 22:00 and today's 8:00; at 23:00 that test fails, but now is past today's 22:00, so both
		// times give true.
		if (!startTime.before(endTime)) { // 跨天的特殊情况（比如22:00-8:00）
			startTime.set(startTime.toMillis(true) - aDayInMillis);
			result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
			Time startTimeInThisDay = new Time();
			startTimeInThisDay.set(startTime.toMillis(true) + aDayInMillis);
			if (!now.before(startTimeInThisDay)) {
				result = true;
			}
		} else { // 普通情况(10:00-20:00)
			result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
		}
		return result;

	}
}
