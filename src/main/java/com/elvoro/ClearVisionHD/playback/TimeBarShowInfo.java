/*
 * Converts between pixels on the time bar and times for one playback window, and holds that
 * window's current scroll time and file-search result. The pixel scale is static and shared by
 * every instance: setTimeBarUnitWidth derives pixels per minute and per second from the bar width
 * and the number of hours one screen shows. The default search range is also static, a two-element
 * array filled by setDefaultSearchCalendar and adjusted by the two upDate methods, which keep it
 * between one minute and three days long. Instance methods use the FileSearch range when it has
 * both a start and a stop, and fall back to the default range otherwise. The drawn content is one
 * screen wider than the range, half a screen on each side.
 */
package com.elvoro.ClearVisionHD.playback;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 *  @Description
	* 	时间滚动条显示的一些辅助变量类和函数
	* 	比如宽度的单位转换, 以及相应的文件采集
 */
public class TimeBarShowInfo
{

	private static final String TAG = "TimeBarShowInfo";
	public static final int PLAYBACK_START_STOP_DAY_SPACE = 3;// 我们回放的时间选择范围，也就是三天
	/**
	 * 259200000 ms is exactly 3 × 24 × 60 × 60 × 1000, three days.
	 */
	public static final long START_STOP_TIME_SPACE = 259200000;// 回放开始与结束时间的最大间隔，三天
	public static final long ONE_MINUTE_TIME = 60000;
	// 一个屏幕单位显示多少个单元
	public static int mOneScreenShowCount = 6;
	/**
	 * Per-window scroll time; getScrollCalendar hands out this same object, so writes by callers
	 * change it too.
	 */
	private Calendar mScrollCalendar = Calendar.getInstance();
	/**
	 * Both widths stay 0 until setTimeBarUnitWidth is called, and every pixel/time conversion
	 * below reads them.
	 */
	private static float mOneMinuteWidth;
	private static float mOneSecondWidth;
	private final FileSearch mFileSearch = new FileSearch();
	/**
	 * Both entries are null until setDefaultSearchCalendar runs, and every default getter and both
	 * upDate methods dereference them.
	 */
	private static Calendar[] mDefaultCalendarArray = new GregorianCalendar[2];// 默认的搜索开始时间(0号)和结束时间(1号)

	public void updateDefaultScrollCalendar()
	{
		mScrollCalendar.setTimeInMillis(getDefaultCalendarArray()[0]
				.getTimeInMillis() );
	}


	/**
	 *  @Description
			* 	不做任何操作, 默认时间由 setDefaultSearchCalendar() 设置
	 */
	public static void initDefaultCalendarArray()
	{
	}


	/**
	 *  @Description
			* 	默认的搜索开始和结束时间
	 */
	private static Calendar[] getDefaultCalendarArray()
	{
		return mDefaultCalendarArray;
	}


	/**
	 *  @Description
			* 	根据传过来的距离，来换算一个单位的距离应该多长	一屏显示 oneScreenShowCount 个小时
	 */
	public static void setTimeBarUnitWidth(float width, int oneScreenShowCount)
	{
		mOneScreenShowCount = oneScreenShowCount;
		// Example: a width of 720 px with 6 hours per screen gives 720 / 6 / 60 = 2 px per minute,
		// and 2 / 60 ≈ 0.033 px per second.
		mOneMinuteWidth = (float)( (width * 1.0) / mOneScreenShowCount / 60.0);
		mOneSecondWidth = (float)( (mOneMinuteWidth * 1.0) / 60.0);
	}


	public static float getOneMinuteWidth()
	{
		return mOneMinuteWidth;
	}


	/**
	 *  @Description
			* 	获取 TimeBar 的总长度(像素),这里根据查询的视频开始结束来设定
	 */
	public float getTimeBarContentWidth()
	{
		float contentWidth = 0;
		if ( (mFileSearch.getStartCalendar() != null)
				&& (mFileSearch.getStopCalendar() != null) )
		{
			float searchMinute = 0;
			float searchSpace = mFileSearch.getStopCalendar().getTimeInMillis()
					- mFileSearch.getStartCalendar().getTimeInMillis();
			// A stop that is not after the start gives zero search minutes, leaving only the
			// one-screen padding.
			if (searchSpace > 0)
			{
				searchMinute = (float)( (searchSpace * 1.0) / 1000.0 / 60.0);
			}
			// The extra count × 60 minutes add one screen. Example: a three-day search is 4320
			// minutes; with 6 hours per screen and 2 px per minute the content is (360 + 4320) × 2
			// = 9360 px.
			contentWidth = ( ( (mOneScreenShowCount * 60) + searchMinute)
					* mOneMinuteWidth);
		}
		else
		{
			contentWidth = getDefaultTimeBarContentWidth();
		}
		return contentWidth;
	}


