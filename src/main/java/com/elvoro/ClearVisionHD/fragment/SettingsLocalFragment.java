/*
 * Settings page that turns a local password on, changes it, or turns it off, and shows an update
 * link when a newer version exists. The shared list from
 * AppManager.getInstance().getLocalConfigureInfoList() is the on/off state: empty means no
 * password, otherwise entry 0 holds it. LocalConfigureManager stores every change. onCreateView
 * builds the four dialogs before it binds the views and listeners, because the listeners show
 * those dialogs. A user touch sets a flag so that only user changes of the toggle open the create
 * or remove dialog. The shared error dialog uses mDialogType to reopen whichever dialog failed.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;
import com.elvoro.ClearVisionHD.local.LocalConfigureManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.updatecheck.CheckUpdates;

public class SettingsLocalFragment extends BaseFragment {
    private static int FRAGMENT_TAG_VALUE = 2;
    private static String TAG = "SettingsLocalFragment";
    private static final String ID_KEY = "android_id";
    /**
     * Taken from the main activity in onCreateView; the dialog OK buttons use it to add, remove or
     * update the stored password.
     */
    private LocalConfigureManager mLocalConfigureManager = null;
    private EditText mCreatePasswordEditText = null;
    private EditText mCreateCheckPasswordEditText = null;
    private EditText mModifyOldEditText = null;
    private EditText mModifyPasswordEditText = null;
    private EditText mModifyCheckPasswordEditText = null;
    /**
     * The single password field of the remove-protection dialog.
     */
    private EditText mCancleEditText = null;
    private ToggleButton mToggleButton = null;
    private AlertDialog mCreatePasswordAlertDialog = null;
    private AlertDialog mModifyPasswordAlertDialog = null;
    /**
     * One error dialog shared by all three password dialogs; each caller sets its title and
     * message before calling show().
     */
    private AlertDialog mInfoInValidateAlertDialog = null;
    private AlertDialog mCanclePasswordProtectedDialog = null;
    private Button mModifyPasswordButton = null;
    
    private Button mUpdateButton = null;
    private LinearLayout mUpdateLayout = null;
    private LinearLayout mUpdateBottomLine = null;
    
    /**
     * Set on touch and cleared before each setChecked call made in code, so the checked-change
     * listener opens a dialog only after the user touched the toggle.
     */
    private boolean mIsPressedToggleButton = false; // toggleButton是否已经被按过
    /**
     * Records which password dialog was opened last, so the error dialog's OK button can show that
     * same dialog again.
     */
    private enum DialogType{
        CREATE_DIALOG,MODIFY_DIALOG,CANCLE_DIALOG
    };
    private DialogType mDialogType = null;
    
    /**
     * A password dialog closed with the back key or a tap outside leaves protection as it is
     * stored, and the toggle shows that again, with the flag cleared so no dialog fires.
     */
    private DialogInterface.OnCancelListener mRestoreToggleListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            setToggleButtonPressed(false);
            // A non-empty list means a password is stored, so the toggle goes back to on; an empty
            // list sets it back to off.
            mToggleButton.setChecked(AppManager.getInstance().getLocalConfigureInfoList().size() > 0);
        }
    };
    
    /**
     * Factory that creates the fragment with its tag already in the arguments.
     */
    public static SettingsLocalFragment newInstance(){
        SettingsLocalFragment settingsLocalFragment = new SettingsLocalFragment();
        
        Bundle bundle = new Bundle();
        // Tags this fragment instance through its arguments. The value here is FRAGMENT_TAG_VALUE,
        // 2.
        bundle.putInt(FinalInfo.FRAGMENT_TAG_KEY, FRAGMENT_TAG_VALUE);
        settingsLocalFragment.setArguments(bundle);
        
        return settingsLocalFragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_local_fragment, container, false);
        // 获取LocalConfigureManager对象
        mLocalConfigureManager = getMainActivity().getLocalConfigureManager();
        
        // 创建密码对话框
        createPasswordDialog();
        
        // 输入不合法对话框
        createInvalidateDialog();
        
        // 修改密码对话框
        modifyPasswordDialog();
        
        // 取消本地保护密码对话框
        canclePasswordProtectedDialog();
        
        // 初始化页面
        findViews(view);
        
        // 事件监听
        setListener();
        
        return view;
    }
    
    /**
     * 初始化页面
     * 
     * @param parentView
     */
    private void findViews(View parentView) {
        // findViews sets the toggle's starting state before setListener attaches the change
        // listener, so that first setChecked cannot open a dialog.
        mToggleButton = (ToggleButton) parentView.findViewById(R.id.local_configure_password_togglebutton);
        mModifyPasswordButton = (Button) parentView.findViewById(R.id.local_configure_modify_button);
        mUpdateLayout = (LinearLayout) parentView.findViewById(R.id.update_layout);
        mUpdateBottomLine = (LinearLayout) parentView.findViewById(R.id.update_bottom_line);
        mUpdateButton = (Button) parentView.findViewById(R.id.local_configure_update_button);
        // When there is no new version, INVISIBLE hides the update row and its divider but keeps
        // their space in the layout.
        if(AppManager.getInstance().getMainActivity().isHaveNewVersion()){
        	mUpdateLayout.setVisibility(View.VISIBLE);
        	mUpdateBottomLine.setVisibility(View.VISIBLE);
        }else{
        	mUpdateLayout.setVisibility(View.INVISIBLE);
        	mUpdateBottomLine.setVisibility(View.INVISIBLE);
        }
        
        // An empty list means no password is stored: the toggle shows off and the modify button is
        // removed from the layout.
        if (AppManager.getInstance().getLocalConfigureInfoList().size() <= 0) { // 隐藏保护
            setToggleButtonPressed(false);
            mToggleButton.setChecked(false);
            mModifyPasswordButton.setVisibility(View.GONE);
        } else { // 开启保护
            setToggleButtonPressed(false);
            mToggleButton.setChecked(true);
            mModifyPasswordButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 事件监听
     */
    private void setListener() {
        // 触摸Touch事件
        mToggleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the toggle still take the touch and flip its state. The
                // flag stays true until a dialog button or the cancel listener clears it.
                setToggleButtonPressed(true);
                
                return false;
            }
        });
        
        // 软件升级处理
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands CheckUpdates.UPDATE_URI to whichever app handles ACTION_VIEW for it.
				Uri uri = Uri.parse(CheckUpdates.UPDATE_URI);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});
        
        // 密码开关监听
        mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                // When this runs, the toggle already shows the new state. With no stored password
                // a tap turns it on and opens the create dialog. With a stored password a tap
                // turns it off and opens the remove dialog. The Cancel buttons then set the toggle
                // back.
                if(isToggleButtonPressed()){ 
                    if (AppManager.getInstance().getLocalConfigureInfoList().size() <= 0) { // 创建密码
                        mCreatePasswordEditText.setText("");
                        mCreateCheckPasswordEditText.setText("");
                        mCreatePasswordAlertDialog.show();
                        // Set right after show(); the error dialog can only appear from this
                        // dialog's OK, so the type is always set by then.
                        setDialogType(DialogType.CREATE_DIALOG);
                    } else { // 解除密码
                        mCancleEditText.setText("");
                        mCanclePasswordProtectedDialog.show();
                        setDialogType(DialogType.CANCLE_DIALOG);
                    }
                }
            }
        });
        
        // 修改密码按钮监听
        mModifyPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog objects are reused, so the fields are cleared before each show to
                // drop earlier input.
                mModifyOldEditText.setText("");
                mModifyPasswordEditText.setText("");
                mModifyCheckPasswordEditText.setText("");
                mModifyPasswordAlertDialog.show();
                setDialogType(DialogType.MODIFY_DIALOG);
            }
        });
    }
    
    /**
     * create password Dialog
     */
    private void createPasswordDialog() {
        // Inflated without a parent because the AlertDialog hosts this view.
        View textEntryView = LayoutInflater.from(getMainActivity()).inflate(R.layout.settings_local_create_password_dialog, null);
        mCreatePasswordEditText = (EditText) textEntryView.findViewById(R.id.local_dialog_password_create_editview);
        mCreateCheckPasswordEditText = (EditText) textEntryView.findViewById(R.id.local_dialog_password_create_check_editview);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setTitle(R.string.local_configure_create_password);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed, so an entry of only spaces becomes empty and gets the
                // empty-password message.
                String createPassword = mCreatePasswordEditText.getText().toString().trim();
                String createCheckPassword = mCreateCheckPasswordEditText.getText().toString().trim();
                if (createPassword == null
                        || createPassword.equals("")
                        || createCheckPassword == null
                        || createCheckPassword.equals("")) {
                    String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_PASSWORD_NULL);
                    mInfoInValidateAlertDialog.setTitle(R.string.hint);
                    mInfoInValidateAlertDialog.setMessage(str);
                    mInfoInValidateAlertDialog.show();
                    
                    return;
                }
                
                // For example "abc" against "abd" fails here, and nothing is stored.
                if (!createPassword.equals(createCheckPassword)) { // 两次密码输入不一致
                    // 输入不合法对话框处理
                    String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_APPLICATION_PASSWORD_NOT_MATCH);
                    mInfoInValidateAlertDialog.setTitle(R.string.hint);
                    mInfoInValidateAlertDialog.setMessage(str);
                    mInfoInValidateAlertDialog.show();
                    
                    return;
                }
                
                LocalConfigureInfo localConfigureInfo = new LocalConfigureInfo();
                localConfigureInfo.setPassword(createPassword);
                
                // The password is stored first, then the in-memory list is emptied and given this
                // one entry, so entry 0 is the password the remove and modify dialogs check.
                mLocalConfigureManager.addLocalConfigure(localConfigureInfo);
                
                // 清空localConfigureInfoList,再加入localConfigureInfo
                AppManager.getInstance().getLocalConfigureInfoList().clear();
                AppManager.getInstance().getLocalConfigureInfoList().add(localConfigureInfo);
                // "修改密码"按钮显示
                mModifyPasswordButton.setVisibility(View.VISIBLE);
            }
        });
        
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared before setChecked(false), so the change listener does not
                // open another dialog while the toggle goes back to off.
                setToggleButtonPressed(false);
                mToggleButton.setChecked(false);
            }
        });
        // Back key or a tap outside the dialog: the toggle goes back to the stored state.
        builder.setOnCancelListener(mRestoreToggleListener);
        mCreatePasswordAlertDialog = builder.create();
    }
    
    /**
     * input is invalidate Dialog
     */
    private void createInvalidateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        // A default message only; every caller sets its own message before show().
        String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_APPLICATION_PASSWORD_WRONG);
        builder.setTitle(R.string.hint);
        builder.setMessage(str);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reopens the dialog that failed with empty fields. For example, two different new
                // passwords in the create dialog lead to the mismatch message, and OK here shows
                // the create dialog again, cleared.
                switch (getDialogType()) {
                    case CREATE_DIALOG:
                        mCreatePasswordEditText.setText("");
                        mCreateCheckPasswordEditText.setText("");
                        mCreatePasswordAlertDialog.show();
                        break;
                    case MODIFY_DIALOG:
                        mModifyOldEditText.setText("");
                        mModifyPasswordEditText.setText("");
                        mModifyCheckPasswordEditText.setText("");
                        mModifyPasswordAlertDialog.show();
                        break;
                    case CANCLE_DIALOG:
                        mCancleEditText.setText("");
                        mCanclePasswordProtectedDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
        // Dismissing the error dialog ends the attempt, so the toggle goes back to the stored
        // state.
        builder.setOnCancelListener(mRestoreToggleListener);
        mInfoInValidateAlertDialog = builder.create();
    }
    
    /**
     * cancle password protected Dialog
     */
    private void canclePasswordProtectedDialog() {
        View textEntryView = LayoutInflater.from(getMainActivity()).inflate(R.layout.settings_local_cancle_password_dialog, null);
        mCancleEditText = (EditText) textEntryView.findViewById(R.id.local_dialog_password_cancle_editview);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setTitle(R.string.local_configure_please_input_password);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 解除保护密码
                String canclePassword = mCancleEditText.getText().toString();
                if (canclePassword != null
                        && !canclePassword.equals("")
                        && canclePassword.equals(AppManager.getInstance().getLocalConfigureInfoList().get(0).getPassword())) {
                    // The stored record is removed first, then the in-memory list is cleared; the
                    // toggle is already off from the user's tap.
                    mLocalConfigureManager.removeLocalConfigure(AppManager.getInstance().getLocalConfigureInfoList().get(0));
                    
                    // 解除保护
                    AppManager.getInstance().getLocalConfigureInfoList().clear();
                    mModifyPasswordButton.setVisibility(View.INVISIBLE);
                } else {
                    String str = "";
                    // Empty input gets the empty-password message; any other mismatch gets the
                    // wrong-password message.
                    if(canclePassword == null || canclePassword.equals("")){
                        str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_PASSWORD_NULL);
                    }else{
                        str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_APPLICATION_PASSWORD_WRONG);
                    }
                    
                    // 输入不合法对话框处理
                    mInfoInValidateAlertDialog.setTitle(R.string.hint);
                    mInfoInValidateAlertDialog.setMessage(str);
                    mInfoInValidateAlertDialog.show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal was abandoned, so the toggle goes back to on, with the flag cleared
                // first so no dialog opens.
                setToggleButtonPressed(false);
                mToggleButton.setChecked(true);
            }
        });
        builder.setOnCancelListener(mRestoreToggleListener);
        mCanclePasswordProtectedDialog = builder.create();
    }
    
    /**
     * modify password Dialog
     */
    private void modifyPasswordDialog() {
        // Declared final so the OK handler can use this view's window token to hide the keyboard.
        final View textEntryView = LayoutInflater.from(getMainActivity()).inflate(R.layout.settings_local_modify_password_dialog, null);
        mModifyOldEditText = (EditText) textEntryView.findViewById(R.id.local_dialog_password_modify_old_password_editview);
        mModifyPasswordEditText = (EditText) textEntryView.findViewById(R.id.local_dialog_password_modify_new_password_editview);
        mModifyCheckPasswordEditText = (EditText) textEntryView.findViewById(R.id.local_dialog_password_modify_check_password_editview);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
        builder.setTitle(R.string.local_configure_modify_password);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(textEntryView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
                }
                
                String oldPassword = mModifyOldEditText.getText().toString().trim();
                String modifyPassword = mModifyPasswordEditText.getText().toString().trim();
                String modifyCheckPassword = mModifyCheckPasswordEditText.getText().toString().trim();
                
                if (oldPassword == null
                        || oldPassword.equals("")
                        || modifyPassword == null
                        || modifyPassword.equals("")
                        || modifyCheckPassword == null
                        || modifyCheckPassword.equals("")) {
                    
                    // 输入不合法对话框处理
                    String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_PASSWORD_NULL);
                    mInfoInValidateAlertDialog.setTitle(R.string.hint);
                    mInfoInValidateAlertDialog.setMessage(str);
                    mInfoInValidateAlertDialog.show();
                    
                    return;
                }
                
                // Checks run in order: empty fields, then the old password, then whether the two
                // new entries match. A wrong old password together with different new entries
                // shows only the old-password message.
                if (!oldPassword.equals(AppManager.getInstance().getLocalConfigureInfoList().get(0).getPassword())) { // 旧密码不正确
                    // 输入不合法对话框处理
                    String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_APPLICATION_OLD_PASSWORD_WRONG);
                    mInfoInValidateAlertDialog.setTitle(R.string.hint);
                    mInfoInValidateAlertDialog.setMessage(str);
                    mInfoInValidateAlertDialog.show();
                    
                    return;
                } else if (!modifyPassword.equals(modifyCheckPassword)) { // 两次输入的新密码不一致
                    // 输入不合法对话框处理
                    String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_APPLICATION_PASSWORD_NOT_MATCH);
                    mInfoInValidateAlertDialog.setTitle(R.string.hint);
                    mInfoInValidateAlertDialog.setMessage(str);
                    mInfoInValidateAlertDialog.show();
                    
                    return;
                } else {
                    // Entry 0 is changed in memory, then that same object is stored again through
                    // upDataLocalConfigure.
                    AppManager.getInstance().getLocalConfigureInfoList().get(0).setPassword(modifyPassword);
                    mLocalConfigureManager.upDataLocalConfigure(AppManager.getInstance().getLocalConfigureInfoList().get(0));
                    
                    // The flag is cleared first, so re-asserting the on state cannot open a
                    // dialog.
                    setToggleButtonPressed(false);
                    mToggleButton.setChecked(true);
                    
                    return;
                }
                
            }
        });
        
        // Cancel changes nothing; this dialog has no cancel listener because changing the password
        // never touches the toggle.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        mModifyPasswordAlertDialog = builder.create();
    }
    
    private void setDialogType(DialogType type) {
        mDialogType = type;
    }
    
    private DialogType getDialogType() {
        return mDialogType;
    }
    
    private void setToggleButtonPressed(boolean isPressed){
        mIsPressedToggleButton = isPressed;
    }
    
    /**
     * Read by the toggle's change listener to tell a user tap from a setChecked call made in code.
     */
    public boolean isToggleButtonPressed(){
        return mIsPressedToggleButton;
    }
}
