/*
 * Shared base for the app's activities that prepares the AppManager singleton each time one is
 * created and, once per process run, loads persisted data into it. onCreate always refreshes the
 * local config and stored context. The first activity to find the process-running flag unset sets
 * it and calls initData, which opens the database and refills the in-memory bookmark, favorite,
 * device and local-config lists. timeAsynTask gives subclasses a delayed self-close.
 */
package com.elvoro.ClearVisionHD.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.favorite.BookMarkGroup;
import com.elvoro.ClearVisionHD.favorite.MyFavoriteInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;

public class BaseActivity extends Activity {
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().initLocalConfig(this);
        AppManager.getInstance().setAppContext(this);
        // The flag is set before initData runs, so later activities in the same process skip the
        // reload.
        if(!AppManager.getInstance().isProcessRunning()) {
            AppManager.getInstance().setProcessRunning(true);
            initData();
        }
    }
    
    private void initData() {
        AppManager.getInstance().createDbEngine(this);
        AppManager.getInstance().getDbEngine().openDb();
        AppManager.getInstance().getBookMarkGroup().clear();
        AppManager.getInstance().getBookMarkGroup().add(new BookMarkGroup(getResources().getString(R.string.my_bookmark)));
        // Fills the group just added at index 0 from the database, which is why the group list was
        // cleared first.
        AppManager.getInstance().getDbEngine().getBookmakItems(AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector());
        AppManager.getInstance().getMyFavorite().clear();
        AppManager.getInstance().getMyFavorite().add(
                new MyFavoriteInfo(getResources().getString(R.string.my_favorite)));
        AppManager.getInstance().getDeviceList().clear();
        AppManager.getInstance().getDbEngine().getDeviceList(AppManager.getInstance().getDeviceList());
        // create all channel 
        ChannelIndexControl.createChannelIndexData();
        AppManager.getInstance().getLocalConfigureInfoList().clear();
        AppManager.getInstance().getDbEngine().getLocalConfigureInfo(
        		AppManager.getInstance().getLocalConfigureInfoList());
    }
    /**
     * Sleeps the given milliseconds on a background thread, then finishes the activity from
     * onPostExecute on the UI thread.
     */
    protected class timeAsynTask extends AsyncTask<Object, Object, Object> {
        private int mShowTime = 1000;
        public timeAsynTask(int nTime) {
            mShowTime = nTime;
        }
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(mShowTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            finish();
        }
    }
}
