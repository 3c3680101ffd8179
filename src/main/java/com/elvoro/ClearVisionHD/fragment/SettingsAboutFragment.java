/*
 * Builds the settings "about" screen, which shows the app version with a build date, a new-version
 * marker, and buttons for the guide, an update check and mail feedback. onCreateView inflates the
 * layout, then runs findViews, then setListener, because the listeners are attached to views that
 * findViews looks up. The new-version marker compares a version code stored in shared preferences
 * with the installed version code. It is evaluated once while the views are set up and again
 * whenever an update check reports back through the shared callback. The feedback row is hidden in
 * findViews, although it still gets a click listener.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.GuideActivity;
import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.updatecheck.CheckUpdates;

/**
 * <pre>
 * SettingsAboutFragment
 * 设置的关于界面
 * </pre> 
 */
public class SettingsAboutFragment extends BaseFragment {

    private static final String IVMSHD = "com.elvoro.iVMSHD";
    private View mRootView;                         // 根View
    private TextView mVersionTextView;              // 显示软件版本
    private RelativeLayout mNewFeatureButton;       // 新功能
    private RelativeLayout mCheckUpdateButton;      // 检测更新按钮
    private RelativeLayout mFeedBackButton;         // 反馈按钮
    /**
     * Created once in setListener and handed to every CheckUpdates started from the button. It
     * ignores its arguments and only re-reads the stored version code through showNewTextView.
     */
    private CheckUpdates.ICheckUpdateCallback mCheckUpdateCallback; // 检查更新回调
    private TextView mNewTextView;                  // 新版本提示
    private TextView mUpdateTextView;               // 检测新版本文字

    /**
     * Takes no arguments and puts nothing in a Bundle, so the fragment has no state to restore.
     */
    public static SettingsAboutFragment newInstance() {
        return new SettingsAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.settings_about_fragment, container, false);
        // Must run before setListener, which calls setOnClickListener on the view fields assigned
        // here.
        findViews(mRootView);
        setListener();
        return mRootView;
    }

    private void findViews(View rootView) {
        mVersionTextView = (TextView) rootView.findViewById(R.id.about_version_textview);
        mNewFeatureButton = (RelativeLayout) rootView.findViewById(R.id.about_newfeature_button);
        mCheckUpdateButton = (RelativeLayout) rootView.findViewById(R.id.about_update_button);
        mUpdateTextView = (TextView) rootView.findViewById(R.id.about_update_text);
        mFeedBackButton = (RelativeLayout) rootView.findViewById(R.id.about_feedback_button);
        mNewTextView = (TextView) rootView.findViewById(R.id.about_update_new_text);

        String version = getActivity().getResources().getString(R.string.about_version_word);
        //获取当前程序的版本信息，用于显示。
        PackageManager packageManager = getActivity().getPackageManager();
        // If the package lookup fails, the trace is printed and versionNumber stays empty, so the
        // label still shows the version word and the build date.
        PackageInfo packInfo = null;
        String versionNumber = "";
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo != null) {
            versionNumber = packInfo.versionName;
        }
        // 显示编译日期
        String buildDate = getActivity().getResources().getString(R.string.about_build_date);
        // For example, with versionName "2.1" the text reads "<version word> 2.1 (<build date>)",
        // where both words come from string resources.
        mVersionTextView.setText(version + " " + versionNumber + " (" + buildDate + ")");
        showNewTextView();
        // 当前apk是否支持检测更新
        if (!CheckUpdates.isUpdateQuerySupported(getActivity())) {
            mCheckUpdateButton.setEnabled(false);
            mUpdateTextView.setEnabled(false);
        }
        // 版本反馈按钮隐藏
        mFeedBackButton.setVisibility(View.GONE);
    }

    private void setListener() {
        // 新功能
        mNewFeatureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清除预览窗口状态
                getMainActivity().getWindowControl().clearLiveScreenStatus();

                // The guide is opened with the boolean extra help set to true. The static
                // GuideActivity flag is set before startActivity so that it is already in place
                // when the activity starts.
                Intent intent = new Intent();
                intent.putExtra("help", true);
                intent.setClass(getMainActivity(), GuideActivity.class);
                GuideActivity.mIsProcessRunningNormal = true;
                startActivity(intent);
            }
        });

        // 更新回调
        mCheckUpdateCallback = new CheckUpdates.ICheckUpdateCallback() {

            @Override
            public void onCheckUpdateCallback(int result, boolean hasNewVersion, int newVersionCode) {
                showNewTextView();
            }
        };
        // 检测更新
        mCheckUpdateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new CheckUpdates is made for each click, so no checker state is kept between
                // taps.
                CheckUpdates checkUpdates = new CheckUpdates(getActivity());
                checkUpdates.startCheckUpdatesTask(false, mCheckUpdateCallback, true);
            }
        });
        // 反馈意见
        mFeedBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String address = "feedback@mail.example";
                String subject = CustomApplication.getInstance().getResources().getString(R.string.about_feedback_mail_title);
                String body = "";
                // The mailto URI carries the subject from resources and an empty body.
                // Intent.createChooser lets the user pick the mail app, with a localized title.
                String content = "mailto:" + address + "?subject=" + subject + "&body=" + body;
                Intent returnIt = new Intent(Intent.ACTION_SENDTO);
                returnIt.setData(Uri.parse(content));
                String title = CustomApplication.getInstance().getResources().getString(R.string.update_send_mail_tips);
                startActivity(Intent.createChooser(returnIt, title));
            }
        });
    }

    private void showNewTextView() {
        // If no code has been stored, the default is 1. The marker then shows only when the
        // installed version code is below 1.
        int newVersionCode = getActivity().getSharedPreferences(LoadingActivity.PREFERENCE_STRING, Context.MODE_PRIVATE).getInt(LoadingActivity.PREFERENCE_CHECK_UPDATE_VERSION_CODE, 1);
        int currentVerson = CheckUpdates.getCurVersionCode(getActivity());
        // Example: a stored code of 25 and an installed code of 24 show the marker, while equal
        // codes hide it.
        if (newVersionCode > currentVerson) {
            mNewTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space in the layout, so the row does
            // not shift when the marker toggles.
            mNewTextView.setVisibility(View.INVISIBLE);
        }
    }
}
