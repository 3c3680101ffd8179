package com.elvoro.ClearVisionHD.fragment;

import android.app.Fragment;

import com.elvoro.ClearVisionHD.activity.MainActivity;

/**
 * 
 * <pre>
 * BaseFragment
 * Fragmeng父类
 * </pre> 
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    /**
     * <pre>
     * 获取联动的MainActivity中的方法
     * </pre>
     * @return MainActivity
     */
    public MainActivity getMainActivity() {
        // The cast assumes every host activity is a MainActivity, and getActivity() is null while
        // the fragment is detached.
        return (MainActivity) getActivity();
    }
}
