/*
 * Tests of the PTZ panel's preset list. The first test opens the preset tab on the front door
 * channel and expands the group at position 2. In that group's child row it sets preset 3, goes to
 * it, clears it and goes to it again. The caption must then show the recorder's refusal. The
 * second test builds a SettingsPresetExpandableListAdapter directly, with one group holding
 * presets 3 and 5 whose listeners record the index they get. It checks that building the second
 * child's view does not retarget the first row's goto button.
 */
package com.elvoro.ClearVisionHD.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.fragment.SettingsPresetExpandableListAdapter;
import com.elvoro.ClearVisionHD.manager.PTZNotFullControl;

/**
 * The preset list of the PTZ panel: set, go to and clear a preset of the selected window's
 * camera. The recorder stand-in refuses to go to a preset that is not set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetTest {

	@Test
	public void setGoToAndClearPresetThree() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		main.findViewById(R.id.liveview_ptz_imageview).performClick();
		main.findViewById(R.id.preset_frame_btn).performClick();
		AppDriver.pump(300);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.preset_listview);
		// The item click at position 2 expands that group, so its child row becomes list child 3.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		AppDriver.pump(300);
		// group 3 (position 2) is open: its child row is the next row of the list
		View row = list.getChildAt(3);
		AppDriver.screenshot(main, null, "livetools-preset-3");

		// The revise button is the one that sets the preset here.
		row.findViewById(R.id.preset_revise_imageview).performClick();
		AppDriver.pump(500);
		row.findViewById(R.id.preset_goto_imageview).performClick();
		AppDriver.pump(500);
		// Going to a preset that is set leaves the caption on stream status.
		assertTrue(LiveTools.caption(main), LiveTools.showsStreamStatus(main, "Home Front door"));

		row.findViewById(R.id.preset_clean_imageview).performClick();
		AppDriver.pump(500);
		row.findViewById(R.id.preset_goto_imageview).performClick();
		String refused = "Home-Front door [" + main.getString(R.string.sdk_paraminvilid_err) + "]";
		// The refusal reaches the caption later, so the test waits for it. The expected text is
		// device and channel joined by a hyphen, then the error text in brackets.
		assertTrue(LiveTools.caption(main), LiveTools.waitFor(() -> LiveTools.caption(main).equals(refused)));
	}

	@Test
	public void eachRowOfAGroupWithSeveralPresetsActsOnItsOwnPreset() throws Exception {
		// No channel is given, so no window plays and the start does not wait.
		MainActivity main = LiveTools.start(AppDriver.home());
		PTZNotFullControl ptz = main.getPTZNotFullControl();
		final List<Integer> acted = new ArrayList<Integer>();
		List<PTZNotFullControl.ShowChildInfo> presets = new ArrayList<PTZNotFullControl.ShowChildInfo>();
		for (int presetNo : new int[] {3, 5}) {
			// Each anonymous child overrides only the listener, and that listener records the
			// index it is called with.
			presets.add(ptz.new ShowChildInfo(presetNo) {
				@Override
				public PTZNotFullControl.OnPTZPresetActionListener getOnPTZPresetActionListener() {
					return (action, index) -> acted.add(index);
				}
			});
		}
		SettingsPresetExpandableListAdapter adapter = new SettingsPresetExpandableListAdapter(main,
				Arrays.asList(ptz.new ShowGroupInfo(3, "03", presets)));
		// A null convertView makes each call build a new view. The second child's view is built
		// after the first, with isLastChild true.
		View first = adapter.getChildView(0, 0, false, null, null);
		adapter.getChildView(0, 1, true, null, null);
		first.findViewById(R.id.preset_goto_imageview).performClick();
		// Only preset 3 may be recorded, so the first row still acts on its own preset.
		assertEquals(Arrays.asList(3), acted);
	}
}