	public static float getDefaultTimeBarContentWidth()
	{
		float contentWidth = 0;
		float searchMinute = 0;
		float searchSpace = getDefaultCalendarArray()[1].getTimeInMillis()
				- getDefaultCalendarArray()[0].getTimeInMillis();
		if (searchSpace > 0)
		{
			searchMinute = (float)( (searchSpace * 1.0) / 1000.0 / 60.0);// 几分钟
		}
		contentWidth = ( ( (mOneScreenShowCount * 60) + searchMinute)
				* mOneMinuteWidth);
		return contentWidth;
	}


	/**
	 *  @Description
			* 	开始绘制时间滚动条的默认开始时间, 为默认开始时间往前半屏
	 */
	public static long getDefualtDrawStartTime()
	{
		// Half a screen in ms: with 6 hours per screen, 6 × 60 × 60 × 1000 / 2 = 10,800,000 ms, so
		// drawing starts three hours before the default start.
		return (getDefaultCalendarArray()[0].getTimeInMillis()
				- ( (mOneScreenShowCount * 60) * 60 * 1000) / 2);
	}


	/**
	 *  @Description
			* 	绘制时间滚动条时的中间位置时间
	 */
	public static Calendar getDefaultDrawMiddleTime()
	{
		// Returns the shared default start Calendar itself, not a copy, so changing it moves the
		// default range.
		return getDefaultCalendarArray()[0];
	}


	public Calendar getDrawMiddleTime()
	{
		Calendar middleDrawTime;
		if ( (mFileSearch.getStartCalendar() != null)
				&& (mFileSearch.getStopCalendar() != null) )
		{
			middleDrawTime = mFileSearch.getStartCalendar();
		}
		else
		{
			middleDrawTime = getDefaultCalendarArray()[0];
		}
		return middleDrawTime;
	}


	/**
	 *  @Description
			* 	时间滚动条的开始绘制时间
	 */
	public long getDrawStartTime()
	{
		long startDrawTime;
		if ( (mFileSearch.getStartCalendar() != null)
				&& (mFileSearch.getStopCalendar() != null) )
		{
			// Same half-screen offset as getDefualtDrawStartTime, but measured from the searched
			// start.
			startDrawTime = mFileSearch.getStartCalendar().getTimeInMillis()
					- ( (mOneScreenShowCount * 60) * 60 * 1000 / 2);
		}
		else
		{
			long halfScreenTime = mOneScreenShowCount * 60 * 60 * 1000 / 2;
			long defaultStartTime = getDefaultCalendarArray()[0].getTimeInMillis();
			startDrawTime = defaultStartTime - halfScreenTime;
		}
		return startDrawTime;
	}


	public Calendar getSearchFileStartTime()
	{
		if (mFileSearch.getStartCalendar() != null
				&& mFileSearch.getStopCalendar() != null)
		{
			return mFileSearch.getStartCalendar();
		}
		else
		{
			return getDefaultCalendarArray()[0];
		}
	}


	public Calendar getSearchFileStopTime()
	{
		if (mFileSearch.getStartCalendar() != null
				&& mFileSearch.getStopCalendar() != null)
		{
			return mFileSearch.getStopCalendar();
		}
		else
		{
			return getDefaultCalendarArray()[1];
		}
	}


	/**
	 *  @Description
			* 	根据像素距离从默认开始时间算起 的 Long时间
	 */
	public static long getDefaultLongTimeByPostion(int position)
	{
		// Position divided by pixels per minute, as minutes in ms, after the default start: 120 px
		// at 2 px per minute gives one hour. The product position × 60 × 1000 is int arithmetic
		// and stays exact only up to position 35791.
		return getDefaultCalendarArray()[0].getTimeInMillis()
				+ (long)( (position * 60 * 1000) / mOneMinuteWidth);
	}


	/**
	 *  @Description
			* 	时间滚动条当前滑动到了哪一个文件,没有则为null
	 */
	public FileInfo getInPositionFileInfo()
	{
		FileInfo fileInfo = null;
		if (mFileSearch.getFileCount() > 0)
		{
			long time = mScrollCalendar.getTimeInMillis();
			List<FileInfo> list = mFileSearch.getFileList();
			boolean isInFile = false;
			// Scans in list order and returns the first file whose range holds the scroll time, so
			// with overlapping files the earlier one in the list wins; a time in a gap gives null.
			for (int i = 0; i < list.size(); i++)
			{
				isInFile = isTimeInFile(time, list.get(i));
				if (isInFile)
				{
					return list.get(i);
				}
			}
		}
		return fileInfo;
	}


