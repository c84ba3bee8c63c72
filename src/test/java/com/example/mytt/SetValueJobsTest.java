/*
 * Checks the set-value screens of 16- and 6-channel boards and the parsing rules behind them. The
 * tests open a board's control screen, tap its set button, pick a tab of tab_menu and edit grid
 * cells. They then tap a save button and check the Board's fields and the success toast, while
 * names and scenes are read back through DBServer and the control screen. Tab 0 is names, 1 jog, 2
 * delay, 3 cycle, 4 scenes and 5 clock and Modbus. The last tests open a screen straight through
 * screen() and feed it frames through answer() or selectTimes, so the decoding is tested without a
 * board.
 */
package com.example.mytt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.baozi.Zxing.decoding.Utils;
import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.data.CustomInfoCache;
import com.example.mytt.data.DeviceInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RelayBoardsAndCloud.Board;

/** The set-value screens (16 and 6 channels), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SetValueJobsTest {
    @Test
    public void jogDelayCycleTimes() throws Exception {
        AppHost host = new AppHost(2);
        try {
            Board b0 = host.standIn.board(0), b1 = host.standIn.board(1);
            // Preset values: the screen must read them back before cells are edited, and the saves
            // must leave untouched channels as they were.
            b0.jogTimes[2] = 300;
            b0.delayTimes[15] = 7;
            b1.cycleTimes[10] = 9;
            // Board 1 is made 6-channel, so openSet(host, 1) reaches the 6-channel screen.
            host.sixChannels(1);
            host.startOnline();
            Activity set = openSet(host, 0);
            tab(host, set, R.id.tab_menu, 1);
            assertEquals(host.app.getString(R.string.Set_Inching), text(set.findViewById(R.id.tv_title)));
            // The jog tab reads the board, so the test waits until cell 2 shows the preset 300
            // before editing.
            host.until(() -> text(cell(set, R.id.gv_click, 2)).equals("300"), 5000);
            cell(set, R.id.gv_click, 0).setText("5");
            cell(set, R.id.gv_click, 15).setText("1000");
            tap(host, set, R.id.btn_ClickSave);
            host.until(() -> b0.jogTimes[0] == 5 && b0.jogTimes[15] == 1000, 5000);
            // Only the edited cells 0 and 15 change on the board; channel 2 keeps 300.
            assertEquals(300, b0.jogTimes[2]);
            toast(host, R.string.diandong_successful);
            tab(host, set, R.id.tab_menu, 2);
            // The delay tab shows the preset 7 in its last cell.
            assertEquals("7", text(cell(set, R.id.gv_delay, 15)));
            cell(set, R.id.gv_delay, 3).setText("12");
            tap(host, set, R.id.btn_DelaySave);
            host.until(() -> b0.delayTimes[3] == 12, 5000);
            assertEquals(7, b0.delayTimes[15]);
            toast(host, R.string.yanshi_successful);

            // The first back leaves settings and the second leaves the control screen, which
            // returns to the list.
            tap(host, set, R.id.tvBack);
            tap(host, host.top(), R.id.tvBack);
            Activity set6 = openSet(host, 1);
            tab(host, set6, R.id.tab_menu, 3);
            assertEquals(host.app.getString(R.string.Set_cle), text(set6.findViewById(R.id.tv_title)));
            host.until(() -> text(cell(set6, R.id.gv_Cycle, 0)).equals("9"), 5000);  // channel 11 shown as 1
            // The 6-channel grid has exactly six rows.
            assertEquals(6, ((GridView) set6.findViewById(R.id.gv_Cycle)).getChildCount());
            cell(set6, R.id.gv_Cycle, 5).setText("20");
            tap(host, set6, R.id.btn_CycleSave);
            // Cell 5, shown as channel 6, writes cycleTimes[15]. Cell k maps to index 10 + k, just
            // as cell 0 showed index 10's value 9.
            host.until(() -> b1.cycleTimes[15] == 20, 5000);
            // Index 10 keeps 9, so the save changed only the edited channel.
            assertEquals(9, b1.cycleTimes[10]);
            toast(host, R.string.xunhuan_successful);
        } finally {
            host.close();
        }
    }

    @Test
    public void channelNames() throws Exception {
        AppHost host = new AppHost(2);
        try {
            host.sixChannels(1);
            host.startOnline();
            Activity set = openSet(host, 0);  // inputs tab first
            // Names that were never saved default to 设备 followed by the channel number counted
            // from 1.
            assertEquals("设备1", text(cell(set, R.id.gv_NickName, 0)));
            cell(set, R.id.gv_NickName, 0).setText("门");
            cell(set, R.id.gv_NickName, 4).setText("窗");
            tap(host, set, R.id.btn_NickNameSave);
            toast(host, R.string.success);
            // The second tab of tab_NickMenu reuses the same gv_NickName grid for the outputs,
            // whose defaults also count from 设备1.
            tab(host, set, R.id.tab_NickMenu, 1);
            assertEquals("设备3", text(cell(set, R.id.gv_NickName, 2)));
            assertEquals("设备12", text(cell(set, R.id.gv_NickName, 11)));
            cell(set, R.id.gv_NickName, 2).setText("灯");
            cell(set, R.id.gv_NickName, 11).setText("扇");
            tap(host, set, R.id.btn_NickNameSave);
            tap(host, set, R.id.tvBack);
            // Back on the control screen, input names appear in rcy_InputType's tv_name and output
            // names in rcy_controller1's tv_num, at the same positions as in the grids.
            assertEquals("门", shown(host, R.id.rcy_InputType, 0, R.id.tv_name));
            assertEquals("窗", shown(host, R.id.rcy_InputType, 4, R.id.tv_name));
            assertEquals("灯", shown(host, R.id.rcy_controller1, 2, R.id.tv_num));
            assertEquals("扇", shown(host, R.id.rcy_controller1, 11, R.id.tv_num));

            tap(host, host.top(), R.id.tvBack);
            Activity set6 = openSet(host, 1);
            // The 6-channel board's names grid also starts at 设备1, and its cell 5 shows at
            // position 5 of the inputs list.
            assertEquals("设备1", text(cell(set6, R.id.gv_NickName, 0)));
            cell(set6, R.id.gv_NickName, 5).setText("泵");
            tap(host, set6, R.id.btn_NickNameSave);
            tap(host, set6, R.id.tvBack);
            assertEquals("泵", shown(host, R.id.rcy_InputType, 5, R.id.tv_name));
        } finally {
            host.close();
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp")  // a small phone held sideways: the grids scroll
    public void scrolledGrids() throws Exception {
        AppHost host = new AppHost(2);
        try {
            Board b0 = host.standIn.board(0);
            // Gives channel i the jog time i + 1, so each cell's expected value follows from its
            // index.
            for (int i = 0; i < 16; i++) b0.jogTimes[i] = i + 1;
            host.sixChannels(1);
            host.startOnline();
            Activity set = openSet(host, 0);
            scroll(host, set, R.id.gv_NickName);
            GridView names = set.findViewById(R.id.gv_NickName);
            // After scrolling back to the top, every child of the grid must be on screen.
            for (int i = 0; i < names.getChildCount(); i++) assertTrue(names.getChildAt(i).isShown());
            cell(set, R.id.gv_NickName, 1).setText("门");
            tap(host, set, R.id.btn_NickNameSave);
            // Saving after a scroll must store 门 only for channel 1 and keep every other name at
            // its default.
            for (int i = 0; i < 16; i++) assertEquals(i == 1 ? "门" : "设备" + (i + 1), new DBServer(set).findName(i, b0.id(), 0).getName());
            tab(host, set, R.id.tab_menu, 1);
            host.until(() -> text(cell(set, R.id.gv_click, 0)).equals("1"), 5000);
            scroll(host, set, R.id.gv_click);
            cell(set, R.id.gv_click, 1).setText("50");
            tap(host, set, R.id.btn_ClickSave);
            toast(host, R.string.diandong_successful);
            // Only channel 1 becomes 50; every other channel keeps i + 1.
            for (int i = 0; i < 16; i++) assertEquals(i == 1 ? 50 : i + 1, b0.jogTimes[i]);

            tap(host, set, R.id.tvBack);
            tap(host, host.top(), R.id.tvBack);
            Activity set6 = openSet(host, 1);
            cell(set6, R.id.gv_NickName, 0).setText("泵");
            scroll(host, set6, R.id.gv_NickName);  // its first line leaves and is bound again
            tap(host, set6, R.id.btn_NickNameSave);
            // The 6-channel cell 0 is stored at index 10, and the edit survives its row being
            // rebound.
            assertEquals("泵", new DBServer(set6).findName(10, host.standIn.board(1).id(), 0).getName());
        } finally {
            host.close();
        }
    }

    @Test
    public void scenes() throws Exception {
        AppHost host = new AppHost(1);
        try {
            // The only board runs as 6-channel.
            host.sixChannels(0);
            host.startOnline();
            Activity ctl = host.openBoard(0);  // opened while no scene exists
            Spinner picked = ctl.findViewById(R.id.sp_Programme);
            Activity set = settings(host, ctl);
            // Row -1 adds a scene, here A with channel 1.
            scene(host, set, -1, "A", 1);
            assertEquals("A:1", scenes(host, set));
            // An empty name is refused with a toast and the edit screen stays open, so the next
            // line leaves it with its own back button.
            scene(host, set, -1, "", 1);
            toast(host, R.string.name_not_null);
            tap(host, host.top(), R.id.tvBack);
            scene(host, set, -1, "B", 2);
            scene(host, set, -1, "C", 6);
            // Editing row 0 renames A to A2 and moves it to channel 3 without adding a row.
            scene(host, set, 0, "A2", 3);
            assertEquals("A2:3 B:2 C:6", scenes(host, set));
            tap(host, set, R.id.tvBack);
            // With three scenes, the control screen's spinner has three entries.
            assertEquals(3, picked.getCount());
            picked.setSelection(2);  // pick C
            host.pump(300);
            // The pick is saved as position 2 under sp_position in the "data" preferences.
            assertEquals(2, savedScene(host));

            Activity set2 = settings(host, ctl);
            // Cancelling the confirm dialog leaves all three scenes.
            delete(host, set2, 0, AlertDialog.BUTTON_NEGATIVE);
            assertEquals("A2:3 B:2 C:6", scenes(host, set2));
            delete(host, set2, 0, AlertDialog.BUTTON_POSITIVE);
            assertEquals("B:2 C:6", scenes(host, set2));
            tap(host, set2, R.id.tvBack);
            assertEquals(2, picked.getCount());
            // Deleting A2 at position 0 moves the saved pick of C from 2 to 1, both in the spinner
            // and in the preferences.
            assertEquals(1, picked.getSelectedItemPosition());
            assertEquals(1, savedScene(host));

            Activity set3 = settings(host, ctl);
            delete(host, set3, 0, AlertDialog.BUTTON_POSITIVE);
            delete(host, set3, 0, AlertDialog.BUTTON_POSITIVE);
            assertEquals("", scenes(host, set3));
            tap(host, set3, R.id.tvBack);
            // With every scene deleted, leaving settings returns to the same control screen
            // instance.
            assertSame(ctl, host.top());
            assertEquals(1, picked.getCount());  // only the "none" entry
        } finally {
            host.close();
        }
    }

    @Test
    public void sceneChannelsShown() throws Exception {
        AppHost host = new AppHost(1);
        try {
            // Both screens list the same scenes; indexes 10-15 are the 6-channel board's 1-6. Z, with no
            // channel, is one that the edit screen no longer saves.
            int[][] channels = {{0}, {0, 11}, {10, 11, 12, 13, 14, 15}, {}};
            for (int k = 0; k < channels.length; k++) {
                // A 16-slot array with 1 at each listed index. The scenes are stored straight
                // through DBServer, without the edit screen.
                int[] numbering = new int[16];
                for (int c : channels[k]) numbering[c] = 1;
                new DBServer(host.app).add(new CustomInfoCache("PQRZ".substring(k, k + 1), 0, numbering, 0, 0));
            }
            Activity set = screen(host, SetValueActivity.class);
            tab(host, set, R.id.tab_menu, 4);
            // The 16-channel screen lists the marked indexes plus one, joined by 、, so indexes 10
            // to 15 show as 11 to 16.
            assertEquals("P:1 Q:1、12 R:11、12、13、14、15、16 Z:", scenes(host, set));
            Activity set6 = screen(host, SetValue06Activity.class);
            tab(host, set6, R.id.tab_menu, 4);
            // The 6-channel screen shows only indexes 10 to 15, renumbered from 1. P (index 0)
            // shows nothing, Q's index 11 shows 2, and R with all six shows R.string.All.
            assertEquals("P: Q:2 R:" + host.app.getString(R.string.All) + " Z:", scenes(host, set6));
        } finally {
            host.close();
        }
    }

    /** The control screen's settings, on the scenes tab. */
    private static Activity settings(AppHost host, Activity ctl) {
        tap(host, ctl, R.id.tvSetValue);
        Activity set = host.top();
        tab(host, set, R.id.tab_menu, 4);
        return set;
    }

    @Test
    public void boardClock() throws Exception {
        AppHost host = new AppHost(2);
        try {
            Board b0 = host.standIn.board(0), b1 = host.standIn.board(1);
            host.startOnline();
            // Set after the start but before the screen opens, so the first read shows 09:07.
            b0.setClock(LocalDateTime.of(2024, 3, 5, 9, 7, 56));
            Activity set = openSet(host, 0);
            tab(host, set, R.id.tab_menu, 5);
            TextView clock = set.findViewById(R.id.tv_time);
            host.until(() -> text(clock).equals("2024-03-05 09:07"), 3000);
            host.until(() -> text(clock).equals("2024-03-05 09:08"), 8000);  // re-read at the board's next minute

            tap(host, set, R.id.iv_setDate);
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from 0, so 0 is January.
            date.updateDate(2026, 0, 31);
            date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            tap(host, set, R.id.iv_setTimer);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(23, 59);
            time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
            // Picking the date fills tv_date; the board is written when btn_update is tapped.
            assertEquals("2026-01-31", text(set.findViewById(R.id.tv_date)));
            tap(host, set, R.id.btn_update);
            host.until(() -> b0.clock().getYear() == 2026, 5000);
            // withSecond(0) ignores any seconds the board has counted since the write.
            assertEquals(LocalDateTime.of(2026, 1, 31, 23, 59), b0.clock().withSecond(0));
            assertEquals("2026-01-31 23:59", text(clock));
            toast(host, R.string.time_successful);
            // Board 1's clock is untouched by board 0's update.
            assertEquals(LocalDateTime.now().getYear(), b1.clock().getYear());
        } finally {
            host.close();
        }
    }

    @Test
    public void modbusAddress() throws Exception {
        AppHost host = new AppHost(2);
        try {
            Board b0 = host.standIn.board(0), b1 = host.standIn.board(1);
            b0.modbusAddress = 17;
            host.startOnline();
            Activity set = openSet(host, 0);
            tab(host, set, R.id.tab_menu, 5);
            EditText address = set.findViewById(R.id.et_ModValue);
            // The Modbus tab shows board 0's preset 17 once it has been read.
            host.until(() -> text(address).equals("17"), 5000);
            address.setText("");
            tap(host, set, R.id.btn_setMod);
            toast(host, R.string.not_null);
            // An empty field is refused and reset to 1.
            assertEquals("1", text(address));
            address.setText("248");
            tap(host, set, R.id.btn_setMod);
            // 248 is past 247 and is refused with a toast. After 500 ms the board still has 17.
            toast(host, R.string.input_0_247);
            host.pump(500);
            assertEquals(17, b0.modbusAddress);
            // 247, the top of the range, is accepted and written.
            address.setText("247");
            tap(host, set, R.id.btn_setMod);
            host.until(() -> b0.modbusAddress == 247, 5000);
            toast(host, R.string.md_successful);

            // Board 1 keeps 1, untouched by board 0's write.
            assertEquals(1, b1.modbusAddress);
        } finally {
            host.close();
        }
    }

    @Test
    public void selectTimesRules() throws Exception {
        AppHost host = new AppHost(1);
        try {
            SetValueActivity set = screen(host, SetValueActivity.class);
            int[] t = new int[16];
            t[2] = 77;
            // MathLengthAndSum wraps the code 03 and its data into a whole frame, as an answer
            // arrives. Each channel takes two bytes, so 2C01 gives 0x012C = 300 and FFFF gives
            // 65535.
            set.selectTimes(new Intent().putExtra("result_data", Utils.MathLengthAndSum("03" + "2C01FFFF")), t);
            assertEquals(300, t[0]);    // low byte first
            assertEquals(65535, t[1]);
            assertEquals(77, t[2]);     // a short answer leaves the rest
            set.selectTimes(new Intent().putExtra("result_data", "6AA603"), t);
            set.selectTimes(new Intent(), t);
            assertEquals(300, t[0]);    // no or cut answer: unchanged
            String all = "";
            // Sixteen two-byte values, low byte first, run from 0100 for 1 to 1000 for 16.
            for (int i = 1; i <= 16; i++) all += String.format("%02X00", i);
            tab(host, set, R.id.tab_menu, 2);
            // A 04 answer broadcast while the delay tab is open fills the delay grid.
            answer(host, "04", all);
            assertEquals("1", text(cell(set, R.id.gv_delay, 0)));
            assertEquals("16", text(cell(set, R.id.gv_delay, 15)));
            assertEquals("0", text(cell(set, R.id.gv_click, 0)));  // only the 04 grid
        } finally {
            host.close();
        }
    }

    @Test
    public void clockFrameRules() throws Exception {
        AppHost host = new AppHost(1);
        try {
            SetValueActivity set = screen(host, SetValueActivity.class);
            tab(host, set, R.id.tab_menu, 5);
            TextView clock = set.findViewById(R.id.tv_time);
            answer(host, "02", "000101000000");  // year byte = year - 2018
            assertEquals("2018-01-01 00:00", text(clock));
            // Removes the re-read queued by the first frame, so the timing below sees only the
            // second frame's.
            set.handler.removeMessages(0);
            answer(host, "02", "07020304052D");  // second 45: read again 15 s later
            assertEquals("2025-02-03 04:05", text(clock));
            // At 14 s the re-read (message 0) is still queued; one more second runs it, since 60 −
            // 45 = 15.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
            assertTrue(set.handler.hasMessages(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(set.handler.hasMessages(0));

            SetValue06Activity set6 = screen(host, SetValue06Activity.class);
            tab(host, set6, R.id.tab_menu, 5);
            // The year byte FF gives 255 + 2018 = 2273, and 0C, 1F, 17 and 3B give 12-31 23:59.
            answer(host, "02", "FF0C1F173B00");
            assertEquals("2273-12-31 23:59", text(set6.findViewById(R.id.tv_time)));
        } finally {
            host.close();
        }
    }


    /** Board i's set-value screen, through the control screen's set button. */
    private static Activity openSet(AppHost host, int i) {
        Activity ctl = host.openBoard(i);
        tap(host, ctl, R.id.tvSetValue);
        // Waits until the set screen covers the control screen, then gives it 300 ms to load.
        host.until(() -> host.top() != ctl, 5000);
        host.pump(300);
        return host.top();
    }

    private static void tap(AppHost host, Activity a, int id) {
        a.findViewById(id).performClick();
        // Gives the screens, dialogs and toasts started by the click time to appear.
        host.pump(300);
    }

    /** Flicks a grid to its end and back: rows that leave come back as other rows. */
    private static void scroll(AppHost host, Activity a, int grid) {
        GridView g = a.findViewById(grid);
        while (g.canScrollList(1)) g.scrollListBy(g.getHeight() / 2);
        while (g.canScrollList(-1)) g.scrollListBy(-g.getHeight() / 2);
        host.pump(100);
    }

    private static void tab(AppHost host, Activity a, int tabs, int page) {
        ((TabLayout) a.findViewById(tabs)).getTabAt(page).select();
        // Lets the page switch, and any read it starts, run before the caller looks.
        host.pump(200);
    }

    /** The field of row `row` of a set-value grid. */
    private static TextView cell(Activity a, int grid, int row) {
        // Takes child k of the grid as row k, which holds while the grid shows its first row. A
        // row's second child is its field.
        return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(grid)).getChildAt(row)).getChildAt(1);
    }

    /** What row i of a grid of the control screen shows. */
    private static String shown(AppHost host, int grid, int i, int field) {
        RecyclerView rv = host.top().findViewById(grid);
        // The holder exists only if position i is bound, so the row must be laid out.
        return text(rv.findViewHolderForAdapterPosition(i).itemView.findViewById(field));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void toast(AppHost host, int msg) {
        // Waits up to 5 s for the latest toast to match the resource text.
        host.until(() -> host.app.getString(msg).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Adds (row -1) or edits a scene: its name and the channels ticked, as numbered on screen. */
    private static void scene(AppHost host, Activity set, int row, String name, int... channels) {
        if (row < 0) tap(host, set, R.id.btn_add);
        else ((ListView) set.findViewById(R.id.list_custom)).getChildAt(row).performClick();
        host.until(() -> host.top() != set, 5000);
        Activity edit = host.top();
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        ViewGroup boxes = edit.findViewById(R.id.gl_channels);
        for (int k = 0; k < boxes.getChildCount(); k++) {
            CheckBox box = (CheckBox) boxes.getChildAt(k);
            // Clicks only the boxes whose checked state differs from the wanted one, matching each
            // box to a channel by its label text.
            if (box.isChecked() != Arrays.stream(channels).anyMatch(c -> text(box).equals("" + c))) box.performClick();
        }
        tap(host, edit, R.id.btn_save);
        // A refused empty name keeps the edit screen up, so only a named save waits to return to
        // the list.
        if (!name.isEmpty()) host.until(() -> host.top() == set, 5000);
    }

    /** What the scene list shows, name:channels per row. */
    private static String scenes(AppHost host, Activity set) {
        // Reads the ListView's children, so only laid-out rows are listed.
        host.pump(200);
        ListView list = set.findViewById(R.id.list_custom);
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += " " + text(row.findViewById(R.id.tv_NackName)) + ":" + text(row.findViewById(R.id.tv_Numbering));
        }
        // trim drops the leading space, and an empty list gives "".
        return rows.trim();
    }

    /** Long press on a scene row, then a button of the confirm dialog. */
    private static void delete(AppHost host, Activity set, int row, int button) {
        ((ListView) set.findViewById(R.id.list_custom)).getChildAt(row).performLongClick();
        host.pump(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.pump(300);
    }

    private static int savedScene(AppHost host) {
        // Gives -1 when no pick has been saved.
        return host.app.getSharedPreferences("data", 0).getInt("sp_position", -1);
    }

    /** A set-value screen opened straight, for a board that answers nothing. */
    private static <T extends Activity> T screen(AppHost host, Class<T> c) {
        DeviceInfoCache dev = new DeviceInfoCache("", "d", "888888", "AABBCCDDEE09", "TYPE_DEFAULT");
        // Built straight with buildActivity, with the device passed as the "device" extra, so no
        // list or control screen is involved.
        return Robolectric.buildActivity(c, new Intent(host.app, c).putExtra("device", dev)).setup().get();
    }

    /** A board's answer to a read of tt, as the control screen passes it on. */
    private static void answer(AppHost host, String tt, String data) {
        // The broadcast's action is the code tt itself. Its result_data holds the frame built by
        // MathLengthAndSum from tt and data, the form that selectTimes and the clock tab read.
        host.app.sendBroadcast(new Intent(tt).putExtra("result_data", Utils.MathLengthAndSum(tt + data)));
        host.pump(200);
    }
}
