/*
 * Lets the user browse the saved devices, view one, add a new one or edit an existing one, all
 * inside one fragment that swaps between a list panel and a form panel. The current panel is held
 * in mCurrentDeviceFrame. Each transition first sets that state and then calls DeviceFrameInit,
 * which applies titles, button labels and visibilities. The register-type spinner decides which
 * address, alias and port fields are shown and how the port is derived. Saving validates the form
 * with checkDeviceInfo, updates mEditDevice, and then runs SaveAsyncTask, which logs the device
 * in, stores it through DeviceManager and refreshes the list and channel index when it finishes.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.component.CustomToast;
import com.elvoro.ClearVisionHD.database.HKDBDec;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.device.LoginDeviceUpdateStruct;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsDeviceFragment extends BaseFragment {
    private static String TAG = "SettingsDeviceFragment";
    /**
     * Stored into the arguments of every instance built by newInstance under
     * FinalInfo.FRAGMENT_TAG_KEY.
     */
    private static int FRAGMENT_TAG_VALUE = 0;

    /**
     * Form inputs shared by the add, edit and read panels; setComponentValuesByDevice fills them
     * from a device and the save handler reads them back.
     */
    private EditText mDeviceNameEditText,mDeviceAliasEditText,mAddressEditText,
            mPortEditText,mUserNameEditText,mPasswordEditText,mChannelNumEditText;

    private TextView mTitleTextView,mAddressTextView;
    private Button mAddSaveEditButton;
    private Button mStartLiveButton;
    private Button mCancleButton;

    /**
     * Its position selects the register mode; the listener in setListener maps position 0, 1 and 2
     * onto the FinalInfo mode constants.
     */
    private Spinner mRegisterTypeSpinner;
    private AdapterView.OnItemSelectedListener mSpinnerListener;

    private TextView mLoginInfoTextView;
    private LinearLayout mViewParent,mCancleFrame;
    private TableRow mTableRow,mDeviceAliasTableRow;
    private TextView mDeviceAliasTitle;
    /**
     * Read by every click handler to decide the next panel; only setCurrentDeviceFrame writes it,
     * and it does not change the UI until DeviceFrameInit is called.
     */
    private DeviceFrameEnum mCurrentDeviceFrame;

    private ListView mListView;
    private LinearLayout mSettingDeviceListFrame;
    private ScrollView mSettngDeviceEditFrame;
    private RelativeLayout mProgressFrame;
    private SettingsDeviceListAdapter mAdapter;
    /**
     * One map per device, each holding a single entry under SETTINGS_DEVICE_LIST_ITEM_KEY; the
     * adapter and refreshListData share this same list object, so it is cleared and refilled
     * rather than replaced.
     */
    private List<HashMap<String,SettingsDeviceListItemInfo>> mListData
            = new ArrayList<HashMap<String,SettingsDeviceListItemInfo>>();

    /**
     * The device shown in the read panel or edited in the modify panel; after a successful add it
     * becomes the new device, so the later read panel and the start-live button act on it.
     */
    private DeviceInfo mEditDevice;
    private DeviceManager mDeviceManager;

    private int mRegisterType = 0;          // 0 => easy ddns , 1 => only IP , 2 => ddns
    /**
     * Spinner labels, filled in createSpinnerApater; the index of each label must match the mode
     * value used for that position.
     */
    private String[] DEVREGMODE = new String[3];
    /**
     * When false, the next spinner selection of the IP mode keeps the port already in the field
     * instead of writing the default "8000"; the listener always sets it back to true.
     */
    private boolean mSpinnerSetPort = true;
    private CustomSpinnerAdapter mRegisterTypeSpinnerAdpater = null;

    /**
     * LIST_FRAME shows the device list; the other three states all use the form panel, as
     * read-only, as a blank add form, or as an edit of mEditDevice.
     */
    private enum DeviceFrameEnum {
        LIST_FRAME,
        READ_FRAME,
        ADD_EDIT,
        MODIFY_EDIT
    }

    /**
     * Builds the fragment and tags its arguments with FRAGMENT_TAG_VALUE so the host can tell
     * which settings page it is.
     */
    public static SettingsDeviceFragment newInstance () {
        SettingsDeviceFragment fragment = new SettingsDeviceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FinalInfo.FRAGMENT_TAG_KEY, FRAGMENT_TAG_VALUE);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fetches the device manager once, inflates the layout, binds views and listeners, and starts
     * in the list state. Visibilities stay as the layout defines them until the first
     * DeviceFrameInit call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mDeviceManager)
            mDeviceManager = AppManager.getInstance().getDeviceManager();

        mViewParent = (LinearLayout) inflater.inflate(R.layout.settings_device_fragment, container, false);
        findViews(mViewParent);
        setListener();
        setCurrentDeviceFrame(DeviceFrameEnum.LIST_FRAME);
        return mViewParent;
    }

    private void findViews(View view){
        mTitleTextView = (TextView) view.findViewById(R.id.device_manager_title);
        mAddSaveEditButton = (Button) view.findViewById(R.id.device_add_button);
        mCancleFrame = (LinearLayout) view.findViewById(R.id.device_cancle_button_layout);
        mCancleButton = (Button) view.findViewById(R.id.device_cancle_button);
        // Padding values are raw pixels, as setPadding expects.
        mCancleButton.setPadding(16,0,10,0);

        // The adapter must exist before refreshListData at the end of this method, because that
        // call notifies it.
        mAdapter =  new SettingsDeviceListAdapter(getMainActivity(), this, mListData);
        mListView = (ListView) view.findViewById(R.id.setting_device_listview);
        mListView.setAdapter(mAdapter);

        mSettingDeviceListFrame = (LinearLayout) view.findViewById(R.id.setting_device_list_frame);
        mSettngDeviceEditFrame = (ScrollView) view.findViewById(R.id.setting_device_edit_frame);
        mProgressFrame = (RelativeLayout) view.findViewById(R.id.setting_device_login_progress_frame);

        mDeviceNameEditText = (EditText) view.findViewById(R.id.device_edit_name);
        mDeviceAliasTableRow = (TableRow) view.findViewById(R.id.device_alias_row);
        mDeviceAliasTitle = (TextView) view.findViewById(R.id.device_alias_title);
        mDeviceAliasEditText = (EditText) view.findViewById(R.id.device_edit_alias);

        mAddressTextView = (TextView) view.findViewById(R.id.device_address_title);

        mAddressEditText = (EditText) view.findViewById(R.id.device_edit_address);
        mTableRow = (TableRow) view.findViewById(R.id.device_port_row);
        mPortEditText = (EditText) view.findViewById(R.id.device_edit_port);

        mUserNameEditText = (EditText) view.findViewById(R.id.device_edit_user_name);
        mPasswordEditText = (EditText) view.findViewById(R.id.device_edit_password);
        mChannelNumEditText = (EditText) view.findViewById(R.id.device_edit_channel);

        mLoginInfoTextView = (TextView) view.findViewById(R.id.login_device_info_textview);
        mLoginInfoTextView.setVisibility(View.INVISIBLE);
        mRegisterTypeSpinner = (Spinner) view.findViewById(R.id.device_register_type_spinner);
        mStartLiveButton = (Button) view.findViewById(R.id.deviceedit_startlive_button);
        // Fills the list from the current device list; the spinner is set up afterwards, once its
        // view has been found.
        refreshListData();
        createSpinnerApater();
    }

    /**
     * Resolves the three mode labels from resources and gives the spinner an adapter that draws
     * them at the device-editor text size.
     */
    public void createSpinnerApater () {
        DEVREGMODE[0] = getString(R.string.easy_ddns);
        DEVREGMODE[1] = getString(R.string.ip_domain);
        DEVREGMODE[2] = getString(R.string.ddns);

        mRegisterTypeSpinnerAdpater = new CustomSpinnerAdapter(getMainActivity(),
                android.R.layout.simple_spinner_item, DEVREGMODE);
        mRegisterTypeSpinner.setAdapter(mRegisterTypeSpinnerAdpater);
        mRegisterTypeSpinner.setPrompt(getString(R.string.device_register_type));
    }

    /**
     * Rebuilds mListData in the same order as AppManager's device list. The list click handler
     * relies on that order, because it uses the clicked position as an index into the device list.
     */
    public void refreshListData () {
        mListData.clear();
        for (DeviceInfo deivce : AppManager.getInstance().getDeviceList()) {
            SettingsDeviceListItemInfo item = new SettingsDeviceListItemInfo(R.drawable.list_device, deivce.getName(), deivce);
            HashMap<String,SettingsDeviceListItemInfo> hashMap = new HashMap<String,SettingsDeviceListItemInfo>();
            hashMap.put(FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY, item);
            mListData.add(hashMap);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Locks or unlocks the form for the read panel versus the edit panels; the channel-count field
     * is not changed here.
     */
    private void setEditsEnable (boolean isEnable) {
        // Focus is cleared first so no field that is about to be disabled keeps the cursor.
        mDeviceNameEditText.clearFocus();
        mDeviceAliasEditText.clearFocus();
        mAddressEditText.clearFocus();
        mPortEditText.clearFocus();
        mUserNameEditText.clearFocus();
        mPasswordEditText.clearFocus();

        mDeviceNameEditText.setEnabled(isEnable);
        mDeviceAliasEditText.setEnabled(isEnable);
        mAddressEditText.setEnabled(isEnable);
        mPortEditText.setEnabled(isEnable);
        mUserNameEditText.setEnabled(isEnable);
        mPasswordEditText.setEnabled(isEnable);
        mRegisterTypeSpinner.setEnabled(isEnable);
    }

    /**
     * Applies the UI for whatever state was last set with setCurrentDeviceFrame. The main button
     * reads Add in the list, Edit in the read panel and Save in both edit panels, and the button
     * row with cancel is hidden only in the list.
     */
    private void DeviceFrameInit () {
        // Any login error left from a previous save is hidden on every transition; onPostExecute
        // shows it again only after a failed login.
        mLoginInfoTextView.setVisibility(View.INVISIBLE);

        switch (getCurrentDeviceFrame()) {
            case LIST_FRAME:
                mTitleTextView.setText(R.string.configure_device_manager);
                mAddSaveEditButton.setText(R.string.add);
                mSettingDeviceListFrame.setVisibility(View.VISIBLE);
                mSettngDeviceEditFrame.setVisibility(View.GONE);
                mCancleFrame.setVisibility(View.GONE);
                break;
            // The cancel button goes back to the device list from here, while from the modify
            // panel it is labelled cancel and returns to the read panel.
            case READ_FRAME:
                setEditsEnable(false);
                mTitleTextView.setText(R.string.device_info);
                mAddSaveEditButton.setText(R.string.edit);
                mSettingDeviceListFrame.setVisibility(View.GONE);
                mSettngDeviceEditFrame.setVisibility(View.VISIBLE);
                mCancleFrame.setVisibility(View.VISIBLE);
                mCancleButton.setText(R.string.configure_device_manager);
                break;
            // Prefills a fresh form with default credentials, the easy-DDNS server address and the
            // first free demo name.
            case ADD_EDIT:
                setEditsEnable(true);
                mTitleTextView.setText(R.string.add_device);
                mAddSaveEditButton.setText(R.string.save);
                mSettingDeviceListFrame.setVisibility(View.GONE);
                mSettngDeviceEditFrame.setVisibility(View.VISIBLE);
                mCancleFrame.setVisibility(View.VISIBLE);
                mCancleButton.setText(R.string.configure_device_manager);
                // Used only if the search below finds nothing free.
                String tempName = "Demo 01";

                // pick the first "Demo NN" name that no existing device uses
                for (int i = 0, j = 0; i < (AppManager.getInstance().getDeviceList().size() + 1); i++, j = 0) {
                    // Candidate numbers run from 1 up to the device count plus one. For example,
                    // with devices named from numbers 1 and 3, candidate 1 matches and leaves j at
                    // 0, candidate 2 matches nobody and is taken.
                    String testName = "Demo " + Utility.pad(i + 1);
                    // j counts the devices whose name differs from the candidate; a match breaks
                    // out early, so j stays below the list size.
                    for (DeviceInfo d : AppManager.getInstance().getDeviceList()) {
                        if (testName.equals(d.getName())) {
                            break;
                        } else {
                            j++;
                        }
                    }

                    // j only equals the list size when no device carries the candidate name; the
                    // loop header resets j to 0 for the next candidate.
                    if (j == AppManager.getInstance().getDeviceList().size()) {
                        tempName = testName;
                        break;
                    }
                }

                mDeviceNameEditText.setText(tempName);
                mDeviceAliasEditText.setText("");

                // Selecting position 0 also runs the spinner listener, which in ADD_EDIT writes
                // the easy-DDNS default address again.
                mRegisterTypeSpinner.setSelection(0);
                mAddressEditText.setText(R.string.easy_ddns_default_address);
                mUserNameEditText.setText("admin");
                mPasswordEditText.setText("12345");
                mChannelNumEditText.setText("0");
                break;
            // Field values are kept as they are, so the form still shows the device that was
            // loaded into the read panel.
            case MODIFY_EDIT:
                setEditsEnable(true);
                mTitleTextView.setText(R.string.edit_device);
                mAddSaveEditButton.setText(R.string.save);
                mSettingDeviceListFrame.setVisibility(View.GONE);
                mSettngDeviceEditFrame.setVisibility(View.VISIBLE);
                mCancleFrame.setVisibility(View.VISIBLE);
                mCancleButton.setText(R.string.cancel);
                break;
            default:
                break;
        }
    }

    /**
     * Copies a device into the form. The address comes from the plain address in IP mode and from
     * the DDNS address in the other modes, and the port field is only written in IP mode.
     */
    private void setComponentValuesByDevice (DeviceInfo device) {
        String tempAddress;
        if (device.getRegMode() == FinalInfo.IP_DOMAIN_MODE) {
            tempAddress = device.getAddress();
            mPortEditText.setText("" + device.getPort());
        }
        else
            tempAddress = device.getDDNSAddress();

        mDeviceNameEditText.setText(device.getName());
        mDeviceAliasEditText.setText(device.getAliaName());

        mAddressEditText.setText(tempAddress);
        // Clears the flag before changing the selection so that the listener, on switching to IP
        // mode, keeps the device's own port rather than the "8000" default.
        setSpinnerSetPort(false);
        // Uses the stored register mode directly as the spinner position, which works only while
        // the mode constants equal positions 0, 1 and 2.
        mRegisterTypeSpinner.setSelection(device.getRegMode());
        mUserNameEditText.setText(device.getUserName());
        mPasswordEditText.setText("" + device.getPassword());
        // Shows the number of channels the device currently holds, not a value typed by the user.
        mChannelNumEditText.setText("" + device.getChannelVector().size());
        mViewParent.requestLayout();
    }

    /**
     * Wires the spinner, the main button, cancel, list clicks and the start-live button; called
     * once from onCreateView after findViews, since every listener needs its view.
     */
    private void setListener () {
        // Each mode shows its own set of rows and labels and sets mRegisterType, which the save
        // handler and checkDeviceInfo read later.
        mSpinnerListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: // easy ddns
                        mRegisterType = FinalInfo.EASY_DDNS_MODE;
                        mDeviceAliasTableRow.setVisibility(View.VISIBLE);
                        mDeviceAliasTitle.setText(R.string.device_alias);
                        // In the add panel a mode change loads default addresses. In the other
                        // panels it reloads the matching address from mEditDevice, so that device
                        // must be set before the spinner fires there.
                        if (getCurrentDeviceFrame() == DeviceFrameEnum.ADD_EDIT)
                            mAddressEditText.setText(R.string.easy_ddns_default_address);
                        else
                            mAddressEditText.setText(mEditDevice.getDDNSAddress());
                        mTableRow.setVisibility(View.GONE);
                        mAddressTextView.setText(R.string.server_address);
                        break;
                    case 1: // only IP
                        if (getCurrentDeviceFrame() == DeviceFrameEnum.ADD_EDIT)
                            mAddressEditText.setText("");
                        else
                            mAddressEditText.setText(mEditDevice.getAddress());
                        mRegisterType = FinalInfo.IP_DOMAIN_MODE;
                        mDeviceAliasTableRow.setVisibility(View.GONE);
                        mTableRow.setVisibility(View.VISIBLE);
                        // The default port is written only when the flag is true;
                        // setComponentValuesByDevice clears it to keep a loaded port.
                        if (isSpinnerSetPort())
                            mPortEditText.setText("8000");
                        mAddressTextView.setText(R.string.device_address);
                        break;
                    case 2: // ddns
                        if (getCurrentDeviceFrame() == DeviceFrameEnum.ADD_EDIT)
                            mAddressEditText.setText("");
                        else
                            mAddressEditText.setText(mEditDevice.getDDNSAddress());
                        mTableRow.setVisibility(View.GONE);
                        mDeviceAliasTableRow.setVisibility(View.VISIBLE);
                        mDeviceAliasTitle.setText(R.string.device_mark);
                        mRegisterType = FinalInfo.IPSERVER_MODE;
                        mAddressTextView.setText(R.string.server_address);
                        break;
                }
                // Restores default behaviour, so only the first IP-mode selection after loading a
                // device keeps that device's port.
                setSpinnerSetPort(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        mRegisterTypeSpinner.setOnItemSelectedListener(mSpinnerListener);

        // Acts as Add or Edit in the list and read panels, which only switch panels, and as Save
        // in the two edit panels.
        mAddSaveEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getInstance().getMainActivity().hideSoftInputWindow();
                // The state is captured before any transition, because the branches below both
                // test it and then change it.
                DeviceFrameEnum oldDeviceFrame = getCurrentDeviceFrame();

                // The device-count limit is checked only when saving a new device; editing an
                // existing one is allowed even at the limit.
                if (oldDeviceFrame == DeviceFrameEnum.ADD_EDIT && AppManager.getInstance().getDeviceList().size() >= DeviceManager.MAX_DEVICE_NUM) {
                    String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NUM_FULL);
                    CustomToast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (oldDeviceFrame == DeviceFrameEnum.ADD_EDIT || oldDeviceFrame == DeviceFrameEnum.MODIFY_EDIT) {
                    // The name and alias are trimmed, while the user name and password below are
                    // used exactly as typed.
                    String deviceName = mDeviceNameEditText.getText().toString().trim();
                    String aliasName = "";

                    // The alias is used in both DDNS modes and stays empty in IP mode.
                    if (mRegisterType == FinalInfo.IP_DOMAIN_MODE) // only IP
                        aliasName = "";
                    else if (mRegisterType == FinalInfo.EASY_DDNS_MODE || mRegisterType == FinalInfo.IPSERVER_MODE)
                        aliasName = mDeviceAliasEditText.getText().toString().trim();

                    String ip = mAddressEditText.getText().toString().trim();
                    // The port comes from the field only in IP mode, with an empty field giving
                    // the default port; the two DDNS modes use fixed ports.
                    int port = HKDBDec.DEVICE_DEFAULT_PORT;
                    if (FinalInfo.IP_DOMAIN_MODE == mRegisterType) {
                        try {
                            port = ((mPortEditText.getText().toString() == null) || mPortEditText.getText().toString().equals("")) ?
                                HKDBDec.DEVICE_DEFAULT_PORT : Integer.valueOf(mPortEditText.getText().toString()).intValue();
                        } catch (NumberFormatException e) {
                            // A number too long for an int is refused by checkDeviceInfo below.
                        }
                    } else if (mRegisterType == FinalInfo.EASY_DDNS_MODE){
                        port = FinalInfo.EASY_DDNS_PORT;
                    } else if (FinalInfo.IPSERVER_MODE == mRegisterType) {
                        port = FinalInfo.IPSERVER_PORT;
                    }

                    String username = mUserNameEditText.getText().toString();
                    String password = mPasswordEditText.getText().toString();

                    // checkDeviceInfo returns null when every field passes, otherwise the message
                    // for the first failing field.
                    String infoError = checkDeviceInfo(deviceName, aliasName, mRegisterType, ip, mPortEditText.getText().toString(),
                            username, password);
                    if (null == infoError) {
                        // The new object is used for the duplicate checks; for an edit, the
                        // changes are copied into mEditDevice further down.
                        DeviceInfo device = new DeviceInfo(deviceName, aliasName, mRegisterType, ip, port, username, password);
                        // An ID of -1 marks a device that is not stored yet, which is what makes
                        // the check below pick the name test for a new device.
                        if (oldDeviceFrame == DeviceFrameEnum.MODIFY_EDIT)
                            device.setID(mEditDevice.getID());
                        else
                            device.setID(-1);

                        // For an edit, the name test leaves mEditDevice out, so keeping the same
                        // name is not reported as a duplicate.
                        if (device.getID() > -1) {
                            if (mDeviceManager.isModifyDeviceNameExist(device.getName(), mEditDevice)) {
                                String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST);
                                CustomToast.makeText(getMainActivity(), str, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (mDeviceManager.deviceNameExist(device.getName())) {
                                String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_EXIST);
                                CustomToast.makeText(getMainActivity(), str, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Checked after the name tests, so a clash on the name is reported before
                        // a clash on the device itself.
                        boolean isExist = mDeviceManager.isDeviceExist(device);
                        if (isExist) {
                            String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(InfoManager.ERROR_DEVICE_EXIST);
                            CustomToast.makeText(getMainActivity(), str, Toast.LENGTH_SHORT).show();
                        } else {
                            boolean isAddAction = false , isNeedDelete = false;
                            // For an edit, the existing object is updated in place, so that object
                            // is the one that gets saved.
                            if (oldDeviceFrame == DeviceFrameEnum.MODIFY_EDIT) {
                                isAddAction = false;
                                // Must run before the setters below, because it compares the old
                                // values held in mEditDevice with the new device.
                                isNeedDelete = mEditDevice.isNeedDeleteOldDevice(device);
                                mEditDevice.setName(deviceName);
                                mEditDevice.setRegMode(mRegisterType);
                                if (mRegisterType == FinalInfo.IP_DOMAIN_MODE) {
                                    mEditDevice.setAddress(ip);
                                    mEditDevice.setPort(port);
                                } else if (mRegisterType == FinalInfo.EASY_DDNS_MODE || mRegisterType == FinalInfo.IPSERVER_MODE) {
                                    mEditDevice.setAliasName(aliasName);
                                    mEditDevice.setDDNSAddress(ip);
                                    mEditDevice.setDDNSPort(port);
                                }
                                mEditDevice.setUserName(username);
                                mEditDevice.setPassword(password);
                                // Reloads the form from the updated device, which also normalises
                                // the fields to what was stored for the chosen mode.
                                setComponentValuesByDevice(mEditDevice);
                            } else {
                                isAddAction = true;
                                // A new device becomes the current one, so the read panel shown
                                // next and the start-live button both refer to it.
                                mEditDevice = device;
                                setComponentValuesByDevice(device);
                            }

                            // The save button stays disabled and the progress overlay stays shown
                            // until onPostExecute undoes both.
                            mAddSaveEditButton.setEnabled(false);
                            mProgressFrame.setVisibility(View.VISIBLE);
                            // Only the add and modify panels reach this point, so the result is
                            // always the read panel.
                            switch (oldDeviceFrame) {
                                case LIST_FRAME:
                                    setCurrentDeviceFrame(DeviceFrameEnum.ADD_EDIT);
                                    break;
                                case READ_FRAME:
                                    setCurrentDeviceFrame(DeviceFrameEnum.MODIFY_EDIT);
                                    break;
                                case ADD_EDIT:
                                case MODIFY_EDIT:
                                    setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                                    break;
                                default:
                                    break;
                            }
                            DeviceFrameInit();
                            // Turned off before the background save starts; doInBackground turns
                            // it back on when it has finished.
                            FinalInfo.setLivePlayBackButtonEnable(false);
                            // Runs the login and storage work on a background thread.
                            new SaveAsyncTask(mEditDevice, isNeedDelete, isAddAction).execute(null, null, null);
                        }
                    } else {
                        CustomToast.makeText(getMainActivity(), infoError, Toast.LENGTH_SHORT).show();
                    }
                } else if (oldDeviceFrame == DeviceFrameEnum.LIST_FRAME || oldDeviceFrame == DeviceFrameEnum.READ_FRAME) {

                    // Here the old state is the list or the read panel, so this opens a blank add
                    // form or the modify form.
                    switch (oldDeviceFrame) {
                        case LIST_FRAME:
                            setCurrentDeviceFrame(DeviceFrameEnum.ADD_EDIT);
                            break;
                        case READ_FRAME:
                            // Live view is hidden while a device is being edited; cancel or a
                            // finished save shows it again.
                            mStartLiveButton.setVisibility(View.GONE);
                            setCurrentDeviceFrame(DeviceFrameEnum.MODIFY_EDIT);
                            break;
                        case ADD_EDIT:
                        case MODIFY_EDIT:
                            setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                            break;
                        default:
                            break;
                    }
                    DeviceFrameInit();
                }
            }
        });

        // Steps back one level: read and add go to the list, and modify returns to the read panel.
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().getMainActivity().hideSoftInputWindow();
                // The state is set first and the UI is redrawn afterwards by the single
                // DeviceFrameInit call at the end.
                switch (getCurrentDeviceFrame()) {
                    case READ_FRAME:
                        setCurrentDeviceFrame(DeviceFrameEnum.LIST_FRAME);
                        mStartLiveButton.setVisibility(View.GONE);
                        break;
                    case ADD_EDIT:
                        setCurrentDeviceFrame(DeviceFrameEnum.LIST_FRAME);
                        break;
                    case MODIFY_EDIT:
                        // Throws away the edits by reloading the form from the unchanged
                        // mEditDevice.
                        setComponentValuesByDevice(mEditDevice);
                        setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                        mStartLiveButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                DeviceFrameInit();
            }
        });

        // Opens the read panel for the clicked device.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                setCurrentDeviceFrame(DeviceFrameEnum.READ_FRAME);
                DeviceFrameInit();
                // The position indexes the device list directly, which matches the row because
                // refreshListData builds the rows in the same order.
                mEditDevice = AppManager.getInstance().getDeviceList().get(position);
                setComponentValuesByDevice(mEditDevice);
                mStartLiveButton.setVisibility(View.VISIBLE);
            }
        });

        // Live view is started for mEditDevice, the device that is currently shown.
        mStartLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLiveButtonAciton();
            }
        });
    }

    /**
     * Passes the shown device to the window control and then selects the live entry in the main
     * activity.
     */
    private void startLiveButtonAciton () {
        getMainActivity().getWindowControl().saveLiveScreenStatus(mEditDevice);
        getMainActivity().setIndexBG(R.id.id_main_index_live, false);
    }

    /**
     * Runs the login and storage work for one save off the UI thread, then refreshes the form,
     * list and channel index on the UI thread.
     */
    private class SaveAsyncTask extends AsyncTask<Object, Object, Object> {
        private DeviceInfo mDeviceInfo;
        private boolean  mIsNeedDelete,mIsAddAction;

        /**
         * isNedDelete comes from isNeedDeleteOldDevice, and isAddAction is true only when saving
         * from the add panel.
         */
        public SaveAsyncTask (DeviceInfo device, boolean isNedDelete, boolean isAddAction) {
            mDeviceInfo = device;
            mIsNeedDelete = isNedDelete;
            mIsAddAction = isAddAction;
        }

        /**
         * For an edit the device is logged out first. When the changes need a replacement, the
         * stored entry is removed and the device is re-added under a fresh identity before login.
         */
        @Override
        protected Object doInBackground(Object... params) {
            LoginDeviceUpdateStruct struct = null;
            if (!mIsAddAction) {
                mDeviceInfo.logout();
                // Replacement order: remove by the old ID, renew the device, add it again, then
                // log in.
                if (mIsNeedDelete) {
                    mDeviceManager.removeDevice(mDeviceInfo.getID());
                    mDeviceInfo.reNewDevice();
                    mDeviceManager.addDevice(mDeviceInfo);
                    struct = mDeviceInfo.login(true);
                } else {
                    // For an in-place edit, login comes first so the stored record reflects it,
                    // and the channel rows are rebuilt only when a successful login reports a
                    // changed channel list.
                    struct = mDeviceInfo.login(true);
                    mDeviceManager.modifyDevice(mDeviceInfo);
                    if (struct.isLoginSuccess() && struct.isNeedUpdateChannelList())
                        AppManager.getInstance().getDbEngine().reCreateDeviceChannels(mDeviceInfo);
                }
            } else {
                // A new device is logged in before it is added to the manager.
                struct = mDeviceInfo.login(true);
                mDeviceManager.addDevice(mDeviceInfo);
            }
            // Re-enables the live and playback button from the background thread, matching the
            // disable done before execute.
            FinalInfo.setLivePlayBackButtonEnable(true);
            return struct;
        }

        /**
         * Runs on the UI thread with the login result returned by doInBackground.
         */
        @Override
        protected void onPostExecute(Object result) {
            // Online marks are updated first, before the channel index is rebuilt further down.
            ChannelIndexControl.updateOnLineDeviceMark();
            LoginDeviceUpdateStruct struct = (LoginDeviceUpdateStruct) result;
            mProgressFrame.setVisibility(View.GONE);
            mAddSaveEditButton.setEnabled(true);
            // A login error code of -1 means no network error was recorded, so no message is shown
            // in that case.
            if (!struct.isLoginSuccess() && struct.getLastNetErrorCode() != -1) {
                int errorCode = struct.getLastNetErrorCode();
                String str = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(errorCode);
                mLoginInfoTextView.setVisibility(View.VISIBLE);
                mLoginInfoTextView.setText(str);
            }
            mStartLiveButton.setEnabled(true);
            mStartLiveButton.setVisibility(View.VISIBLE);

            // The channel index is rebuilt and redrawn, then the device list is refilled, so new
            // or renamed devices appear in both.
            ChannelIndexControl.createChannelIndexData();
            AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
            refreshListData();
            // The channel count is updated after login, since login can change the device's
            // channel vector.
            mChannelNumEditText.setText("" + mDeviceInfo.getChannelVector().size());
        }

    }

    /**
     * Checks the fields in a fixed order and returns only the first error found. For example, a
     * filled name with an empty address in IP mode gives the device-address error, and the other
     * modes give the server-address error.
     */
    private String checkDeviceInfo (String deviceName, String deviceAliasName, int registerType,
            String address, String port, String userName, String password) {
        // Null means every check passed.
        String errorString = null;
        InfoManager infoManager = AppManager.getInstance().getMainActivity().getToastInfoManager();
        // An alias or mark is required only in the two DDNS modes, and its message depends on
        // which of the two is chosen.
        if (deviceName == null || deviceName.equals("")) {
            errorString = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_NAME_NULL);
        } else if (address == null || address.equals("")) {
            if (registerType == FinalInfo.IP_DOMAIN_MODE)
                errorString = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ADDR_NULL);
            else
                errorString = infoManager.getErrorStringByID(InfoManager.ERROR_SERVER_ADDR_NULL);
        } else if (registerType == FinalInfo.EASY_DDNS_MODE && (deviceAliasName == null || deviceAliasName.equals(""))) {
            errorString = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_ALIAS_NULL);
        } else if (registerType == FinalInfo.IPSERVER_MODE && (deviceAliasName == null || deviceAliasName.equals(""))) {
            errorString = infoManager.getErrorStringByID(InfoManager.ERROR_DEVICE_MARK_NULL);
        } else if (port == null || port.equals("")){
            errorString = infoManager.getErrorStringByID(InfoManager.ERROR_PORT_NULL);
        } else {
            // The value parsed here comes from the port field itself; text that is no int counts
            // as out of range.
            int portInt = 0;
            // For example, "70000" parses but is above 65535, and "abc" or a number too large for
            // an int leaves portInt at 0; both cases give the invalid-port error.
            try {
                portInt = Integer.valueOf(mPortEditText.getText().toString()).intValue();
            } catch (NumberFormatException e) {
            }
            // Only values from 1 to 65535 pass; the user name and password are checked only after
            // the port has passed.
            if (portInt < 1 || portInt > 65535) {
                errorString = infoManager.getErrorStringByID(InfoManager.ERROR_PORT_INVALID);
            } else if (userName == null || userName.equals("")) {
                errorString = infoManager.getErrorStringByID(InfoManager.ERROR_USER_NAME_NULL);
            } else if (password == null || password.equals(""))
                errorString = infoManager.getErrorStringByID(InfoManager.ERROR_PASSWORD_NULL);
        }
        return errorString;
    }

    /**
     * Changes the state only; callers must call DeviceFrameInit afterwards to update the views.
     */
    private void setCurrentDeviceFrame (DeviceFrameEnum deviceFrame) {
        mCurrentDeviceFrame = deviceFrame;
    }

    private DeviceFrameEnum getCurrentDeviceFrame () {
        return mCurrentDeviceFrame;
    }

    /**
     * Cleared by setComponentValuesByDevice and set back by the spinner listener.
     */
    private void setSpinnerSetPort (boolean isSetPort) {
        mSpinnerSetPort = isSetPort;
    }

    private boolean isSpinnerSetPort () {
        return mSpinnerSetPort;
    }

    /**
     * Draws both the closed spinner and its drop-down rows with the shared device-editor text size
     * instead of the platform default.
     */
    private class CustomSpinnerAdapter extends ArrayAdapter<String> {

        Context context;
        String[] items = new String[0];

        /**
         * Keeps its own reference to the label array so both views can read items by position.
         */
        public CustomSpinnerAdapter(final Context context,
                final int textViewResourceId, final String[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            this.context = context;
        }

        /**
         * Reuses convertView when it is given one and inflates the platform drop-down row
         * otherwise. getDimension returns pixels, which is why the size is set in COMPLEX_UNIT_PX.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.common_textsize_device_editview));
            return convertView;
        }

        /**
         * Same as getDropDownView, but builds the collapsed spinner view from the platform item
         * layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items[position]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.common_textsize_device_editview));
            return convertView;
        }
    }

}