	private boolean isTimeInFile(long time, FileInfo info)
	{
		// Start is inclusive and stop exclusive, so a time equal to one file's stop matches only a
		// file that starts there.
		return ( ( (time >= info.getStartTimeInMillis()) && (time < info
				.getStopTimeInMillis()) ) ? true : false);
	}


	/**
	 *  @Description
			* 	根据当前滑动时间计算滑动距离
	 */
	public float getScrollPosition()
	{
		long scrollTime = mScrollCalendar.getTimeInMillis();
		long searchStartTime = getSearchFileStartTime().getTimeInMillis();
		// Scroll position 0 is the search start. Example: a scroll time three hours after it, at
		// 1/30 px per second, gives 10800 / 30 = 360 px, plus 0.01.
		float result = (float)( ( (scrollTime - searchStartTime) * mOneSecondWidth / 1000.0F) + 0.01);
		return result;
	}


	/**
	 *  @Description
			* 	根据滑动停止会有一个确切的位置，这里是计算停止时的时间
	 */
	public void setScrollCalendarByScrollPostion(int scrollPosition)
	{
		long time = (getSearchFileStartTime()
				.getTimeInMillis() + ( (long)( (float)scrollPosition
						/ mOneSecondWidth * 1000)));
		mScrollCalendar.setTimeInMillis(time);
	}


	/**
	 *  @Description
			* 	根据滑动的时间 更新 新的滑动时间
	 */
	public void setScrollCalendarByCallBack(Calendar calendar)
	{
		if (null != calendar)
		{
			// Only the millisecond value is copied, so the caller's object is not kept; a null
			// calendar leaves the scroll time unchanged.
			mScrollCalendar.setTimeInMillis(calendar.getTimeInMillis());
		}
	}


	public long getScrollTime()
	{
		return mScrollCalendar.getTimeInMillis();
	}


	public Calendar getScrollCalendar()
	{
		return mScrollCalendar;
	}


	/**
	 *  @Description
			* 	返回当前时间
	 */
	public Calendar getCurrentFileStopCalendar()
	{
		// Returns the current time on each call, independent of any file.
		Calendar calendar = Calendar.getInstance();
		return calendar;
	}


	/**
	 *  @Description
			* 	获取当前滑动到的时间 在窗口中的位置
	 */
	public float getDrawPosition(Calendar calendar)
	{
		long timeSpace = (calendar.getTimeInMillis()
				- getDrawStartTime());
		// Measured from the draw start, half a screen before the search start: with 6 hours per
		// screen and 2 px per minute, the search start itself lands at 180 × 2 = 360 px.
		float drawPosition = timeSpace * mOneMinuteWidth / 1000.0F / 60.0F;
		return drawPosition;
	}


	public int getSpaceByTime()
	{
		return -1;
	}


