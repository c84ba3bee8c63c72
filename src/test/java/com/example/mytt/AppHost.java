package com.example.mytt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mytt.service.GlinkTcpService;
import com.hlk.gicisky.DIO16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.RelayBoardsAndCloud;

/**
 * Plays the phone for the start (RunApp) and the tests: the stand-in boards and cloud of stubs/ on 127.0.0.x, a
 * Wi-Fi connection on 127.0.0.1/24, GlinkTcpService served for bindService, and every activity the app starts
 * run in turn, with the main looper kept in step with real time.
 */
public class AppHost {
    public final RelayBoardsAndCloud standIn;
    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> forResult = new ArrayList<>();
    private ServiceController<GlinkTcpService> service;
    private int binds;

    /**
     * Order matters: singletons are cleared before anything can touch them, the server host and
     * Wi-Fi are set before the service is created, and the service is made once for the whole
     * test.
     */
    public AppHost(int boards) throws java.io.IOException {
        // each test is a new phone: the app's singletons must not keep the last test's application
        reset(com.example.mytt.service.GlinkAgent.class, "instance", null);
        reset(com.example.mytt.udpTest.SocketThreadManager.class, "sharedManager", null);
        reset(com.example.mytt.udpTest.ScanDeviceUDP.class, "scanDeviceUDP", null);
        // These are static, so a sign-in from the last test would otherwise carry over.
        GlinkTcpService.strLoginUser = "";
        GlinkTcpService.strLoginPwd = "";
        standIn = RelayBoardsAndCloud.start(boards);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(BaseVolume.SharedPreferencesTest, Context.MODE_PRIVATE).edit()
                .putString("SERVER_HOST", "127.0.0.1").commit();
        setWifi("\"home\"", true);
        service = Robolectric.buildService(GlinkTcpService.class).create();
        // Every bindService to GlinkTcpService gets this one binder, and step() hands started
        // intents to the same controller, so binding and starting share one instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GlinkTcpService.class),
                service.get().onBind(new Intent(app, GlinkTcpService.class)));
    }

    /**
     * Only static fields: f.set(null, ...) has no instance. A renamed field throws at once instead
     * of leaving stale state.
     */
    private static void reset(Class<?> c, String field, Object value) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Boards stored by an earlier run, as the app stores a board it found. */
    public void saveBoards() {
        com.example.mytt.dao.DeviceInfoDao dao = new com.example.mytt.dao.DeviceInfoDao(app);
        for (int i = 0; i < standIn.boards.size(); i++) {
            dao.insertSingleData(new com.example.mytt.data.DeviceInfoCache("", app.getString(R.string.device),
                    "888888", standIn.board(i).id(), "TYPE_DEFAULT"));
        }
        dao.closeDb();
    }

    /** Starts the app with the boards saved and waits until the list shows each one online. */
    public DeviceListActivity startOnline() {
        saveBoards();
        launch(WelcomeActivity.class);
        until(() -> top() instanceof DeviceListActivity, 5000);
        ListView list = top().findViewById(R.id.lvDevice);
        // Column 2 of a row is its status; this waits up to 20 s for a row per board, all showing
        // szaixian.
        until(() -> rows(list).size() == standIn.boards.size() && rows(list).stream()
                .allMatch(r -> r[2].equals(app.getString(R.string.szaixian))), 20000);
        return top();
    }

    /** Wi-Fi on (with the given name, gateway the first board) or a mobile network instead. */
    public void setWifi(String ssid, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With wifi false only the active network turns mobile; the Wi-Fi info and DHCP below are
        // still set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;  // 127.0.0.1, first octet in the low byte
        dhcp.netmask = 0x00ffffff;    // 255.255.255.0
        dhcp.gateway = 0x0200007f;    // 127.0.0.2, the first board
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    public <T extends Activity> T launch(Class<T> start) {
        // setup() runs create, start and resume; pump(0) then runs one round so anything started
        // during setup is served.
        ActivityController<T> c = Robolectric.buildActivity(start).setup();
        stack.add(c);
        pump(0);
        return c.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        // Null when no activity is running; the cast is unchecked, so a wrong T fails with
        // ClassCastException at the caller.
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
    }

    /** Runs the app for ms milliseconds of real time. */
    public void pump(long ms) {
        // do/while, so even pump(0) runs one round. Each round idles the main looper, sleeps 10 ms
        // of real time so socket threads can run, advances the looper clock 10 ms, and idles
        // again.
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; fails after the timeout. */
    public void until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any pumping, and the timeout only between 50 ms pumps,
        // so a wait can overrun by about one pump.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            pump(50);
        }
    }

    /**
     * One round in a fixed order: looper, one started service, one new activity for result,
     * finishing activities, then the fake task list.
     */
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // A started intent counts as a bind while fewer binds have been counted than bound
        // connections exist; any other started intent goes to onStartCommand with startId 1.
        if (started != null && binds < shadowOf(app).getBoundServiceConnections().size()) {
            binds++;  // Robolectric lists each bindService among the started services too
        } else if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        Activity top = top();
        if (top != null) {
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                // One entry per pushed activity: the request intent when a result was asked for
                // (requestCode >= 0), else null. stack[i] pairs with forResult[i - 1].
                forResult.add(next.requestCode >= 0 ? next.intent : null);
                // The covered activity is only paused and stopped, so it can be resumed when the
                // new one finishes.
                stack.get(stack.size() - 1).pause().stop();
                stack.add(Robolectric.buildActivity(componentClass(next.intent), next.intent).setup());
            }
        }
        // Walking from the top down keeps the indices still to visit valid after remove(i).
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i).pause().stop().destroy();
            Intent request = forResult.isEmpty() ? null : forResult.remove(Math.max(i - 1, 0));
            // A null entry means no result was requested, so none is delivered.
            if (i > 0 && request != null) {
                shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(a).getResultCode(),
                        shadowOf(a).getResultIntent());
            }
            // Only when the top finished does the one below come back to the foreground.
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
        }
        Activity now = top();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = now == null ? null : now.getComponentName();
        // ActivityManager's task list always holds the current top as its single task, or is empty
        // with no activity.
        shadowOf(am).setTasks(now == null ? Collections.emptyList() : Collections.singletonList(task));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> componentClass(Intent intent) {
        try {
            // The started intent must name an explicit component; an implicit one has no component
            // and fails here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the run as the app's exit does, so no link of this run reaches the next test's phone. */
    public void close() {
        com.example.mytt.service.GlinkAgent.getInstance().stopTcpConnect();
        com.example.mytt.udpTest.SocketThreadManager.sharedInstance(app).clearTCPClientList();
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Activities that already finished and were destroyed are skipped.
            if (!stack.get(i).get().isDestroyed()) stack.get(i).pause().stop().destroy();
        }
        standIn.stop();
    }

    /** Waits for the cloud sign-in: the list's busy dialog closes once SOCKET_ON_CONNECTED came. */
    public void signedIn() {
        // ShadowToast counts any lianjie_ok toast shown so far in this test, not just a new one.
        until(() -> ShadowToast.showedToast(app.getString(R.string.lianjie_ok)), 20000);
    }

    /** Starts the app and waits for the cloud sign-in; returns the device list. */
    public ListView startSignedIn() {
        launch(WelcomeActivity.class);
        until(() -> top() instanceof DeviceListActivity, 5000);
        signedIn();
        return top().findViewById(R.id.lvDevice);
    }

    /** Board i was switched to 6 channels in an earlier run. */
    public void sixChannels(int i) {
        com.example.mytt.dao.ChannelNumInfoDao dao = new com.example.mytt.dao.ChannelNumInfoDao(app);
        dao.insertSingleData(new com.example.mytt.data.ChannelNumInfo(standIn.board(i).id(), "06"));
        dao.closeDb();
    }

    /** Taps row i of the device list once it shows the board online; returns the screen it opens. */
    public <T extends Activity> T openBoard(int row) {
        until(() -> top() instanceof DeviceListActivity, 5000);
        ListView list = top().findViewById(R.id.lvDevice);
        // An out-of-range row throws from inside the condition at once, rather than timing out.
        until(() -> rows(list).get(row)[2].equals(app.getString(R.string.szaixian)), 10000);
        // Position and id are both the row; no row view is passed.
        list.performItemClick(null, row, row);
        until(() -> !(top() instanceof DeviceListActivity), 5000);
        return top();
    }

    /** Opens the list's menu and taps an item. */
    public void menu(int item) {
        top().findViewById(R.id.img_top_right_Add).performClick();
        pump(0);
        // item is a string resource id; the newest dialog is taken to be the menu just opened.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(item));
    }

    /** Taps the view that shows the text. */
    public void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        v.performClick();
        pump(0);
    }

    /**
     * Depth-first, in child order; the first TextView whose whole text equals text wins.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What each row of a device list shows: name, MAC, status. */
    public List<String[]> rows(ListView list) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view per position (null convertView) reads every item, including rows never
            // laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(new String[] {text(row, R.id.tvDeviceName), text(row, R.id.tvDeviceMac),
                    text(row, R.id.tvConnecting)});
        }
        return rows;
    }

    static String text(View root, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the current pump round then goes on without its sleep.
            Thread.currentThread().interrupt();
        }
    }
}
