package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baozi.Zxing.decoding.Utils;
import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.data.CustomInfoCache;
import com.hlk.gicisky.DIO16.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The control screens (16 and 6 channels), on the LAN and through the cloud, and the frame parsing they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {
    /**
     * Created anew by phone() at the start of each test and closed in that test's finally block;
     * every helper below uses it.
     */
    private AppHost host;

    /** Boards, board 1 stored as a 6-channel board (as the list's long-press switch leaves it). */
    private void phone(boolean wifi) throws Exception {
        host = new AppHost(2);
        // Overrides the Wi-Fi the constructor set; false reports a mobile network instead, as
        // throughTheCloud needs.
        host.setWifi("\"home\"", wifi);
        // Stores board 1 with channel count 06, so opening it gives the six-channel screen.
        host.sixChannels(1);
    }

    private void back(Activity a) {
        a.findViewById(R.id.tvBack).performClick();
        // Gives the finishing screen 100 ms so AppHost's step can pop it and resume the list
        // beneath.
        host.pump(100);
    }

    /** Cell i of a grid, bound as the grid binds it. */
    private static View cell(RecyclerView rv, int i) {
        // Binds a fresh holder directly instead of reading laid-out children, so the cell reflects
        // the adapter's current data even if the RecyclerView never ran a layout pass.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** The 6-channel screen shows channels 10-15. */
    private static int first(RecyclerView rv) {
        // Six cells mean the six-channel grid, whose cell 0 is channel 10, so cell i maps to bit i
        // + 10; any other count maps cell i to bit i.
        return rv.getAdapter().getItemCount() == 6 ? 10 : 0;
    }

    /** Channel bits a grid shows on: relays (first page) or inputs. */
    private static int shown(Activity a, boolean relays) {
        RecyclerView rv = a.findViewById(relays ? R.id.rcy_controller1 : R.id.rcy_InputType);
        int bits = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View c = cell(rv, i);
            // Relay cells count as on when the switch's tag is Boolean.TRUE; input cells count as
            // on when their icon was created from img_state_open.
            boolean on = relays ? Boolean.TRUE.equals(c.findViewById(R.id.switch_controller).getTag())
                    : shadowOf(((ImageView) c.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId()
                    == R.drawable.img_state_open;
            // Example: on the six-channel grid, cell 2 being on sets bit 12 (0x1000), so both
            // screens report in the board's 16-bit layout.
            if (on) bits |= 1 << (i + first(rv));
        }
        return bits;
    }

    /** Taps the relay of a channel (first page) or ticks it (second page). */
    private void tap(Activity a, int grid, int ch) {
        RecyclerView rv = a.findViewById(grid);
        // Converts channel to cell index; for example, channel 11 on the six-channel grid is cell
        // 1.
        View c = cell(rv, ch - first(rv));
        (grid == R.id.rcy_controller1 ? c : c.findViewById(R.id.cb_switch)).performClick();
        host.pump(50);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        host.pump(50);
    }

    /** Waits until board b's relays (within mask) are `want` and the screen shows them. */
    private void relays(Activity a, int b, int mask, int want) {
        // Both the board and the screen must match within mask, so the wait continues if only one
        // side has changed. Mask 0xFC00 limits a six-channel check to channels 10-15.
        host.until(() -> (host.standIn.board(b).relays & mask) == want && (shown(a, true) & mask) == want, 5000);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.header_title)).getText().toString();
    }

    private static String lastSent(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // The greedy pattern drops everything up to the last full-width colon, leaving the logged
        // frame; the result is an empty string when the tag has no log.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg.replaceAll(".*：", "");
    }

    private void status(String action, String mac, int status) {
        // The action name doubles as the key of the extra that carries the status, and setPackage
        // keeps the broadcast inside the app.
        Intent i = new Intent(action).putExtra("DEVICE_MAC", mac).putExtra(action, status);
        host.app.sendBroadcast(i.setPackage(host.app.getPackageName()));
        host.pump(100);
    }

    @Test
    public void controlScreensShowTheBoard() throws Exception {
        phone(true);
        try {
            // Board 0's inputs 0x0005 are channels 0 and 2, and its relays 0x8001 are channels 0
            // and 15. Board 1's values lie inside 0xFC00, so its six-channel screen shows them
            // whole.
            host.standIn.setInputs(0, 0x0005);
            host.standIn.board(0).relays = 0x8001;
            host.standIn.setInputs(1, 0xA400);
            host.standIn.board(1).relays = 0x0C00;
            // Board 0 starts off the cloud, so the first title shows the LAN alone.
            host.standIn.setOnCloud(0, false);
            host.startOnline();
            Activity c = host.openBoard(0);
            assertTrue(c instanceof ControlDeviceActivity);
            host.until(() -> shown(c, false) == 0x0005 && shown(c, true) == 0x8001, 5000);
            assertEquals("设备（LAN)", title(c));
            String mac = host.standIn.board(0).id();
            host.standIn.setOnCloud(0, true);  // the cloud reports the board online too
            host.until(() -> title(c).equals("设备（LAN&WAN)"), 5000);
            status("DEVICE_STATUS_LAN", mac, 2);  // the LAN link reports the board gone; the cloud still has it
            host.until(() -> title(c).equals("设备（WAN)"), 5000);
            host.standIn.setOnCloud(0, false);
            host.until(() -> title(c).equals("设备（离线)"), 5000);
            back(c);

            Activity c6 = host.openBoard(1);
            assertTrue(c6 instanceof ControlDevice06Activity);
            host.until(() -> shown(c6, false) == 0xA400 && shown(c6, true) == 0x0C00, 5000);
            assertEquals("设备（LAN)", title(c6));
            host.standIn.setOnCloud(1, true);
            host.until(() -> title(c6).equals("设备（LAN&WAN)"), 5000);
            status("DEVICE_STATUS_LAN", host.standIn.board(1).id(), 2);
            host.until(() -> title(c6).equals("设备（WAN)"), 5000);
        } finally {
            host.close();
        }
    }

    @Test
    public void switchOneRelay() throws Exception {
        phone(true);
        try {
            host.standIn.board(0).relays = 0x0001;
            // Sets channel 7's jog time, which is read when the 点动 action is used below.
            host.standIn.board(0).jogTimes[7] = 1;
            host.startOnline();
            Activity c = host.openBoard(0);
            // Mask 0xFFFF requires the whole 16-bit state to match.
            relays(c, 0, 0xFFFF, 0x0001);
            tap(c, R.id.rcy_controller1, 0);  // default: shown on -> off
            relays(c, 0, 0xFFFF, 0x0000);
            tap(c, R.id.rcy_controller1, 3);  // shown off -> on
            relays(c, 0, 0xFFFF, 0x0008);

            Spinner action = c.findViewById(R.id.sp_action);
            action.setSelection(1);  // 翻转
            tap(c, R.id.rcy_controller1, 5);
            // The toggle action flips channel 5 from off: 0x0008 | 0x0020 = 0x0028.
            relays(c, 0, 0xFFFF, 0x0028);
            // The frame ends in 2000, which is bit 0x0020 written low byte first, the same order
            // frame() below uses.
            assertEquals(Utils.MathLengthAndSum("01022000"), lastSent("发送命令"));
            action.setSelection(2);  // 点动: on, off after the channel's jog time (1 s)
            tap(c, R.id.rcy_controller1, 7);
            // While the jog lasts, 0x0028 | 0x0080 = 0x00A8; the frame's 8000 is 0x0080 written
            // low byte first.
            relays(c, 0, 0xFFFF, 0x00A8);
            assertEquals(Utils.MathLengthAndSum("01038000"), lastSent("发送命令"));
            // The 3 s wait leaves room over the 1 s jog for the board to drop channel 7 again.
            host.until(() -> host.standIn.board(0).relays == 0x0028, 3000);

            action.setSelection(0);
            // Both checkboxes are ticked with the default action, so channel 12 adds 0x1000 and
            // gives 0x1028.
            click(c, R.id.cb_Cycle);
            click(c, R.id.cb_delay);
            tap(c, R.id.rcy_controller1, 12);
            relays(c, 0, 0xFFFF, 0x1028);
            assertEquals(Utils.MathLengthAndSum("01C10010"), lastSent("发送命令"));
            back(c);

            Activity c6 = host.openBoard(1);  // 6 channels: the grid's first cell is channel 10
            // Channel 11 is cell 1 here; the first tap sets bit 0x0800 and the second clears it
            // again.
            tap(c6, R.id.rcy_controller1, 11);
            relays(c6, 1, 0xFFFF, 0x0800);
            tap(c6, R.id.rcy_controller1, 11);
            relays(c6, 1, 0xFFFF, 0x0000);
        } finally {
            host.close();
        }
    }

    @Test
    public void switchSeveralRelays() throws Exception {
        phone(true);
        try {
            int[] a = new int[16], b = new int[16];
            // Scene A holds channels 0, 2, 5 and 11 (0x0825); scene B holds channels 1, 3, 12 and
            // 14 (0x500A).
            a[0] = a[2] = a[5] = a[11] = 1;
            b[1] = b[3] = b[12] = b[14] = 1;
            DBServer scenes = new DBServer(host.app);
            scenes.add(new CustomInfoCache("A", 0, a, 0, 0));
            scenes.add(new CustomInfoCache("B", 1, b, 1, 0));  // 翻转 with the cycle flag
            host.startOnline();
            Activity c = host.openBoard(0);
            // Waits until the input grid shows 0x0F0F, so the screen has board data before the
            // scene buttons are used.
            host.until(() -> shown(c, false) == 0x0F0F, 5000);
            click(c, R.id.btn_open);  // scene A, default action: on
            relays(c, 0, 0xFFFF, 0x0825);

            ((Spinner) c.findViewById(R.id.sp_Programme)).setSelection(1);
            host.pump(200);
            // Picking scene B loads its action and cycle flag into the screen's controls.
            assertEquals(1, ((Spinner) c.findViewById(R.id.sp_action)).getSelectedItemPosition());
            assertTrue(((CheckBox) c.findViewById(R.id.cb_Cycle)).isChecked());
            click(c, R.id.btn_open);
            // Toggling B over A gives 0x0825 ^ 0x500A = 0x582F; the frame's 0A50 is 0x500A written
            // low byte first.
            relays(c, 0, 0xFFFF, 0x582F);
            assertEquals(Utils.MathLengthAndSum("01820A50"), lastSent("发送命令"));
            click(c, R.id.btn_close);
            // Closing B clears only B's channels: 0x582F & ~0x500A = 0x0825.
            relays(c, 0, 0xFFFF, 0x0825);
            click(c, R.id.cb_checkAll);
            click(c, R.id.btn_close);
            // With every channel ticked, close clears all 16.
            relays(c, 0, 0xFFFF, 0x0000);
            back(c);

            Activity c6 = host.openBoard(1);  // opens on the scene picked last (B)
            host.until(() -> shown(c6, false) == 0x0C00, 5000);
            // Ticks channel 10 on the second page, in addition to B's channels 12 and 14.
            tap(c6, R.id.rcy_controller2, 10);
            click(c6, R.id.btn_open);  // toggles 10, 12, 14
            // Channels 10, 12 and 14 give 0x0400 + 0x1000 + 0x4000 = 0x5400, and the mask checks
            // only the six channels this screen holds.
            relays(c6, 1, 0xFC00, 0x5400);
            click(c6, R.id.cb_checkAll);
            click(c6, R.id.btn_close);
            relays(c6, 1, 0xFC00, 0x0000);
        } finally {
            host.close();
        }
    }

    @Test
    public void throughTheCloud() throws Exception {
        phone(false);  // mobile network: no LAN link to the boards
        try {
            host.standIn.setInputs(0, 0x0030);
            host.standIn.setInputs(1, 0x3000);
            host.saveBoards();
            host.launch(WelcomeActivity.class);
            host.until(() -> host.top() instanceof DeviceListActivity, 5000);
            ListView lv = host.top().findViewById(R.id.lvDevice);
            String online = host.app.getString(R.string.szaixian);
            for (int row = 0; row < 2; row++) {  // not yet subscribed: a tap subscribes the board
                final int r = row;
                host.until(() -> lv.getAdapter().getCount() == 2
                        && host.rows(lv).get(r)[2].equals(host.app.getString(R.string.sweidingyue)), 20000);
                lv.performItemClick(null, row, row);
                // Each row must read online before the next row is tapped, so both boards are
                // subscribed before any screen opens.
                host.until(() -> host.rows(lv).get(r)[2].equals(online), 10000);
            }
            Activity c = host.openBoard(0);
            // Without Wi-Fi the cloud is the only link, so the title reads WAN.
            assertEquals("设备（WAN)", title(c));
            host.until(() -> shown(c, false) == 0x0030, 10000);
            tap(c, R.id.rcy_controller1, 2);
            relays(c, 0, 0xFFFF, 0x0004);
            back(c);
            Activity c6 = host.openBoard(1);
            host.until(() -> shown(c6, false) == 0x3000, 10000);
            tap(c6, R.id.rcy_controller1, 15);
            relays(c6, 1, 0xFFFF, 0x8000);
            // The command went out under the 发送数据 tag; its 0080 is 0x8000 written low byte first.
            assertEquals(Utils.MathLengthAndSum("01010080"), lastSent("发送数据"));
            // No log under 发送命令 shows nothing was sent on the LAN path.
            assertTrue(ShadowLog.getLogsForTag("发送命令").isEmpty());
            host.standIn.sendToApps(new byte[] {0});  // a stray byte on the cloud link before the next answer
            tap(c6, R.id.rcy_controller1, 15);
            // The second tap must still work after the stray byte, turning channel 15 back off.
            relays(c6, 1, 0xFFFF, 0x0000);
        } finally {
            host.close();
        }
    }

    private void feed(String mac, String data) {
        // The mac extra names the board the data belongs to; another board's MAC and a null MAC
        // are fed below and must change nothing.
        Intent i = new Intent("BROADCAST_RECVPIPE_STRING_LAN").putExtra("result_data", data).putExtra("result_mac", mac);
        host.app.sendBroadcast(i.setPackage(host.app.getPackageName()));
        host.pump(100);
    }

    private static String frame(String type, int bits) {
        // Bits are written low byte first, so frame("06", 0x0C03) passes 06030C to
        // MathLengthAndSum.
        return Utils.MathLengthAndSum(type + String.format("%02X%02X", bits & 0xFF, bits >> 8));
    }

    @Test
    public void checkDataSplitsJoinsAndDropsFrames() throws Exception {
        phone(true);
        try {
            host.startOnline();
            for (int row = 0; row < 2; row++) {  // the 16- and the 6-channel screen each parse
                Activity c = host.openBoard(row);
                // The six-channel screen shows only channels 10-15, so expected values are cut to
                // 0xFC00; for example, 0x0C03 shows as 0x0C00.
                int vis = row == 0 ? 0xFFFF : 0xFC00;
                host.until(() -> shown(c, false) == (0x0F0F & vis), 5000);
                String mac = host.standIn.board(row).id(), other = host.standIn.board(1 - row).id();
                String f = frame("06", 0x0C03);
                feed(mac, f.substring(0, 8));  // split over two broadcasts
                // Half a frame must change nothing until the rest arrives.
                assertEquals(0, shown(c, true));
                feed(mac, f.substring(8));
                assertEquals(0x0C03 & vis, shown(c, true));
                // One broadcast carrying a 06 and a 07 frame updates both grids, relays to 0xF000
                // and inputs to 0x8400. Both values lie inside 0xFC00, so they hold on either
                // screen.
                feed(mac, frame("06", 0xF000) + frame("07", 0x8400));  // two frames in one
                assertEquals(0xF000, shown(c, true));
                assertEquals(0x8400, shown(c, false));
                String bad = frame("06", 0x0FFF);
                feed(mac, bad.substring(0, bad.length() - 2) + "00");  // bad checksum
                feed(mac, "6AA7" + frame("06", 0x0FFF).substring(4));  // wrong header
                feed(other, frame("06", 0x0FFF));  // another board's frame
                feed(null, frame("06", 0x0FFF));
                // None of the four bad feeds moved the relays off 0xF000.
                assertEquals(0xF000, shown(c, true));
                // The leading junk is skipped, and the frame after it still applies.
                feed(mac, "00FF" + frame("06", 0x2400));  // stray bytes before a frame
                assertEquals(0x2400, shown(c, true));
                back(c);
            }
        } finally {
            host.close();
        }
    }
}
