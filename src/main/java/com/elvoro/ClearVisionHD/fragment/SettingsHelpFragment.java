/*
 * Shows the help page by loading a bundled HTML asset into a WebView once the layout is inflated.
 * newInstance tags the fragment with value 3 in its arguments.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.mode.FinalInfo;

import java.util.Locale;

public class SettingsHelpFragment extends BaseFragment{
	
	private static String TAG = SettingsHelpFragment.class.getSimpleName();
	/*---------------------Fragment Tag-------------------------*/
    private static int FRAGMENT_TAG_VALUE = 3;
	/*------------------------UI-View-----------------------------*/
	private WebView mWebView;
	private LinearLayout mViewParent;
	
	public static  SettingsHelpFragment newInstance(){
		SettingsHelpFragment fragment = new SettingsHelpFragment();
		Bundle args = new Bundle();
		args.putInt(FinalInfo.FRAGMENT_TAG_KEY,FRAGMENT_TAG_VALUE);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The inflated root is kept in mViewParent and returned as the fragment's view.
		 mViewParent = (LinearLayout)inflater.inflate(R.layout.settings_help_fragment,container,false);
		 findViews(mViewParent);
		return mViewParent;
	}
	/**
	 * Called only from onCreateView, so the page loads again each time the view is recreated.
	 */
	private void findViews(View parent){
		mWebView = (WebView)parent.findViewById(R.id.help_webview);
		Locale locale = Locale.getDefault();
		locale.getLanguage();
		// only the English help page is loaded
		mWebView.loadUrl("file:///android_asset/help_en.html");
	}
}
