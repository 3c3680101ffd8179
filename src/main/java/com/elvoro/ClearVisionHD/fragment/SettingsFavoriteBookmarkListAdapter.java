/*
 * Adapts a flat list of bookmarks, where each row shows a bookmark's name and a delete icon.
 * getView inflates a new row on every call and ignores convertView, then bindView fills it in and
 * attaches a listener that captures that row's bookmark. One confirmation dialog, built in the
 * constructor, serves every row. A tap stores the bookmark in mDeleteBookmark and shows the
 * dialog. Confirming removes the bookmark through BookmarkManager, rebuilds and refreshes the
 * channel index, and then tells the owning fragment to refresh. Rows are identified only by their
 * position, because getItem and getItemId return fixed values.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookmarkManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;

import java.util.ArrayList;

public class SettingsFavoriteBookmarkListAdapter extends BaseAdapter {

    private MainActivity mMainActivity;
    private LayoutInflater mInflater;
    private ArrayList<BookMarkInfo> mListDatas;
    private BookmarkManager mBookmarkManager;
    private SettingsFavoriteFragment mSettingsFavoriteFragment;
    private AlertDialog mAlertDialog;
    /**
     * Written by a delete-icon tap and read by the confirm handler.
     */
    private BookMarkInfo mDeleteBookmark;

    public SettingsFavoriteBookmarkListAdapter(MainActivity mainActivity, SettingsFavoriteFragment settingsFavoriteFragment, ArrayList<BookMarkInfo> ListDatas) {
        mMainActivity = mainActivity;
        mListDatas = ListDatas;
        mBookmarkManager = mainActivity.getBookmarkManager();
        mSettingsFavoriteFragment = settingsFavoriteFragment;
        mInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs last because the dialog builder needs mMainActivity, and the confirm handler uses
        // mBookmarkManager and mSettingsFavoriteFragment.
        createDeleteDialog();

    }

    @Override
    public int getCount() {
        return mListDatas == null ? -1 : mListDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because a fresh view is inflated every time, bindView never has to clear state left by
        // an earlier row.
        View view = mInflater.inflate(R.layout.settings_favorite_bookmark_group_item, parent, false);
        bindView(position, view);
        return view;
    }

    private void bindView(int position, View parent) {
        // With no data the inflated row is returned unfilled, showing the layout's default text
        // and no delete listener.
        if (mListDatas != null && mListDatas.size() > 0) {
            TextView bookmarkName = (TextView) parent.findViewById(R.id.favorite_bookmark_name_textview);
            bookmarkName.setText(mListDatas.get(position).getName());
            ImageView deleteImageView = (ImageView) parent.findViewById(R.id.favorite_bookmark_listitem_delete_imageview);
            // The listener captures the bookmark at this position when the row is bound, not when
            // it is tapped.
            deleteImageView.setOnClickListener(new ItemOnClickListener(mListDatas.get(position)) {

                @Override
                public void onClick(View v) {
                    mDeleteBookmark = getBookmark();
                    mAlertDialog.show();
                }
            });
        }

    }

    /**
     * <pre>
     * 带参点击监听器
     * 给监听的控件绑定一个数据，后面通过控件就可以获取到这个数据
     * </pre>
     */
    private abstract class ItemOnClickListener implements View.OnClickListener {

        /**
         * Set once in the constructor and returned unchanged by getBookmark.
         */
        private BookMarkInfo mBookmark; // 控件需要绑定的数据

        public ItemOnClickListener(BookMarkInfo bookmark) {
            mBookmark = bookmark;
        }

        public BookMarkInfo getBookmark() {
            return mBookmark;
        }

    }

    private void createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.device_delete_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除该条收藏夹
                mBookmarkManager.removeBookmark(mDeleteBookmark.getID());
                // The bookmark is removed first, so the rebuilt channel index and the refresh of
                // MainActivity's control both reflect the remaining bookmarks before the fragment
                // is told to refresh.
                ChannelIndexControl.createChannelIndexData();
                AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
                mSettingsFavoriteFragment.notifyBookmarkAdatperDataChanged();
            }
        });
        // Cancel only closes the dialog and leaves mDeleteBookmark as it was.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog = builder.create();
    }
}
