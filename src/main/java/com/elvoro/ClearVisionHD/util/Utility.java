/*
 * Static helpers for a video wall of camera windows. Most of the code lays out WindowStruct
 * containers on an AbsoluteLayout grid: 1, 4, 9 and 16 use equal cells, and 6 uses one 2x2 tile
 * plus single cells. Every y position is offset by the status bar height. calculateMovePosition
 * handles a dragged window: it finds the window it lands on by centre point or overlap area, swaps
 * their serials through changeWindowSerial and re-places the target with arrageOneWinddow. The
 * remaining helpers convert between Calendar and NET_DVR_TIME, build time, file-name and label
 * strings, and read the status bar height. The class keeps no state; it changes the views and
 * WindowStruct objects passed in.
 */
package com.elvoro.ClearVisionHD.util;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hikvision.netsdk.NET_DVR_TIME;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.CustomSurfaceView;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utility {

    public static final String TAG = "Utility";

    /**
     * Calculating the overlay area of two controls
     */
    public static int calculateOverLaySpace(View childOne, View childTwo) {
        // Uses each view's edges relative to its parent, so both views must share one parent for
        // the result to mean anything.
        int leftFirst = childOne.getLeft();
        int rightFirst = childOne.getRight();
        int topFirst = childOne.getTop();
        int bottomFirst = childOne.getBottom();
        int leftSecond = childTwo.getLeft();
        int rightSecond = childTwo.getRight();
        int topSecond = childTwo.getTop();
        int bottomSecond = childTwo.getBottom();

        int width;
        int height;
        int area = 0;

        // The comparisons are strict, so rectangles that only touch along an edge or a corner
        // count as not overlapping and give 0.
        if (!((leftFirst < rightSecond) && (leftSecond < rightFirst)
                && (bottomFirst > topSecond) && (bottomSecond > topFirst))) {
            return area;
        }

        // The overlap runs from the larger left to the smaller right, and likewise vertically.
        // Example: (0,100,0,100) and (50,150,50,150) give width 100-50=50, height 50 and area
        // 2500.
        int left = (leftFirst >= leftSecond) ? leftFirst : leftSecond;
        int right = (rightFirst <= rightSecond) ? rightFirst : rightSecond;
        width = right - left;

        int top = (topFirst >= topSecond) ? topFirst : topSecond;
        int bottom = (bottomFirst <= bottomSecond) ? bottomFirst : bottomSecond;
        height = bottom - top;

        area = width * height;

        return area;
    }

    /**
     * Same rule as the View overload, on raw edges. The arguments are ordered left, right, top,
     * bottom for the first rectangle, then the same for the second.
     */
    public static int calculateOverLaySpace(int leftFirst, int rightFirst,
                                            int topFirst, int bottomFirst, int leftSecond, int rightSecond,
                                            int topSecond, int bottomSecond) {
        int width;
        int height;
        int area = 0;

        if (!((leftFirst < rightSecond) && (leftSecond < rightFirst)
                && (bottomFirst > topSecond) && (bottomSecond > topFirst))) {
            return area;
        }

        int left = (leftFirst >= leftSecond) ? leftFirst : leftSecond;
        int right = (rightFirst <= rightSecond) ? rightFirst : rightSecond;
        width = right - left;

        int top = (topFirst >= topSecond) ? topFirst : topSecond;
        int bottom = (bottomFirst <= bottomSecond) ? bottomFirst : bottomSecond;
        height = bottom - top;

        area = width * height;

        return area;
    }

    /**
     * Swaps the serials of two windows, but only when both serials are below currentWindowCount.
     * If either is not, neither window changes.
     */
    public static void changeWindowSerial(WindowStruct dragWin, WindowStruct dropWin, int currentWindowCount) {
        if (currentWindowCount > dragWin.getWindowSerial() &&
                currentWindowCount > dropWin.getWindowSerial()) {
            // dragWin's serial is saved first because dragWin is changed before dropWin is given
            // its new serial.
            int dragWinSerial = dragWin.getWindowSerial();
            dragWin.changeWindowSerial(dropWin.getWindowSerial(), currentWindowCount);
            dropWin.changeWindowSerial(dragWinSerial, currentWindowCount);
        }
    }

    /**
     * Places every window in windowList for a layout of currentWindowNum windows, where width and
     * height are one grid cell. Any count other than 1, 4, 6, 9 or 16 matches no case and changes
     * nothing.
     */
    public static void arrageWindow(int frame, int currentWindowNum, int width, int height, int realWindowWidth, int realWindowHeight,
                                    WindowStruct[] windowList, int statusBarHeight, int padding, int surfaceViewMargin) {
        switch (currentWindowNum) {
            case 16:
            case 9:
            case 4:
            case 1:
                int j, k;
                for (int i = 0; i < windowList.length; i++) {
                    FrameLayout currentWindowParentLayout = windowList[i].getWindowContainer();
                    CustomSurfaceView currentSurfaceView = windowList[i].getSurfaceView();
                    // Only windows whose serial is below the window count are shown. The rest are
                    // collapsed in the else branch.
                    if (windowList[i].getWindowSerial() < currentWindowNum) {
                        j = windowList[i].getRow();
                        k = windowList[i].getColumn();

                        currentWindowParentLayout.setVisibility(View.VISIBLE);

                        AbsoluteLayout.LayoutParams parentLayoutParams = (AbsoluteLayout.LayoutParams) currentWindowParentLayout.getLayoutParams();
                        LinearLayout.LayoutParams surfaceViewLayoutParams = (LinearLayout.LayoutParams) currentSurfaceView.getLayoutParams();
                        // Cell position comes from row and column. Example: row 1, column 2, cells
                        // of 300x200 and a 50 px status bar give x=600, y=250.
                        parentLayoutParams.x = k * width;
                        parentLayoutParams.y = j * height + statusBarHeight;
                        parentLayoutParams.width = width;
                        parentLayoutParams.height = height;
                        currentWindowParentLayout.setLayoutParams(parentLayoutParams);

                        // The surface view is inset on every side by padding plus margin. With a
                        // 300 px cell, padding 2 and margin 3, it is 300-10=290 px wide.
                        surfaceViewLayoutParams.width = width - (padding + surfaceViewMargin) * 2;
                        surfaceViewLayoutParams.height = height - (padding + surfaceViewMargin) * 2;
                        currentSurfaceView.setLayoutParams(surfaceViewLayoutParams);
                        // An IDLE window leaves its surface visibility as it was. IDLE_ING hides
                        // the surface but keeps its space; every other status shows it.
                        if (windowList[i].getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                            currentWindowParentLayout.setVisibility(View.VISIBLE);
                            if (windowList[i].getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING) {
                                currentSurfaceView.setVisibility(View.INVISIBLE);
                            } else {
                                currentSurfaceView.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        // Windows past the count are hidden by giving the container and the
                        // surface a size of zero, not by a visibility change. Later code treats a
                        // zero-size container as hidden.
                        AbsoluteLayout.LayoutParams hideWindowLayoutParams = (AbsoluteLayout.LayoutParams) currentWindowParentLayout.getLayoutParams();
                        LinearLayout.LayoutParams hideSurfaceViewLayoutParams = (LinearLayout.LayoutParams) currentSurfaceView.getLayoutParams();
                        hideWindowLayoutParams.width = 0;
                        hideWindowLayoutParams.height = 0;
                        currentWindowParentLayout.setLayoutParams(hideWindowLayoutParams);
                        currentWindowParentLayout.requestLayout();

                        hideSurfaceViewLayoutParams.width = 0;
                        hideSurfaceViewLayoutParams.height = 0;
                        currentSurfaceView.setLayoutParams(hideSurfaceViewLayoutParams);
                        currentSurfaceView.requestLayout();
                    }
                }
                break;
            case 6:
                // The six-window layout: the row 0, column 0 window takes a 2x2 tile at the top
                // left, and the others take single cells around it.
                for (int i = 0; i < windowList.length; i++) {
                    FrameLayout currentWindowParentLayout = windowList[i].getWindowContainer();
                    CustomSurfaceView currentSurfaceView = windowList[i].getSurfaceView();
                    LinearLayout.LayoutParams surfaceViewLayoutParams = (LinearLayout.LayoutParams) currentSurfaceView.getLayoutParams();

                    j = windowList[i].getRow();
                    k = windowList[i].getColumn();

                    // A serial of 6 or more collapses only the container; the surface keeps its
                    // layout params.
                    if (windowList[i].getWindowSerial() >= 6) {
                        AbsoluteLayout.LayoutParams hideWindowLayoutParams = (AbsoluteLayout.LayoutParams) currentWindowParentLayout.getLayoutParams();
                        hideWindowLayoutParams.width = 0;
                        hideWindowLayoutParams.height = 0;
                        currentWindowParentLayout.setLayoutParams(hideWindowLayoutParams);
                        currentWindowParentLayout.requestLayout();
                    } else {
                        currentWindowParentLayout.setVisibility(View.VISIBLE);
                        // The surface is made visible only while its RealPlay is playing.
                        // Otherwise its visibility stays as it was.
                        if (windowList[i].getRealPlay().isPlaying()) {
                            currentSurfaceView.setVisibility(View.VISIBLE);
                        }

                        AbsoluteLayout.LayoutParams parentLayoutParams = (AbsoluteLayout.LayoutParams) currentWindowParentLayout.getLayoutParams();

                        // The large tile spans two cells each way, so its surface is inset from
                        // 2*width and 2*height.
                        if (j == 0 && k == 0) {
                            parentLayoutParams.x = 0;
                            parentLayoutParams.y = statusBarHeight + 0;
                            parentLayoutParams.width = width * 2;
                            parentLayoutParams.height = height * 2;

                            surfaceViewLayoutParams.width = width * 2 - (padding + surfaceViewMargin) * 2;
                            surfaceViewLayoutParams.height = height * 2 - (padding + surfaceViewMargin) * 2;
                            currentSurfaceView.setLayoutParams(surfaceViewLayoutParams);
                        } else {
                            // A window in row 2 or column 2 keeps its own grid cell.
                            if (j == 2 || k == 2) {

                                parentLayoutParams.x = k * width;
                                parentLayoutParams.y = j * height + statusBarHeight;
                                parentLayoutParams.width = width;
                                parentLayoutParams.height = height;

                                surfaceViewLayoutParams.width = width - (padding + surfaceViewMargin) * 2;
                                surfaceViewLayoutParams.height = height - (padding + surfaceViewMargin) * 2;
                                currentSurfaceView.setLayoutParams(surfaceViewLayoutParams);
                            } else {
                                // The other windows move one cell right and one cell down.
                                // Example: row 0, column 1 lands at column 2, row 1.
                                parentLayoutParams.x = (k + 1) * width;
                                parentLayoutParams.y = (j + 1) * height + statusBarHeight;
                                parentLayoutParams.width = width;
                                parentLayoutParams.height = height;

                                surfaceViewLayoutParams.width = width - (padding + surfaceViewMargin) * 2;
                                surfaceViewLayoutParams.height = height - (padding + surfaceViewMargin) * 2;
                                currentSurfaceView.setLayoutParams(surfaceViewLayoutParams);
                            }
                        }
                        currentWindowParentLayout.setLayoutParams(parentLayoutParams);
                    }
                }
                break;
        }
    }

    /**
     * Refresh a window
     */
    public static void arrageOneWinddow(WindowStruct oneStruct, int pageNumber, int width, int height,
                                        int statusBarHeight, int padding, int surfaceViewMargin) {
        // Re-places a single window with the same geometry as arrageWindow; a null window is
        // ignored. Visibility is not touched here.
        if (oneStruct != null) {
            int j = oneStruct.getRow();
            int k = oneStruct.getColumn();

            FrameLayout currentWindowParentLayout = oneStruct.getWindowContainer();
            CustomSurfaceView currentSurfaceView = oneStruct.getSurfaceView();
            AbsoluteLayout.LayoutParams parentLayoutParams = (AbsoluteLayout.LayoutParams) currentWindowParentLayout.getLayoutParams();
            LinearLayout.LayoutParams surfaceViewLayoutParams = (LinearLayout.LayoutParams) currentSurfaceView.getLayoutParams();

            // Any other pageNumber leaves the container's position and size unchanged, but they
            // are still applied and the surface is still resized from them.
            switch (pageNumber) {
                case 1:
                case 4:
                case 9:
                case 16:
                    parentLayoutParams.x = k * width;
                    parentLayoutParams.y = j * height + statusBarHeight;
                    parentLayoutParams.width = width;
                    parentLayoutParams.height = height;
                    break;
                case 6:
                    if (j == 0 && k == 0) {
                        parentLayoutParams.x = 0;
                        parentLayoutParams.y = statusBarHeight + 0;
                        parentLayoutParams.width = width * 2;
                        parentLayoutParams.height = height * 2;
                    } else {
                        // As in arrageWindow: a slot off the right column and the bottom row is
                        // shifted by one cell, out of the large tile.
                        int shift = (j == 2 || k == 2) ? 0 : 1;
                        parentLayoutParams.x = (k + shift) * width;
                        parentLayoutParams.y = (j + shift) * height + statusBarHeight;
                        parentLayoutParams.width = width;
                        parentLayoutParams.height = height;
                    }
                    break;
            }

            // The container is set before the surface, because the surface size below is read back
            // from the container size just chosen.
            currentWindowParentLayout.setLayoutParams(parentLayoutParams);
            currentWindowParentLayout.requestLayout();

            // For the 2x2 tile with 300x200 cells and an inset of 5, the surface becomes 600-10 by
            // 400-10.
            surfaceViewLayoutParams.width = parentLayoutParams.width - (padding + surfaceViewMargin) * 2;
            surfaceViewLayoutParams.height = parentLayoutParams.height - (padding + surfaceViewMargin) * 2;
            currentSurfaceView.requestLayout();
        }
    }

    /**
     * Calculate current Window position change flag
     */
    public static boolean calculateMovePosition(View currentWindow, int currentPageNumber, int width, int height,
                                                int statusBarHeight, WindowStruct[] windowList, int padding, int surfaceViewMargin) {
        // Decides where a dragged window was dropped and swaps it with the window under it.
        // Returns true when a swap was made. Only the target window is re-placed here, so the
        // dragged window still has to be laid out by the caller.
        AbsoluteLayout.LayoutParams parentLayoutParams;
        boolean isChangeWindow = false;
        FrameLayout currentWindowParentLayout = null;
        WindowStruct currentStruct = null;
        WindowStruct oneStruct = null;

        // The dragged view is matched by view id, so it must be the container of one of the
        // windows in the list. If none matches, currentWindowParentLayout stays null and the next
        // line throws.
        for (int i = 0; i < windowList.length; i++) {
            if (windowList[i].getWindowContainer().getId() == currentWindow.getId()) {
                currentStruct = windowList[i];
                currentWindowParentLayout = currentStruct.getWindowContainer();
                break;
            }
        }

        parentLayoutParams = (AbsoluteLayout.LayoutParams) currentWindowParentLayout.getLayoutParams();
        // The drop point is the centre of the dragged container's requested layout. Example: x=300
        // and width=300 give window_x=450.
        int window_x = parentLayoutParams.x + parentLayoutParams.width / 2;
        int window_y = parentLayoutParams.y + parentLayoutParams.height / 2;

        switch (currentPageNumber) {
            // A one-window page falls through to default: nothing can be swapped, and false is
            // returned.
            case 4:
            case 9:
            case 16:
                for (int i = 0; i < windowList.length; i++) {
                    oneStruct = windowList[i];
                    parentLayoutParams = (AbsoluteLayout.LayoutParams) oneStruct.getWindowContainer().getLayoutParams();
                    // Zero-size containers are the hidden windows of arrageWindow and cannot be
                    // drop targets.
                    if (parentLayoutParams.width == 0 || parentLayoutParams.height == 0) {
                        continue;
                    }

                    // Cell bounds come from the window's row and column, not from its current
                    // layout params, so a window still in motion is tested at its grid home.
                    int left_x = oneStruct.getColumn() * width;
                    int right_x = left_x + width;
                    int top_y = oneStruct.getRow() * height + statusBarHeight;
                    int bottom_y = top_y + height;

                    // The centre must lie strictly inside another window's cell. The first such
                    // window in list order wins the swap.
                    if ((left_x < window_x && top_y < window_y)
                            && (window_x < right_x && window_y < bottom_y)
                            && currentWindow.getId() != oneStruct.getWindowContainer().getId()) {
                        changeWindowSerial(oneStruct, currentStruct, currentPageNumber);

                        arrageOneWinddow(oneStruct, currentPageNumber, width, height, statusBarHeight, padding, surfaceViewMargin);

                        isChangeWindow = true;
                        break;
                    }
                }
                break;
            case 6:
                // Holds the small window that the dragged large tile overlaps by at least one
                // cell; it is swapped after the loop.
                WindowStruct dropWindowStruct = null;
                for (int i = 0; i < windowList.length; i++) {
                    oneStruct = windowList[i];
                    parentLayoutParams = (AbsoluteLayout.LayoutParams) oneStruct.getWindowContainer().getLayoutParams();
                    if (parentLayoutParams.width == 0 || parentLayoutParams.height == 0) {
                        continue;
                    }

                    int left_x, right_x, top_y, bottom_y;
                    // Bounds follow the six-window geometry of arrageWindow: 2x2 for row 0, column
                    // 0, the own cell for row 2 or column 2, and a one-cell shift otherwise.
                    if (oneStruct.getRow() == 0 && oneStruct.getColumn() == 0) {
                        left_x = 0;
                        right_x = left_x + 2 * width;
                        top_y = statusBarHeight + 0;
                        bottom_y = top_y + 2 * height;
                    } else {
                        if (oneStruct.getRow() == 2 || oneStruct.getColumn() == 2) {
                            left_x = oneStruct.getColumn() * width;
                            right_x = left_x + width;
                            top_y = oneStruct.getRow() * height + statusBarHeight;
                            bottom_y = top_y + height;
                        } else {
                            left_x = (oneStruct.getColumn() + 1) * width;
                            right_x = left_x + width;
                            top_y = (oneStruct.getRow() + 1) * height + statusBarHeight;
                            bottom_y = top_y + height;
                        }
                    }

                    // The dragged window counts as the large tile when its measured width is at
                    // least two cells. The large tile is matched by overlap area, not by centre
                    // point.
                    if (currentStruct.getWindowContainer().getWidth() >= 2 * width) {
                        if (oneStruct.getRow() == 0 && oneStruct.getColumn() == 0) {
                            if (oneStruct.getWindowContainer().getId() == currentStruct.getWindowContainer().getId()) {
                                continue;
                            }

                            int area = calculateOverLaySpace(currentStruct.getWindowContainer(), oneStruct.getWindowContainer());
                            // The large tile swaps with the row 0, column 0 window only when three
                            // of its four cells are covered. With 300x200 cells, that needs at
                            // least 180000 px².
                            if (area >= 3 * width * height) {
                                changeWindowSerial(oneStruct, currentStruct, currentPageNumber);

                                arrageOneWinddow(oneStruct, currentPageNumber, width, height, statusBarHeight, padding, surfaceViewMargin);

                                isChangeWindow = true;
                                break;
                            }
                        } else {
                            if (oneStruct.getWindowContainer().getId() == currentStruct.getWindowContainer().getId()) {
                                continue;
                            }

                            int area = calculateOverLaySpace(currentStruct.getWindowContainer(), oneStruct.getWindowContainer());
                            // No swap happens here. The last window in list order that is covered
                            // by a full cell is kept in dropWindowStruct.
                            if (area >= width * height) {
                                dropWindowStruct = oneStruct;
                            }
                        }
                    } else {
                        // A single-cell window is matched by its centre point, as on the equal
                        // grids.
                        if ((left_x < window_x && top_y < window_y)
                                && (window_x < right_x && window_y < bottom_y)
                                && currentWindow.getId() != oneStruct.getWindowContainer().getId()) {
                            changeWindowSerial(oneStruct, currentStruct, currentPageNumber);

                            arrageOneWinddow(oneStruct, currentPageNumber, width, height, statusBarHeight, padding, surfaceViewMargin);

                            isChangeWindow = true;
                            break;
                        }
                    }
                }
                // The kept target is swapped after the loop has finished. Only the target is
                // re-placed.
                if (dropWindowStruct != null) {
                    changeWindowSerial(currentStruct, dropWindowStruct, 6);

                    arrageOneWinddow(dropWindowStruct, currentPageNumber, width, height, statusBarHeight, padding, surfaceViewMargin);

                    isChangeWindow = true;
                }
                break;
            default:
                break;
        }
        return isChangeWindow;
    }

    /**
     * Calendar to NetSDK time
     */
    public static NET_DVR_TIME calendarToNetSDKTime(Calendar calendar) {
        // Only fields down to seconds are copied, so milliseconds are dropped. The fields are read
        // in the calendar's own time zone.
        NET_DVR_TIME netSdkTime = new NET_DVR_TIME();
        netSdkTime.dwYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at zero, the SDK month at one.
        netSdkTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        netSdkTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netSdkTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netSdkTime.dwMinute = calendar.get(Calendar.MINUTE);
        netSdkTime.dwSecond = calendar.get(Calendar.SECOND);

        return netSdkTime;
    }

    /**
     * NetSDK time to Calendar time
     */
    public static Calendar netSDKTimeToCalendar(NET_DVR_TIME netsdkTime) {
        // The month is made zero-based for Calendar. The GregorianCalendar uses the default time
        // zone and is lenient, so out-of-range fields roll over. Example: dwMonth 13 becomes
        // January of the next year.
        Calendar calendar = new GregorianCalendar(
                netsdkTime.dwYear,
                netsdkTime.dwMonth - 1,
                netsdkTime.dwDay,
                netsdkTime.dwHour,
                netsdkTime.dwMinute,
                netsdkTime.dwSecond);
        return calendar;
    }

    /**
     * Create formatted time string
     */
    public static String createTimeString(int[] date) {
        // Reads indexes 0 to 4 as year, month, day, hour and minute, so the array needs at least
        // five entries. Two spaces separate the date from the time.
        return (date[0] + "-" + pad(date[1]) + "-" + pad(date[2]) + "  " +
                pad(date[3]) + ":" + pad(date[4]));
    }

    public static String pad(int c) {
        // Pads to two digits: 7 gives "07", and 12 is returned as is.
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    public static int minuteSpace(Calendar calendar1, Calendar calendar2) {
        long milliseconds1 = calendar1.getTimeInMillis();
        long milliseconds2 = calendar2.getTimeInMillis();

        // Returns 0 when the second time is not later than the first, so the result is never
        // negative.
        if (milliseconds2 <= milliseconds1) {
            return 0;
        }

        long diff = milliseconds2 - milliseconds1;
        // Integer division drops partial minutes. Example: 119999 ms gives 1.
        long diffMinutes = diff / 1000 / 60;
        return (int) diffMinutes;
    }

    /**
     * Get the name of the capture picture
     */
    static public String getImageName(String strChannelName, String strDeviceName) {
        String strImageName;
        String strImageTime;
        // The name is stamped with the current local time, including milliseconds, so captures
        // taken a second apart still get different names.
        Calendar c = Calendar.getInstance();
        int iYear = c.get(Calendar.YEAR);
        int iMonth = c.get(Calendar.MONTH);
        int iDay = c.get(Calendar.DATE);

        int iHour = c.get(Calendar.HOUR_OF_DAY);
        int iMinute = c.get(Calendar.MINUTE);
        int iSeconds = c.get(Calendar.SECOND);
        int millissecond = c.get(Calendar.MILLISECOND);
        // format pads only single digits, so milliseconds give "05" for 5 but "123" for 123, and
        // the stamp length varies.
        strImageTime = String.format("%1$d%2$s%3$s%4$s%5$s%6$s%7$s", iYear, Utility.format(iMonth + 1),
                Utility.format(iDay), Utility.format(iHour), Utility.format(iMinute),
                Utility.format(iSeconds), Utility.format(millissecond));

        // The name has the form MCU_<channel>_<device>_<stamp>; the extension is not added here.
        strImageName = "MCU_" + strChannelName + "_" + strDeviceName + "_" + strImageTime;
        return strImageName;
    }

    static public String format(int iNum) {
        String s;
        s = "" + iNum;
        // Only a one-character string gets a leading zero. Values of two or more characters come
        // back unchanged.
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    public static int getStatusbarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int sbar = 0;
        try {
            // Looks up the platform's internal status bar dimension by reflection. The field holds
            // a resource id, which is then resolved to pixels for this context.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public static String updateWindowTextPlayBackFinish(DeviceInfo deviceInfo, ChannelInfo channelInfo) {
        // The text has the form "<device>-<channel> " followed by the localized playback-finished
        // string.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelInfo.getName());
        strBuffer.append(" ");
        strBuffer.append(CustomApplication.getInstance().getResources().getString(R.string.playback_finish));
        return strBuffer.toString();
    }

    public static String updateQualityText(ChannelInfo channelInfo) {
        StringBuffer strBuffer = new StringBuffer();
        // The device name is looked up by the channel's device id through AppManager; a missing
        // device there throws.
        strBuffer.append(AppManager.getInstance().getDeviceInfoById(channelInfo.getDeviceID()).getName());
        strBuffer.append(" ");
        strBuffer.append(channelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(), channelInfo.isNameUpdated()));
        // The quality level is read from the channel that DeviceManager returns for this channel,
        // not from the object passed in.
        ChannelInfo currentChannel = DeviceManager.getChannelByDeviceIDAndChannelID(channelInfo);
        // An unknown quality level adds no suffix, so only the device and channel names are
        // returned.
        switch (currentChannel.getAbilityAndStreamInfo().getCurQualityLevel()) {
            case FinalInfo.QUALITY_TYPE_CLEAR:
                strBuffer.append(" (");
                strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_clear));
                strBuffer.append(")");
                break;
            case FinalInfo.QUALITY_TYPE_BALANCE:
                strBuffer.append(" (");
                strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_balance));
                strBuffer.append(")");
                break;
            case FinalInfo.QUALITY_TYPE_FLUENT:
                strBuffer.append(" (");
                strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_fluent));
                strBuffer.append(")");
                break;
            case FinalInfo.QUALITY_TYPE_CUSTOM:
                strBuffer.append(" (");
                strBuffer.append(AppManager.getInstance().getMainActivity().getString(R.string.live_custom));
                strBuffer.append(")");
                break;
        }
        return strBuffer.toString();
    }

    public static String showWindowErrorInfo(WindowStruct window, DeviceInfo deviceInfo, ChannelInfo channelInfo, String strInfo) {
        // The text has the form "<device>-<channel> [info]".
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(deviceInfo.getName());
        strBuffer.append("-");
        strBuffer.append(channelInfo.getName());
        strBuffer.append(" [");
        strBuffer.append(strInfo);
        strBuffer.append("]");
        // The text is shown on the window's channel label and the window is flagged as showing an
        // error. The same text is also returned.
        window.getNetChannelTextView().setText(strBuffer.toString());
        window.setIsHaveErrorInfo(true);
        return strBuffer.toString();
    }
}
