/*
 * Shows a splash screen while a background task opens the database and fills the shared AppManager
 * lists (bookmarks, favorites, devices, channel index, local configuration), then sends the user
 * onward. The task keeps the splash up for at least LOAD_MIN_TIME milliseconds. A "first" flag in
 * shared preferences decides between the guide screen and the main screen. The flag is set on
 * first run or whenever the installed version code grows. If local configuration rows exist, a
 * password dialog gates entry instead. A wrong or empty password shows a hint dialog, which
 * reopens the password prompt.
 */
package com.elvoro.ClearVisionHD.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.favorite.BookMarkGroup;
import com.elvoro.ClearVisionHD.favorite.MyFavoriteInfo;
import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;

public class LoadingActivity extends Activity {

	/**
	 * Private shared-preferences file holding the first-run flag and the last seen version code.
	 */
	public static final String PREFERENCE_STRING = "ivms_preference"; //preference's name
	public static final String PREFERENCE_ATTRIBUTE_FIRST = "first";
	public static final String PREFERENCE_ATTRIBUTE_UPDATE_VERSION = "update_version";
	public static final String PREFERENCE_CHECK_UPDATE_VERSION = "check_update_new_version";
	public static final String PREFERENCE_CHECK_UPDATE_VERSION_CODE = "check_update_new_version_code";
	public static final String PREFERENCE_CHECK_UPDATE_CONTENT = "check_update_new_content";

	/******************** local configure **************************/
	private EditText mPasswordEditText; //password input view
	/**
	 * Explains why a password was refused; its OK button, back or an outside tap all reopen
	 * mPasswordAlertDialog.
	 */
	private AlertDialog mInfoInValidateAlertDialog; //password invalidate dialog
	private AlertDialog mPasswordAlertDialog;	//input password dialog

	private static final String TAG = "LoadingActivity";
	/**
	 * In milliseconds; e.g. if loading takes 500 ms the task sleeps 1300 ms more.
	 */
	private static final long LOAD_MIN_TIME = 1800;	//load minimum time

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/***************** Do not display  the title bar ****************/
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Set view
		setContentView(R.layout.loading_activity);

        //create input password dialog
		createInputDialog();
        //create invalidate dialog
		createInvalidateDialog();

        // Done on the UI thread before the task starts; the password dialog later reads
        // getAppContext() to fetch its messages.
        AppManager.getInstance().initLocalConfig(this); //initialize local configure for app
        AppManager.getInstance().setAppContext(this); //set app's context

		//start asyncTask to load data
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				//record the start time
				long startRunTime = System.currentTimeMillis();

				// The engine is created here, off the UI thread; the dialog buttons later close
				// this same engine through AppManager.
				AppManager.getInstance().createDbEngine(LoadingActivity.this);
				AppManager.getInstance().getDbEngine().openDb(); //open db

				//load bookmark items
				AppManager.getInstance().getBookMarkGroup().clear();
				// Exactly one group is added after the clear, so get(0) on the next line is that
				// group, whose vector the database then fills.
				AppManager.getInstance().getBookMarkGroup().add(new BookMarkGroup(getResources().getString(R.string.my_bookmark)));
				AppManager.getInstance().getDbEngine().getBookmakItems(AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector());

				//load my favorite items
				AppManager.getInstance().getMyFavorite().clear();
				// Favorites get one named group; no favorite items are read from the database
				// here.
				AppManager.getInstance().getMyFavorite().add(new MyFavoriteInfo(getResources().getString(R.string.my_favorite)));

				//判断程序是不是第一次运行,同时获取安装包升级的时候的信息
				SharedPreferences preference = getSharedPreferences(PREFERENCE_STRING, MODE_PRIVATE);
				// Defaults to 1 when no version was stored yet.
				int lastVersionCode = preference.getInt(PREFERENCE_ATTRIBUTE_UPDATE_VERSION, 1);
				PackageManager packageManager = getPackageManager();
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

