package com.example.mytt;

import android.widget.ListView;

import com.hlk.gicisky.DIO16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the app on Robolectric's phone against the stand-ins of stubs/ with two boards. It signs
 * in, searches the LAN from the menu as a user would, and prints what the device list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost(2);
        try {
            ListView list = host.startSignedIn();
            host.menu(R.string.juyuwangsousuo);
            // Wait up to 20 s for both boards to be listed and online, which covers the search and
            // each connect, then print the name, MAC and status columns.
            host.until(() -> host.rows(list).size() == 2 && host.rows(list).stream()
                    .allMatch(r -> r[2].equals(host.app.getString(R.string.szaixian))), 20000);
            for (String[] row : host.rows(list)) {
                System.out.println(row[0] + "  " + row[1] + "  " + row[2]);
            }
        } finally {
            host.close();
        }
    }
}
