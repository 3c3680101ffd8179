/*
 * Shows a four-page swipeable introduction through a ViewPager whose adapter builds one
 * GuideFragment per page, with a page indicator that follows the selected page. Each fragment
 * keeps its page number in its arguments and inflates a Chinese or English layout depending on the
 * device language. The bottom button either opens MainActivity or, when the guide was opened as
 * help, just closes. Unless the static running flag has been set elsewhere, the activity closes
 * itself 600 ms after creation.
 */
package com.elvoro.ClearVisionHD.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.component.PageIndicatorsView;

import java.util.Locale;

public class GuideActivity extends FragmentActivity {
    private static final String TAG = "GuideActivity";
    private PageAdapter mPageAdapter;
    private ViewPager mViewPager;
    private PageIndicatorsView mPageIndicator;
    private Button mGoToLoadingButton;
    public static boolean mIsProcessRunningNormal = false;
    private int mSelectedPageIndex;
    private static final int PAGE_COUNT = 4;
    private static final String INDEX_KEY = "INDEX";
    /**
     * Read from the "help" boolean extra. When true, the button closes the guide without starting
     * MainActivity.
     */
    private boolean mIsFromHelp = false; // from mainactivity help  

    /**
     * Empty override with no super call, so nothing is written for the activity, its views or its
     * fragments.
     */
    protected void onSaveInstanceState(Bundle outState) {
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);
        Intent intent = getIntent();
        if (intent != null) {
            mIsFromHelp = intent.getBooleanExtra("help", false);
        }
        mPageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPageAdapter);
        mGoToLoadingButton = (Button) findViewById(R.id.goto_loading);
        mPageIndicator = (PageIndicatorsView) findViewById(R.id.page_indicator);
        setListener();
        // mIsProcessRunningNormal is static and not set in this class. While it is false, the
        // timer finishes the guide shortly after it appears.
        if (!mIsProcessRunningNormal) {
            /** close this window after a delay */
            timeAsynTask myTimeAysn = new timeAsynTask(600);
            myTimeAysn.execute(null, null, null);
        }
    }
    
    private void setListener() {
        mGoToLoadingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the non-help path starts MainActivity, with the "from_guide_or_loading"
                // extra set to true. Both paths then finish the guide.
                if (!mIsFromHelp) {
                    Intent intent = new Intent();
                    intent.putExtra("from_guide_or_loading", true);
                    intent.setClass(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        
        // Keeps the indicator in step with the page the user settles on.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSelectedPageIndex = position;
                mPageIndicator.setSelectIndex(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            // Matches the four layouts per language chosen in GuideFragment.
            return PAGE_COUNT;
        }
    }

    private static class GuideFragment extends Fragment {
        private int mPageIndex;

        /**
         * The index is stored in the arguments bundle, so a fragment recreated by the framework
         * still knows its page.
         */
        public static GuideFragment getInstance(int index) {
            GuideFragment fragment = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(INDEX_KEY, index);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mPageIndex = getArguments() != null ? getArguments().getInt(INDEX_KEY) : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = null;
            String language = Locale.getDefault().getLanguage();
            // Only a default language of "zh" gets the Chinese layouts; every other language gets
            // the English ones. In both sets, an index outside 0–3 falls back to the first page.
            if ("zh".equals(language)) {
                switch (mPageIndex) {
                case 0:
                    view = inflater.inflate(R.layout.guide_layout_1, container, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.guide_layout_2, container, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.guide_layout_3, container, false);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.guide_layout_4, container, false);
                    break;
                default:
                    view = inflater.inflate(R.layout.guide_layout_1, container, false);
                    break;
                }
            } else {
                switch (mPageIndex) {
                case 0:
                    view = inflater.inflate(R.layout.guide_layout_en_1, container, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.guide_layout_en_2, container, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.guide_layout_en_3, container, false);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.guide_layout_en_4, container, false);
                    break;
                default:
                    view = inflater.inflate(R.layout.guide_layout_en_1, container, false);
                    break;
                }
            }
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * This activity does not extend BaseActivity, so it has its own copy of the delayed-close
     * task. The task sleeps off the UI thread, then finishes the activity in onPostExecute.
     */
    private class timeAsynTask extends AsyncTask<Object, Object, Object> {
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
