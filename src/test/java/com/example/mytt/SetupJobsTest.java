package com.example.mytt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.hlk_sw16_view.AreaAddWindowHintToast;
import com.example.mytt.hlk_sw16_view.CircleProgressBar;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.udpTest.SocketThreadManager;
import com.hlk.gicisky.DIO16.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi set-up, about, exit, and the set-up's timeout. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

    @Test
    public void wifiSetup() throws Exception {
        AppHost host = new AppHost(2);
        try {
            // board(1) (127.0.0.3) is listed already; board(0) (127.0.0.2, the gateway of its hotspot) is new
            DeviceInfoDao dao = new DeviceInfoDao(host.app);
            // The row is written and the database closed before the app starts, so board(1) is
            // already in the list that opens.
            dao.insertSingleData(new DeviceInfoCache("", "old", "888888", host.standIn.board(1).id(), "TYPE_DEFAULT"));
            dao.closeDb();
            ListView list = host.startSignedIn();
            host.menu(R.string.peizhilianwang);
            SmartLinkActivity setUp = host.top();
            assertEquals("home", AppHost.text(setUp.getWindow().getDecorView(), R.id.et_ssid));
            ((EditText) setUp.findViewById(R.id.et_ssid)).setText("");
            // An empty SSID keeps the user on this screen and shows only the not_null toast;
            // pump(0) runs the posted work so the toast is there to read.
            setUp.findViewById(R.id.btn_next).performClick();
            host.pump(0);
            assertEquals(host.app.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
            joinHotspot(host, "MyHome", "pa55word");
            host.until(() -> shown() instanceof AreaAddWindowHintToast, 20000);
            assertEquals("MyHome", host.standIn.board(0).wifiSsid);
            assertEquals("pa55word", host.standIn.board(0).wifiPwd);
            assertNotNull(AppHost.find(shown().getWindow().getDecorView(), host.app.getString(R.string.lianjie_success)));
            Dialog success = shown();
            idle(100);  // the 100 s timeout ended with the board's answer
            // Passing the 100 s after success must not bring up the failure dialog, so the same
            // dialog must still be showing.
            assertSame(success, shown());
            shown().findViewById(R.id.confirm_btn).performClick();
            host.until(() -> host.top() instanceof DeviceListActivity && host.rows(list).size() == 2
                    && host.rows(list).stream().allMatch(r -> r[2].equals(host.app.getString(R.string.szaixian))), 20000);
            // The new board is added after the stored one, and its row shows "MAC:" and the id:
            // AABBCCDDEE01 for board(0).
            assertEquals("MAC:" + host.standIn.board(0).id(), host.rows(list).get(1)[1]);
            // A fresh DAO is needed because the first one was closed before the app started.
            dao = new DeviceInfoDao(host.app);
            assertTrue(dao.isDeviceExist(host.standIn.board(0).id()));
            dao.closeDb();
        } finally {
            host.close();
        }
    }

    @Test
    public void about() throws Exception {
        AppHost host = new AppHost(1);
        try {
            host.startSignedIn();
            host.menu(R.string.guanyuwomen);
            AboutUsActivity about = host.top();
            assertNotNull(AppHost.find(about.getWindow().getDecorView(), "DIO16"));
            assertEquals(host.app.getString(R.string.banben) + "1.0",
                    AppHost.text(about.getWindow().getDecorView(), R.id.tv_version));
            host.click(about.getWindow().getDecorView(), host.app.getString(R.string.fanhui));
            assertTrue(host.top() instanceof DeviceListActivity);
        } finally {
            host.close();
        }
    }

    @Test
    public void exit() throws Exception {
        AppHost host = new AppHost(2);
        try {
            DeviceListActivity list = host.startOnline();
            host.signedIn();
            GlinkAgent.init(list);  // the list made again (a turn of the phone) starts the service again
            host.pump(100);
            // Two inits must still leave only one receiver for network changes.
            assertEquals(1, netReceivers(host));
            SocketThreadManager boards = SocketThreadManager.sharedInstance(host.app);
            assertEquals(2, boards.socketMap.size());
            assertEquals(2, established(9999));  // both ends of the cloud link
            // Each board link appears twice, once for each end, so 2 boards give 4.
            assertEquals(4, established(8080));
            // The first back only asks, and the negative button must leave the list on top.
            back(host, list);
            ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            host.pump(200);
            assertSame(list, host.top());
            back(host, list);
            assertNotNull(AppHost.find(shown().getWindow().getDecorView(), host.app.getString(R.string.exit_app)));
            ((AlertDialog) shown()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button must finish the list, close every board and cloud link and
            // unregister the receiver.
            host.pump(500);
            assertTrue(list.isFinishing());
            assertNull(host.top());
            assertTrue(boards.socketMap.isEmpty());
            assertEquals(0, established(9999));
            assertEquals(0, established(8080));
            assertEquals(0, netReceivers(host));
            GlinkAgent.getInstance().stopTcpConnect();  // a second stop finds nothing to undo
        } finally {
            host.close();
        }
    }

    /** The wait screen gives up 100 s after it opened, whether the board took the settings or never answered. */
    @Test
    public void setupTimeout() throws Exception {
        AppHost host = new AppHost(1);
        try {
            host.startSignedIn();
            host.menu(R.string.peizhilianwang);
            // found: the board takes the settings, then is heard no more (neither on the LAN nor the cloud)
            joinHotspot(host, "Far", "x");
            host.until(() -> "Far".equals(host.standIn.board(0).wifiSsid), 5000);
            host.pump(1000);  // the round of AT commands ends
            host.standIn.stop();
            timeOut(host);
            DeviceInfoDao dao = new DeviceInfoDao(host.app);
            // A board that took the settings but was never heard from again must not be stored.
            assertFalse(dao.isDeviceExist(host.standIn.board(0).id()));
            dao.closeDb();
            // none: no board answers; back asks first (取消 keeps waiting), then the same timeout
            joinHotspot(host, "Far", "x");
            back(host, host.top());
            host.click(shown().getWindow().getDecorView(), host.app.getString(R.string.quxiao));
            assertTrue(host.top() instanceof WaitConnectActivity);
            timeOut(host);
            // none again, ended by the user: back, 确定 closes the set-up
            joinHotspot(host, "Far", "x");
            WaitConnectActivity wait = host.top();
            back(host, wait);
            assertNotNull(AppHost.find(shown().getWindow().getDecorView(), host.app.getString(R.string.zhengzai_jieshu)));
            host.click(shown().getWindow().getDecorView(), host.app.getString(R.string.queding));
            assertTrue(host.top() instanceof DeviceListActivity);
            assertFalse(wait.handler.hasCallbacks(wait.findRunnable));  // the search stopped with the screen
        } finally {
            host.close();
        }
    }

    /** Waits out the 100 s on the main looper's clock: no dialog before, the failure dialog leads back to set-up. */
    private static void timeOut(AppHost host) {
        CircleProgressBar bar = host.top().findViewById(R.id.circleProgressBar);
        // Brings the bar to 99 whatever it already shows; at 3, for example, this idles 96 s.
        idle(99 - bar.getNowValue());
        assertEquals(99, (int) bar.getNowValue());
        assertFalse(shown() instanceof AreaAddWindowHintToast);
        // Two more seconds carry the clock past 100, where the failure dialog opens.
        idle(2);
        assertEquals(100, (int) bar.getNowValue());
        assertNotNull(AppHost.find(shown().getWindow().getDecorView(), host.app.getString(R.string.lianjie_fail)));
        shown().findViewById(R.id.confirm_btn).performClick();
        host.pump(0);
        assertTrue(host.top() instanceof SmartLinkActivity);
    }

    /**
     * On the set-up screen: the home Wi-Fi's name and password, next; then the user joins the board's HI-LINK
     * hotspot and the phone announces the new network. The app asks for its task to the front
     * (FLAG_ACTIVITY_REORDER_TO_FRONT); the phone answers by resuming the same screen, which AppHost does not model.
     */
    private static void joinHotspot(AppHost host, String ssid, String pwd) {
        SmartLinkActivity setUp = host.top();
        ((EditText) setUp.findViewById(R.id.et_ssid)).setText(ssid);
        ((EditText) setUp.findViewById(R.id.et_pwd)).setText(pwd);
        setUp.findViewById(R.id.btn_next).performClick();
        host.pump(0);
        ConnectDeviceWifiActivity connect = host.top();
        // Android reports an SSID in double quotes, so the quotes are part of the name the app
        // sees.
        host.setWifi("\"HI-LINK_0A1B\"", true);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start instead of performing it, so the test reads the intent
        // here.
        Intent front = shadowOf(connect).getNextStartedActivityForResult().intent;
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Android pauses a resumed activity before onNewIntent and resumes it afterwards; these
        // three calls replay that order.
        phone.callActivityOnPause(connect);
        phone.callActivityOnNewIntent(connect, front);
        phone.callActivityOnResume(connect);
        host.until(() -> host.top() instanceof WaitConnectActivity, 2000);
    }

    private static void back(AppHost host, android.app.Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.pump(0);
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog that was dismissed counts as none, so "shown() instanceof X" is then
        // false.
        return d != null && d.isShowing() ? d : null;
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The app's receivers for the network's changes. */
    private static int netReceivers(AppHost host) {
        return shadowOf(host.app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size();
    }

    /** TCP connections on a port in state ESTABLISHED, both ends, as the phone's network sees them. */
    private static long established(int port) throws Exception {
        // /proc/net/tcp writes ports as four upper-case hex digits, and the trailing space stops a
        // longer match: 8080 is ":1F90 ", 9999 is ":270F ". Both the local and the remote column
        // can match.
        String p = String.format(":%04X ", port);
        // A file that cannot be read adds no lines. Column 3 is the state, and "01" is
        // ESTABLISHED.
        return Stream.of("/proc/net/tcp", "/proc/net/tcp6").flatMap(f -> {
            try {
                return Files.readAllLines(Paths.get(f)).stream();
            } catch (java.io.IOException e) {
                return Stream.empty();
            }
        }).filter(l -> l.contains(p) && l.trim().split("\\s+")[3].equals("01")).count();
    }
}
