/*
 * Drives the welcome screen and the device list on Robolectric, each test building an AppHost with
 * two boards and closing it in finally. Most tests start with startOnline or startSignedIn and
 * then act on the list through long presses, popup items and dialogs. Rows come back from
 * host.rows as string arrays whose third entry is the status text, compared against ON and OFF.
 * Results are checked in the visible rows and toasts, in the database through DeviceInfoDao, and
 * in the SocketThreadManager link map. The last test calls onQueryDeviceState directly to fix how
 * each status code sets a row's status and the stored password.
 */
package com.example.mytt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.hlk_sw16_view.LoadingDialog;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.udpTest.SocketThreadManager;
import com.example.mytt.udpTest.TCPClient;
import com.hlk.gicisky.DIO16.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash and the device list, then the status rules of onQueryDeviceState. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    /**
     * The status texts a row shows. statuses() concatenates them in row order, so ON + ON means
     * both rows are online.
     */
    static final String ON = "在线", OFF = "离线";

    @Test
    public void splashOpensTheListAfterOneAndAHalfSeconds() throws Exception {
        AppHost host = new AppHost(2);
        try {
            long t0 = SystemClock.uptimeMillis();
            WelcomeActivity w = host.launch(WelcomeActivity.class);
            assertEquals("DIO16", AppHost.text(w.getWindow().getDecorView(), R.id.tvVersion));
            // At 1.2 s the welcome screen must still be on top. The switch may come only after 1.5
            // s, measured from t0, which is taken before the launch.
            host.pump(1200);
            assertSame(w, host.top());
            host.until(() -> host.top() instanceof DeviceListActivity, 3000);
            assertTrue(SystemClock.uptimeMillis() - t0 >= 1500);
            // The welcome screen must be destroyed after the hand-over, not merely covered by the
            // list.
            assertTrue(w.isDestroyed());
        } finally {
            host.close();
        }
    }

    @Test
    public void cloudSignInThenSavedBoardsConnect() throws Exception {
        AppHost host = new AppHost(2);
        try {
            // A fixed ANDROID_ID. The user expected on the next line ends with this ID's last
            // eight characters, so the test expects the app to register under a name built from
            // it.
            Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "00000000cafe0001");
            String user = "cafe0001@smarthome.example";
            SharedPreferences sp = host.app.getSharedPreferences("MySmartHome", 0);
            // first run: registers, logs in, logs in on the cloud link, then the saved boards come online
            host.startOnline();
            assertTrue(ShadowToast.showedToast("连接成功"));
            assertEquals(user, sp.getString("SharedPreferencesUser", ""));
            // Logs in on the cloud's HTTP directly with the expected user and 888888. This proves
            // the account exists there with that password. The test takes "code":1 as success.
            assertTrue(cloud("login", "user=" + user + "&pwd=888888").contains("\"code\":1"));
            // first run again (stored user gone): the cloud answers 用户已存在 and the app logs in
            sp.edit().remove("SharedPreferencesUser").commit();
            rerun(host);
            assertTrue(ShadowToast.showedToast("连接成功"));
            // After the conflict answer, the same user is stored again.
            assertEquals(user, sp.getString("SharedPreferencesUser", ""));
            // later run with a stored user whose login the cloud refuses: SOCKET_ON_COLSED, the boards still load
            cloud("register", "user=other@smarthome.example&pwd=secret");
            // The stored user now points at an account registered with a different password, so
            // the app's own login is refused with the cloud's error text.
            sp.edit().putString("SharedPreferencesUser", "other@smarthome.example").commit();
            rerun(host);
            assertTrue(ShadowToast.showedToast("HTTP，登录接口，访问异常：密码错误"));
            assertTrue(ShadowToast.showedToast("连接失败"));
            // rerun reset the toasts before relaunching, so no success toast from an earlier run
            // can match here.
            assertFalse(ShadowToast.showedToast("连接成功"));
        } finally {
            host.close();
        }
    }

    @Test
    public void cloudLinkComesBackAfterTheCloudDropsIt() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startOnline().findViewById(R.id.lvDevice);
            host.signedIn();
            host.pump(4500);  // the start's search is over (3 s of UDP, its connect step at 4 s)
            // Cleared so that the failure toast awaited below can only come from this drop.
            ShadowToast.reset();
            host.standIn.dropLinks("127.0.0.1");
            host.until(() -> ShadowToast.showedToast(host.app.getString(R.string.lianjie_fail)), 5000);
            host.until(() -> (ON + ON).equals(statuses(host, list)), 2500);  // the boards' new links, before the login
            host.signedIn();  // a new link, logged in again
            host.until(() -> (ON + ON).equals(statuses(host, list)), 10000);
            // Five more seconds with both rows still online shows that the recovered state holds.
            host.pump(5000);
            assertEquals(ON + ON, statuses(host, list));
        } finally {
            host.close();
        }
    }

    @Test
    public void boardLinkComesBackThroughTheRetry() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startOnline().findViewById(R.id.lvDevice);
            // Keeps board 0's TCPClient so the test can later check that the same instance
            // reconnects, rather than a new one taking its place.
            TCPClient link = SocketThreadManager.sharedInstance(host.app).getTCPClient(host.standIn.board(0).id());
            host.standIn.dropLinks("127.0.0.2");
            host.until(() -> !link.isConnect(), 5000);
            // The 10 s limit leaves room for the retry's wait before it reconnects.
            host.until(link::isConnect, 10000);
            assertSame(link, SocketThreadManager.sharedInstance(host.app).getTCPClient(host.standIn.board(0).id()));
            assertEquals(ON + ON, statuses(host, list));
            host.standIn.dropLinks("127.0.0.2");  // deleted while its retry waits: the link stays closed
            host.until(() -> !link.isConnect(), 5000);
            host.pump(500);  // the retry is queued (3 s)
            // delete() always acts on row 0, which is board 0, the board whose retry is waiting.
            delete(host, list, AlertDialog.BUTTON_POSITIVE);
            // 4 s outlasts the queued 3 s retry, so a retry still running after the delete would
            // have reopened the link by the assertion.
            host.pump(4000);
            assertFalse(link.isConnect());
        } finally {
            host.close();
        }
    }

    @Test
    public void lanSearchAddsStoresAndConnectsBothBoards() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startSignedIn();
            // A signed-in start with nothing stored, so every row must come from the search.
            assertEquals(0, list.getAdapter().getCount());
            host.menu(R.string.juyuwangsousuo);
            // The menu's search shows a LoadingDialog. t0 is taken right after, so the check below
            // measures how long the dialog stays up.
            LoadingDialog busy = (LoadingDialog) ShadowDialog.getLatestDialog();
            long t0 = SystemClock.uptimeMillis();
            assertTrue(busy.isShowing());
            host.until(() -> (ON + ON).equals(statuses(host, list)), 10000);
            host.until(() -> !busy.isShowing(), 5000);
            // The busy dialog must stay up for at least 2900 ms of the search.
            assertTrue(SystemClock.uptimeMillis() - t0 >= 2900);
            // every board answers each search round, yet each is added and stored once
            DeviceInfoDao dao = new DeviceInfoDao(host.app);
            assertEquals(2, dao.queryAllDevice().size());
            dao.closeDb();
            // Each board is both in the database and has a TCPClient registered under its ID.
            for (int i = 0; i < 2; i++) {
                assertNotNull(stored(host, i));
                assertNotNull(SocketThreadManager.sharedInstance(host.app).getTCPClient(id(host, i)));
            }
            // each search round's thread stops listening once the boards have answered
            host.until(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("FindDeviceIP")), 5000);
        } finally {
            host.close();
        }
    }

    @Test
    public void renameIsStoredAndShownAndEmptyNameRefused() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startOnline().findViewById(R.id.lvDevice);
            // Both rows start with the default name 设备. rename() uses the current name to find the
            // dialog's field.
            rename(host, list, 0, "设备", "Pump");
            rename(host, list, 1, "设备", "Gate");
            // An empty name must be refused with a toast, leaving Pump unchanged on screen and in
            // the database.
            rename(host, list, 0, "Pump", "");
            assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
            // A row's first column is the name followed by the board type in brackets.
            assertEquals("Pump(DIO-16)/Gate(DIO-16)", host.rows(list).get(0)[0] + "/" + host.rows(list).get(1)[0]);
            assertEquals("Pump/Gate", stored(host, 0).getName() + "/" + stored(host, 1).getName());
        } finally {
            host.close();
        }
    }

    @Test
    public void switchSixteenAndSixChannels() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startOnline().findViewById(R.id.lvDevice);
            // The popup item's label shows which switch is on offer: a 16-channel board offers
            // 切换为6路, and once switched it offers 切换为16路.
            switchChannels(host, list, 0, "切换为6路");
            assertEquals("设备(DIO-06)", host.rows(list).get(0)[0]);
            assertEquals("设备(DIO-16)", host.rows(list).get(1)[0]);
            // A 6-channel row opens ControlDevice06Activity, while a 16-channel row opens
            // ControlDeviceActivity.
            tapAndBack(host, list, 0, ControlDevice06Activity.class);
            tapAndBack(host, list, 1, ControlDeviceActivity.class);
            switchChannels(host, list, 0, "切换为16路");
            assertEquals("设备(DIO-16)", host.rows(list).get(0)[0]);
        } finally {
            host.close();
        }
    }

    @Test
    public void deleteRemovesRowStoreAndLink() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startOnline().findViewById(R.id.lvDevice);
            SocketThreadManager links = SocketThreadManager.sharedInstance(host.app);
            assertNotNull(links.getTCPClient(id(host, 0)));
            // Cancelling the confirm dialog must leave both rows.
            delete(host, list, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(2, host.rows(list).size());
            delete(host, list, AlertDialog.BUTTON_POSITIVE);
            // Lets the deletion settle before the rows, the store and the link map are read.
            host.pump(1000);
            assertEquals(1, host.rows(list).size());
            // The remaining row is board 1, whose second column is its ID after "MAC:".
            assertEquals("MAC:" + id(host, 1), host.rows(list).get(0)[1]);
            assertNull(stored(host, 0));
            assertNotNull(stored(host, 1));
            // Only board 0's link leaves the map; board 1's stays.
            assertNull(links.getTCPClient(id(host, 0)));
            assertNotNull(links.getTCPClient(id(host, 1)));
        } finally {
            host.close();
        }
    }

    @Test
    public void queryDeviceStateStatusCodes() throws Exception {
        AppHost host = new AppHost(2);
        try {
            DeviceListActivity a = host.startOnline();
            ListView list = a.findViewById(R.id.lvDevice);
            String b0 = id(host, 0), b1 = id(host, 1);
            // Error -2 overrides the statuses passed in: both rows go offline and 请求失败 is shown,
            // even though each device reports 1.
            query(a, -2, g(b0, 1, ""), g(b1, 1, ""));
            assertTrue(ShadowToast.showedToast("请求失败"));
            assertEquals(OFF + OFF, statuses(host, list));
            // With error 0 each code is read. Code 1 shows online and stores p1. Code 0 shows
            // 设备不存在 and keeps the stored 888888.
            query(a, 0, g(b0, 1, "p1"), g(b1, 0, "p0"));
            assertEquals(ON + "设备不存在", statuses(host, list));
            assertEquals("p1/888888", pwds(host));
            // Codes 3 and 4 give statuses that concatenate to 未激活未订阅, and both passwords are
            // stored.
            query(a, 0, g(b0, 3, "p3"), g(b1, 4, "p4"));
            assertEquals("未激活未订阅", statuses(host, list));
            assertEquals("p3/p4", pwds(host));
            // 2 is offline; -1 and 5 are offline and clear the stored password
            query(a, 0, g(b0, 2, "x"), g(b1, -1, "x"));
            assertEquals(OFF + OFF, statuses(host, list));
            // Code 2 leaves board 0's p3 in place, while -1 empties board 1's password.
            assertEquals("p3/", pwds(host));
            query(a, 0, g(b0, 1, "p1"), g(b1, 5, "x"));
            assertEquals(ON + OFF, statuses(host, list));
            // Code 5 also clears the password: board 1 stays empty even though "x" was passed.
            assertEquals("p1/", pwds(host));
        } finally {
            host.close();
        }
    }

    /**
     * A board's ID, used as the key in the database and in the link map and shown after "MAC:" in
     * its row.
     */
    static String id(AppHost host, int i) {
        return host.standIn.board(i).id();
    }

    /**
     * Reads the entry fresh through a new DAO and closes it afterwards. The delete test expects
     * null once the board is removed.
     */
    static DeviceInfoCache stored(AppHost host, int i) {
        DeviceInfoDao dao = new DeviceInfoDao(host.app);
        DeviceInfoCache d = dao.featchDeviceByID(id(host, i));
        dao.closeDb();
        return d;
    }

    static String pwds(AppHost host) {
        return stored(host, 0).getPwd() + "/" + stored(host, 1).getPwd();
    }

    /**
     * Calls the activity's listener field directly, with no network query, so the test picks both
     * the devices and the error code.
     */
    static void query(DeviceListActivity a, int error, GDevice... d) throws Exception {
        a.onQueryDeviceStateListener.onQueryDeviceState(Arrays.asList(d), error);
    }

    static String statuses(AppHost host, ListView list) {
        StringBuilder s = new StringBuilder();
        for (String[] r : host.rows(list)) s.append(r[2]);
        return s.toString();
    }

    /**
     * One board's query answer: its MAC, status code and password.
     */
    static GDevice g(String mac, int status, String pwd) {
        GDevice d = new GDevice();
        d.setMacAdress(mac);
        d.setDeviceStatus(status);
        d.setDevicePswd(pwd);
        return d;
    }

    /**
     * Fires the long-click listener with a freshly built row view for pos. pump(0) runs the queued
     * work so that the app's popup exists before its content view is returned.
     */
    static View longPress(AppHost host, ListView list, int pos) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        host.pump(0);
        return shadowOf(host.app).getLatestPopupWindow().getContentView();
    }

    static void rename(AppHost host, ListView list, int pos, String from, String name) {
        longPress(host, list, pos).findViewById(R.id.tvReName).performClick();
        host.pump(0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) AppHost.find(dialog, from)).setText(name);  // the field shows the current name
        // With an empty name the dialog's check shows a toast instead of saving.
        host.click(dialog, "确定");
    }

    static void switchChannels(AppHost host, ListView list, int pos, String shown) {
        View item = longPress(host, list, pos).findViewById(R.id.tvChangeChannel);
        assertEquals(shown, ((TextView) item).getText().toString());
        item.performClick();
        host.pump(0);
    }

    static void tapAndBack(AppHost host, ListView list, int pos, Class<?> screen) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        host.pump(0);
        assertEquals(screen, host.top().getClass());
        host.top().finish();
        host.until(() -> host.top() instanceof DeviceListActivity, 3000);
    }

    /**
     * Always acts on row 0; button chooses the positive or negative answer of the confirm
     * AlertDialog.
     */
    static void delete(AppHost host, ListView list, int button) {
        longPress(host, list, 0).findViewById(R.id.tvDelete).performClick();
        host.pump(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        host.pump(0);
    }

    /** The user leaves the list (back, 确定) and later starts the app again; waits until both boards are online. */
    static void rerun(AppHost host) {
        // Back on the list asks for confirmation, and the positive button leaves.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.pump(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump(100);
        // Cleared before the relaunch so that callers' toast checks see only this run.
        ShadowToast.reset();
        host.launch(WelcomeActivity.class);
        host.until(() -> host.top() instanceof DeviceListActivity, 5000);
        ListView list = host.top().findViewById(R.id.lvDevice);
        host.until(() -> (ON + ON).equals(statuses(host, list)), 20000);
    }

    /** A request to the stand-in cloud's HTTP, as another phone would make it. */
    static String cloud(String name, String form) throws Exception {
        // Posts the form to port 9998 on the loopback address and returns the whole response body
        // as UTF-8 text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9998/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
