/*
 * Adapter for an expandable list of camera presets. Each ShowGroupInfo from PTZNotFullControl
 * gives one group row, and its child list gives one row per preset. Each child row has three
 * icons: go to, revise and clean. One click handler serves all three. It turns the clicked view's
 * id into an action id through PTZNotFullControl.getActionIDByViewID and passes that, with the
 * row's preset number, to the listener the child item carries. Group rows show whether they are
 * open through their icons and a red or black text color.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.manager.PTZNotFullControl;

import java.util.List;

public class SettingsPresetExpandableListAdapter extends BaseExpandableListAdapter {
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Kept as passed to the constructor and read directly by every count, getter and view call.
     */
    private List<PTZNotFullControl.ShowGroupInfo> mGroupList = null;
    
    private PTZNotFullControl.OnPTZPresetActionListener mOnPTZPresetActionListener = null;
    /**
     * Overwritten on every getChildView call, together with mOnPTZPresetActionListener. Each row's
     * click handler keeps the values of its own bind.
     */
    private int mPresetNo = 0;
    
    /**
     * Constructor Function
     */
    public SettingsPresetExpandableListAdapter(Context context, List<PTZNotFullControl.ShowGroupInfo> groupList) {
        mContext = context;
        mGroupList = groupList;
        // The inflater comes from the context's system service and is reused for every row.
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // 如果convertView不为null的话说明之前已经加载好布局了，不用再加载布局了
        if (convertView == null) {
            // A recycled row is reused as it is; only its click handlers are replaced below.
            convertView = mLayoutInflater.inflate(R.layout.ptz_preset_child_item, null);
        }
        
        // 获取mOnPTZPresetActionListener及mPresetNo 
        mOnPTZPresetActionListener = mGroupList.get(groupPosition).getChildList().get(childPosition).getOnPTZPresetActionListener();
        mPresetNo = mGroupList.get(groupPosition).getChildList().get(childPosition).getPresetNo();
        // Copied into final locals so each row's handler keeps its own listener and preset number,
        // since the fields are overwritten when the next row is bound.
        final PTZNotFullControl.OnPTZPresetActionListener listener = mOnPTZPresetActionListener;
        final int presetNo = mPresetNo;
        
        View.OnClickListener clickListener = null;
        
        ImageView gotoPresetImageView = (ImageView)convertView.findViewById(R.id.preset_goto_imageview);
        ImageView reviseImageView = (ImageView)convertView.findViewById(R.id.preset_revise_imageview);
        ImageView cleanImageView = (ImageView)convertView.findViewById(R.id.preset_clean_imageview);
        
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通过v.getId()返回控件ID
                int actionID = PTZNotFullControl.getActionIDByViewID(v.getId());
                // For example, a tap on the go-to icon in the row for preset 3 passes the go-to
                // action id and 3 to that child's listener.
                listener.onPTZPresetAction(actionID, presetNo);
            }
        };
        
        // Setting the listener again on a recycled row replaces the old handler, so the row never
        // acts on the preset it showed before.
        gotoPresetImageView.setOnClickListener(clickListener);
        reviseImageView.setOnClickListener(clickListener);
        cleanImageView.setOnClickListener(clickListener);
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.ptz_preset_group_item, null);
        }
        
        // 加载标识
        ImageView flagImageView = (ImageView)convertView.findViewById(R.id.preset_flag_imageview);
        // The flag icon uses the stay image while the group is open and the plain preset image
        // while it is closed.
        if(isExpanded){ // 展开
            flagImageView.setBackgroundResource(R.drawable.ptz_preset_stay);
        }else{ // 收缩
            flagImageView.setBackgroundResource(R.drawable.ptz_preset);
        }
        
        // 加载名字
        TextView nameTextView = (TextView)convertView.findViewById(R.id.preset_name_textview);
        // The name view always shows the fixed preset label; the group's own name goes in the
        // number view below.
        nameTextView.setText(R.string.preset_control);
        
        // 加载编号
        TextView noTextView = (TextView)convertView.findViewById(R.id.preset_no_textview);
        noTextView.setText(mGroupList.get(groupPosition).getName());
        
        if(isExpanded){
            // An open group's text is dark red (155, 0, 0); a closed group's text is black.
            nameTextView.setTextColor(Color.rgb(155, 0, 0));
            noTextView.setTextColor(Color.rgb(155, 0, 0));
        }else{
            nameTextView.setTextColor(Color.rgb(0, 0, 0));
            noTextView.setTextColor(Color.rgb(0, 0, 0));
        }
        
        // 设置显示收缩状态
        ImageView expandImageView = (ImageView)convertView.findViewById(R.id.preset_fold_unfold_imageview);
        if(isExpanded){
            expandImageView.setBackgroundResource(R.drawable.ptz_put_on);
        }else{
            expandImageView.setBackgroundResource(R.drawable.ptz_put_away);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are positions, which shift when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so child rows can be selected and clicked.
        return true;
    }
}