					// A newer install stores its code and sets the first flag again, so an upgrade
					// is handled like a first run; e.g. stored 3, installed 4: stores 4 and sets
					// first=true.
					if(packageInfo.versionCode > lastVersionCode)
					{
						Editor editor = preference.edit();
						editor.putInt(PREFERENCE_ATTRIBUTE_UPDATE_VERSION, packageInfo.versionCode);
						
						//程序升级之后，要刷新一次数据
						editor.putBoolean(PREFERENCE_ATTRIBUTE_FIRST, true);
						
						// commit writes synchronously, so the flag is already stored when it is
						// read a few lines below on this thread.
						editor.commit();
					}
				} catch (NameNotFoundException e1) {
					// If the lookup fails, the stored version and flag stay as they were.
					e1.printStackTrace();
				}
				// The flag defaults to true, so with no stored preferences the app counts as
				// running for the first time.
				if(preference.getBoolean(PREFERENCE_ATTRIBUTE_FIRST, true)) //如果是第一次运行
				{
					AppManager.getInstance().getDeviceList().clear();
					AppManager.getInstance().getDbEngine().getDeviceList(AppManager.getInstance().getDeviceList());	//first load data with database

				}
					// The device list is cleared and reloaded here whatever the flag says, and the
					// channel index is then built from it.
					AppManager.getInstance().getDeviceList().clear();
					AppManager.getInstance().getDbEngine().getDeviceList(AppManager.getInstance().getDeviceList());
					
					//创建设备的索引
					ChannelIndexControl.createChannelIndexData();
					//得到本地的信息
					AppManager.getInstance().getLocalConfigureInfoList().clear();
					// onPostExecute uses whether this list is empty to decide if a password prompt
					// is shown.
					AppManager.getInstance().getDbEngine().getLocalConfigureInfo(AppManager.getInstance().getLocalConfigureInfoList());

				//check program run time
				long spaceTime = System.currentTimeMillis()-startRunTime; //得到程序运行的时间
				// If loading already took longer than LOAD_MIN_TIME, no sleep happens.
				if(spaceTime < LOAD_MIN_TIME) //如果运行时间小于最低限定时间，就休眠一下
				{
					try {
						Thread.sleep(LOAD_MIN_TIME-spaceTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The result is unused; onPostExecute reads AppManager state instead.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the UI thread after doInBackground, so it can show dialogs and start
				// activities.
				AppManager.getInstance().setProcessRunning(true);

				//判断本地是不是没有设置密码
				boolean isNotOpenPasswordProtected = false;
				//如果没有开启密码保护,直接进入主页面
				//得到是否是第一次运行程序
				SharedPreferences preference = getSharedPreferences(PREFERENCE_STRING, MODE_PRIVATE);
				// Read before it is cleared, so this launch still sees its first-run state while
				// the next launch sees false.
				boolean isFirstRunApp = preference.getBoolean(PREFERENCE_ATTRIBUTE_FIRST, true);
				
				if(isFirstRunApp)
				{
					Editor editor = preference.edit();
					editor.putBoolean(PREFERENCE_ATTRIBUTE_FIRST, false);
					editor.commit();
				}
				// An empty local configuration list means no password is set.
				if(AppManager.getInstance().getLocalConfigureInfoList().size() <=0) //没有本地配置
				{
					isNotOpenPasswordProtected = true;
				}
				if(isNotOpenPasswordProtected) //如果本地没有开启密码保护
				{
					if(isFirstRunApp)
					{
						// The guide shows only when no password is set; with a password, a first
						// run goes to the prompt, and the flag is already cleared above.
						startGuidActivity();
					}
					else
					{
						//jump to MainActivity
						startMainActivity();
					}
				}
				else  //如果设置开启了密码保护
				{
					//弹出密码的对话框
					mPasswordAlertDialog.show();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Any result from a started activity closes this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	/**
	 * start MainActivity
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		// Tells the started screen it was opened from loading or the guide.
		intent.putExtra("from_guide_or_loading", true);
		intent.setClass(this, MainActivity.class);
		startActivityForResult(intent, 0);
		finish();
	}
	
	private void startGuidActivity ()
	{
		// Unlike the main screen, the guide is started without a request code, and this activity
		// finishes at once.
		GuideActivity.mIsProcessRunningNormal = true;
		Intent intent = new Intent();
		intent.setClass(LoadingActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	/****************************Local Configure**********************************/


	/**
	 * create password input dialog
	 */
	private void createInputDialog() {
		//inflater view
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		// Kept in a field so the positive button can read and clear the entry.
		mPasswordEditText = (EditText) textEntryView.findViewById(R.id.password_edit);

		//create dialog and add view
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.local_configure_please_input_password);
		builder.setView(textEntryView);

		//init dialog for positive button, click to jump to MainActivity
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String tempPassword  = mPasswordEditText.getText().toString().trim(); //得到输入框中输入的密码
				// get(0) holds because this dialog is shown only when the configuration list is
				// non-empty; its first row supplies the password.
				String password = AppManager.getInstance().getLocalConfigureInfoList().get(0).getPassword(); //得到本地数据库里面的密码

				// Trimmed input must be non-empty and equal the stored password; e.g. " 1234 "
				// matches a stored "1234".
				if(tempPassword != null && !tempPassword.equals("") && tempPassword.equals(password)) //如果两个密码相同
				{
					//隐藏键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard's visibility, here to hide it before
					// leaving.
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

					startMainActivity(); //进入主界面
				}
				else //如果两个密码不相同
				{
					// Cleared so the next attempt starts empty.
					mPasswordEditText.setText("");

					// Non-empty wrong input gets the wrong-password text; empty input gets the
					// password-null text.
					String str = null;
					//show a dialog telling why the password was rejected
					if(tempPassword != null && !tempPassword.equals(""))
					{
						str = AppManager.getInstance().getAppContext().getString(R.string.local_configure_password_wrong);//密码错误
					}
					else
					{
						str = AppManager.getInstance().getAppContext().getString(R.string.device_password_null); //密码为空
					}
					mInfoInValidateAlertDialog.setMessage(str);
					mInfoInValidateAlertDialog.show();
				}
			}
		});

		//init dialog negative button, click to quit current activity
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadingActivity.this.finish();
				// Leaving without reaching the main screen, so the database opened by the loading
				// task is closed here.
				AppManager.getInstance().getDbEngine().closeDb();
			}
		});
		// Back or a tap outside quits as cancel does, so the splash is not left with no prompt.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				LoadingActivity.this.finish();
				AppManager.getInstance().getDbEngine().closeDb();
			}
		});
		//create dialog
		mPasswordAlertDialog = builder.create();
	}

	/**
	 * create invalidate dialog
	 */
	private void createInvalidateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.hint);
		// Default text only; the password dialog sets a message before each show.
		builder.setMessage(R.string.local_configure_password_wrong); //密码错误
		//set OK button
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reopens the prompt so the user can try again.
				mPasswordAlertDialog.show();
			}
		});
		// Back or a tap outside reopens the password prompt as OK does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mPasswordAlertDialog.show();
			}
		});
		// Built in onCreate before the loading task starts, so the password listener always finds
		// this field set.
		mInfoInValidateAlertDialog = builder.create();
	}

}