	/**
	 *  @Description
			* 	默认搜索时间: 结束时间为当前时间, 开始时间为三天前
	 */
	public static void setDefaultSearchCalendar()
	{
		// The stop becomes now, and the start is set three days earlier in calendar fields.
		getDefaultCalendarArray()[1] = Calendar.getInstance();
		int year = getDefaultCalendarArray()[1].get(Calendar.YEAR);
		int month = getDefaultCalendarArray()[1].get(Calendar.MONTH);
		int date = getDefaultCalendarArray()[1].get(Calendar.DATE);
		int hour = getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
		int minute = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, month);
		getDefaultCalendarArray()[0] = Calendar.getInstance();
		// The date may fall below 1; the default lenient Calendar rolls it into the previous
		// month, so March 2 gives February 27 (28 in a leap year). Seconds and milliseconds keep
		// the values from the moment this Calendar was created, since a five-field set leaves them
		// untouched.
		getDefaultCalendarArray()[0].set(year, month, date
				- PLAYBACK_START_STOP_DAY_SPACE, hour, minute);
	}


	/**
	 *  @Description
			* 	选择更新的开始时间
	 */
	public static void upDateDefaultSearchStartCalendar(int[] timeArray)
	{
		// 设定年月日时分
		getDefaultCalendarArray()[0].set(Calendar.YEAR, timeArray[0]);
		// timeArray holds year, month, date, hour and minute. The month goes straight into
		// Calendar.MONTH, so it must be zero-based, unlike the one-based month from
		// getDefualtSearchTime.
		getDefaultCalendarArray()[0].set(Calendar.MONTH, timeArray[1]);
		getDefaultCalendarArray()[0].set(Calendar.DATE, timeArray[2]);
		getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY, timeArray[3]);
		getDefaultCalendarArray()[0].set(Calendar.MINUTE, timeArray[4]);
		// Keeps the stop between one minute and three days after the new start by moving the stop.
		// Example: a start five days before the stop moves the stop to start + 3 days; a start
		// after the stop gives a negative span, which is below one minute, so the stop becomes
		// start + 1 minute.
		if ( (getDefaultCalendarArray()[1].getTimeInMillis()
				- getDefaultCalendarArray()[0].getTimeInMillis() ) > START_STOP_TIME_SPACE)
		{
			getDefaultCalendarArray()[1].setTimeInMillis(
					getDefaultCalendarArray()[0].getTimeInMillis()
							+ START_STOP_TIME_SPACE);
		}
		else if ( (getDefaultCalendarArray()[1].getTimeInMillis()
				- getDefaultCalendarArray()[0].getTimeInMillis() ) < ONE_MINUTE_TIME)
		{
			getDefaultCalendarArray()[1].setTimeInMillis(
					getDefaultCalendarArray()[0].getTimeInMillis()
							+ ONE_MINUTE_TIME);
		}
	}


	/**
	 *  @Description
			* 	设置回放结束时间
	 */
	public static void upDateDefaultSearchStopCalendar(int timeArray[])
	{
		getDefaultCalendarArray()[1].set(Calendar.YEAR, timeArray[0]);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, timeArray[1]);
		getDefaultCalendarArray()[1].set(Calendar.DATE, timeArray[2]);
		getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY, timeArray[3]);
		getDefaultCalendarArray()[1].set(Calendar.MINUTE, timeArray[4]);
		// 计算开始时间和结束时间的间隔
		if ( (getDefaultCalendarArray()[1].getTimeInMillis()
				- getDefaultCalendarArray()[0].getTimeInMillis()) > START_STOP_TIME_SPACE)
		{
			// Mirror of the start update: here the start is moved so the span stays between one
			// minute and three days.
			getDefaultCalendarArray()[0].setTimeInMillis(
					getDefaultCalendarArray()[1].getTimeInMillis()
							- START_STOP_TIME_SPACE);
		}
		else if ( (getDefaultCalendarArray()[1].getTimeInMillis()
				- getDefaultCalendarArray()[0].getTimeInMillis() ) < ONE_MINUTE_TIME)
		{
			getDefaultCalendarArray()[0].setTimeInMillis(
					getDefaultCalendarArray()[1].getTimeInMillis()
							- ONE_MINUTE_TIME);
		}
	}


	public static Calendar getDefaultStartSearchCalendar()
	{
		return getDefaultCalendarArray()[0];
	}


	/**
	 *  @Description
			* 	滚动到指定位置
	 */
	public static void calDefualtScrollCalendarByScrollPosition(
			Calendar scrollCalendar, float scrollPosition)
	{
		// 滚动的距离乘以放大的倍数,为最终时间间隔（毫秒）,加上默认的开始时间
		long time = ( (getDefaultCalendarArray()[0]
				.getTimeInMillis() + ( (long)(1000.0F * scrollPosition / mOneSecondWidth) )));
		// Example: 360 px at 1/30 px per second is 10,800,000 ms after the default start; the
		// result is written into the caller's Calendar.
		scrollCalendar.setTimeInMillis(time);
	}


	public static void initDefualtCalendar(Calendar startCalendar,
			Calendar stopCalendar)
	{
		// Copies only the millisecond values, so the caller's Calendars stay separate from the
		// shared defaults.
		startCalendar
				.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
		stopCalendar
				.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
	}


	public static int[][] getDefualtSearchTime()
	{
		int[][] timeArray = new int[2][5];
		int i;
		for (i = 0; i < 2; i++)
		{
			timeArray[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
			// The reported month is one-based (January is 1), while Calendar.MONTH and the upDate
			// methods' input are zero-based.
			timeArray[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
			timeArray[i][2] = getDefaultCalendarArray()[i].get(Calendar.DATE);
			timeArray[i][3] = getDefaultCalendarArray()[i]
					.get(Calendar.HOUR_OF_DAY);
			timeArray[i][4] = getDefaultCalendarArray()[i]
					.get(Calendar.MINUTE);
		}
		return timeArray;
	}


	public FileSearch getFileSearch()
	{
		return mFileSearch;
	}


	public boolean isHaveFile()
	{
		return (mFileSearch.getFileCount() > 0);
	}
}
