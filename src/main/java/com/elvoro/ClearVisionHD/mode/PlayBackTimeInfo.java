package com.elvoro.ClearVisionHD.mode;

import java.util.Calendar;

/**
 * The Class PlayBackTimeInfo.
 */
public class PlayBackTimeInfo {

	/** The start year. */
	private int mStartYear = 0;

	/** The start month. */
	private int mStartMonth = 0;

	/** The start day. */
	private int mStartDay = 0;

	/** The start hour. */
	private int mStartHour = 0;

	/** The start minute. */
	private int mStartMinute = 0;

	/** The end year. */
	private int mEndYear = 0;

	/** The end month. */
	private int mEndMonth = 0;

	/** The end day. */
	private int mEndDay = 0;

	/** The end hour. */
	private int mEndHour = 0;

	/** The end minute. */
	private int mEndMinute = 0;

	/**
	 * Sets the start year.
	 * 
	 * @param startYear
	 *            the new start year
	 */
	public void setStartYear(int startYear) {
		mStartYear = startYear;
	}

	/**
	 * Sets the start month.
	 * 
	 * @param startMonth
	 *            the new start month
	 */
	public void setStartMonth(int startMonth) {
		mStartMonth = startMonth;
	}

	/**
	 * Sets the start day.
	 * 
	 * @param startDay
	 *            the new start day
	 */
	public void setStartDay(int startDay) {
		mStartDay = startDay;
	}

	/**
	 * Sets the start hour.
	 * 
	 * @param startHour
	 *            the new start hour
	 */
	public void setStartHour(int startHour) {
		mStartHour = startHour;
	}

	/**
	 * Sets the start minute.
	 * 
	 * @param startMinute
	 *            the new start minute
	 */
	public void setStartMinute(int startMinute) {
		mStartMinute = startMinute;
	}

	/**
	 * Gets the start year.
	 * 
	 * @return the start year
	 */
	public int getStartYear() {
		return mStartYear;
	}

	/**
	 * Gets the start month.
	 * 
	 * @return the start month
	 */
	public int getStartMonth() {
		return mStartMonth;
	}

	/**
	 * Gets the start day.
	 * 
	 * @return the start day
	 */
	public int getStartDay() {
		return mStartDay;
	}

	/**
	 * Gets the start hour.
	 * 
	 * @return the start hour
	 */
	public int getStartHour() {
		return mStartHour;
	}

	/**
	 * Gets the start minute.
	 * 
	 * @return the start minute
	 */
	public int getStartMinute() {
		return mStartMinute;
	}

	/**
	 * Sets the end year.
	 * 
	 * @param endYear
	 *            the new end year
	 */
	public void setEndYear(int endYear) {
		mEndYear = endYear;
	}

	/**
	 * Sets the end month.
	 * 
	 * @param endMonth
	 *            the new end month
	 */
	public void setEndMonth(int endMonth) {
		mEndMonth = endMonth;
	}

	/**
	 * Sets the end day.
	 * 
	 * @param endDay
	 *            the new end day
	 */
	public void setEndDay(int endDay) {
		mEndDay = endDay;
	}

	/**
	 * Sets the end hour.
	 * 
	 * @param endHour
	 *            the new end hour
	 */
	public void setEndHour(int endHour) {
		mEndHour = endHour;
	}

	/**
	 * Sets the end minute.
	 * 
	 * @param endMinute
	 *            the new end minute
	 */
	public void setEndMinute(int endMinute) {
		mEndMinute = endMinute;
	}

	/**
	 * Gets the end year.
	 * 
	 * @return the end year
	 */
	public int getEndYear() {
		return mEndYear;
	}

	/**
	 * Gets the end month.
	 * 
	 * @return the end month
	 */
	public int getEndMonth() {
		return mEndMonth;
	}

	/**
	 * Gets the end day.
	 * 
	 * @return the end day
	 */
	public int getEndDay() {
		return mEndDay;
	}

	/**
	 * Gets the end hour.
	 * 
	 * @return the end hour
	 */
	public int getEndHour() {
		return mEndHour;
	}

	/**
	 * Gets the end minute.
	 * 
	 * @return the end minute
	 */
	public int getEndMinute() {
		return mEndMinute;
	}

	/**
	 * Gets the start calendar.
	 * 
	 * @return the start calendar
	 */
	public Calendar getStartCalendar() {
		// Calendar.set takes a 0-based month, so mStartMonth must already be 0-based (0 for
		// January); a 1-based value lands one month late.
		Calendar startCalendar = Calendar.getInstance();
		// Seconds are forced to 0, but milliseconds keep the current time from getInstance(), so
		// two calendars built from equal fields can differ by under a second.
		startCalendar.set(mStartYear, mStartMonth, mStartDay, mStartHour,
				mStartMinute, 0);
		return startCalendar;
	}

	/**
	 * Gets the end calendar.
	 * 
	 * @return the end calendar
	 */
	public Calendar getEndCalendar() {
		// Same rules as getStartCalendar: mEndMonth is 0-based and out-of-range fields roll over
		// under the default lenient Calendar, e.g. day 32 of month 0 becomes February 1.
		Calendar endCalendar = Calendar.getInstance();
		// Seconds are zeroed; milliseconds are left from the current time.
		endCalendar.set(mEndYear, mEndMonth, mEndDay, mEndHour, mEndMinute,
				0);
		return endCalendar;
	}
}
