/*
 * Holds one button timer: start and end hour and minute as strings, a week string, action, open
 * and repeat flags, and a number. The four time getters pad a one-character value with a leading
 * zero and store the padded value back in the field, so the first read changes what later reads
 * and the object hold.
 */
package com.example.mytt.dao;

public class ButtonTimerInfoCache {

	private String strHour; // 开始的小时点
	private String strMinute; // 开始的分钟点
	private String strWeek; // 每个星期的情况
	private String strEndHour; // 结束的小时点
	private String strEndMinute; // 结束的分钟点
	private boolean blAction; // 控制情况
	private boolean isOpen; // true表示开定时，false表示关
	private boolean isRepeat;
	private int number; // 编号

	public String getStrEndHour() {
		// Only one zero is added: "7" becomes "07", "12" stays as it is, and an empty string
		// becomes "0".
		if (strEndHour.length() < 2) {
			strEndHour = "0" + strEndHour;
		}
		return strEndHour;
	}

	public void setStrEndHour(String strEndHour) {
		this.strEndHour = strEndHour;
	}

	public String getStrEndMinute() {
		if (strEndMinute.length() < 2) {
			strEndMinute = "0" + strEndMinute;
		}
		return strEndMinute;
	}

	public void setStrEndMinute(String strEndMinute) {
		this.strEndMinute = strEndMinute;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isBlAction() {
		return blAction;
	}

	public void setBlAction(boolean blAction) {
		this.blAction = blAction;
	}

	public boolean getisRepeat() {
		return this.isRepeat;
	}

	public void setisRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public String getStrHour() {

		// Same padding as the end-time getters, so setStrHour("9") followed by getStrHour()
		// returns and keeps "09".
		if (strHour.length() < 2) {
			strHour = "0" + strHour;
		}

		return strHour;
	}

	public void setStrHour(String strHour) {
		this.strHour = strHour;
	}

	public String getStrMinute() {
		if (strMinute.length() < 2) {
			strMinute = "0" + strMinute;
		}
		return strMinute;
	}

	public void setStrMinute(String strMinute) {
		this.strMinute = strMinute;
	}

	public String getStrWeek() {
		return strWeek;
	}

	public void setStrWeek(String strWeek) {
		this.strWeek = strWeek;
	}

}
