/*
 * Checks the frame helpers against the app's own read commands and checksums. It also checks that
 * the stores for scenes, boards, channel counts and command listeners write, update, delete and
 * read back as expected. The last test checks that one DAO closing its handle does not break DAOs
 * of the same kind still in use.
 */
package com.example.mytt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baozi.Zxing.decoding.Utils;
import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.dao.ChannelNumInfoDao;
import com.example.mytt.dao.CmdListenerInfoDao;
import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.ChannelNumInfo;
import com.example.mytt.data.CmdListenerInfoCache;
import com.example.mytt.data.CustomInfoCache;
import com.example.mytt.data.DeviceInfoCache;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame rule and the stores the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void framesFollowTheBoardsRule() {
        // the first commit's own read commands are frames of this rule
        assertEquals(BaseVolume.COMMAND_READ_NOW_TIME, Utils.MathLengthAndSum("FE02"));
        assertEquals(BaseVolume.COMMAND_READ_OUTPUT_STATE, Utils.MathLengthAndSum("fe06"));
        assertEquals(BaseVolume.COMMAND_READ_AUTO_INFO_16, Utils.MathLengthAndSum("FE1F"));
        assertEquals(BaseVolume.COMMAND_CTR_ALL_ENABLE_OPEN, Utils.MathLengthAndSum("0FFFFF"));
        // The result matches a byte sum kept to its low byte: 0x03 + 0xFE + 0x06 = 0x107, giving
        // 07.
        assertEquals("07", Utils.makeChecksum("03FE06"));
        // turn2to16 turns 16 binary digits into four hex digits, so binary 100 gives 0004;
        // hexString2binaryString goes the other way, and 8001 sets bits 15 and 0.
        assertEquals("0004", Utils.turn2to16("0000000000000100"));
        assertEquals("1000000000000001", Utils.hexString2binaryString("8001"));
        // the cloud frames' check: bytes count unsigned, and a sum of 256 checks as 00
        assertEquals("55", BaseVolume.getCheck(new byte[]{(byte) 0xAA, 0x01}));
        assertEquals("00", BaseVolume.getCheck(new byte[]{(byte) 0xAA, 0x56}));
    }

    @Test
    public void storedScenesAndBoardsReadBackAsWritten() {
        // The scene's channel array, action and delay must survive a round trip, and findAll
        // returns the scenes in insertion order here.
        DBServer db = new DBServer(RuntimeEnvironment.getApplication());
        int[] channels = {1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        db.add(new CustomInfoCache("全开", 2, channels, 1, 0));
        db.add(new CustomInfoCache("二", 0, new int[16], 0, 1));
        List<CustomInfoCache> scenes = db.findAll();
        assertEquals(2, scenes.size());
        assertArrayEquals(channels, scenes.get(0).getNumbering());
        assertEquals(2, scenes.get(0).getAction());
        assertEquals(1, scenes.get(1).getDelay());
        // Deleting the first scene by its id leaves 二 as the only scene, and so the first.
        db.delete(scenes.get(0).getId());
        assertEquals("二", db.findAll().get(0).getNackName());

        DeviceInfoDao dao = new DeviceInfoDao(RuntimeEnvironment.getApplication());
        dao.insertSingleData(new DeviceInfoCache("", "设备", "888888", "AABBCCDDEE01", "TYPE_DEFAULT"));
        dao.insertSingleData(new DeviceInfoCache("", "设备", "888888", "AABBCCDDEE02", "TYPE_DEFAULT"));
        // The board is fetched by id, renamed and written back; the second board is then deleted,
        // so only the one named 客厅 remains.
        DeviceInfoCache first = dao.featchDeviceByID("AABBCCDDEE01");
        first.setName("客厅");
        dao.updateData(first);
        dao.deleteData(dao.featchDeviceByID("AABBCCDDEE02"));
        assertEquals(1, dao.queryAllDevice().size());
        assertEquals("客厅", dao.queryAllDevice().get(0).getName());
        assertTrue(dao.isDeviceExist("AABBCCDDEE01"));
        assertFalse(dao.isDeviceExist("AABBCCDDEE02"));
        dao.closeDb();
    }

    @Test
    public void aDaoClosingItsHandleLeavesTheOthersOpen() {
        // e.g. the list's DAO stays in use while a screen opens and closes its own
        Context app = RuntimeEnvironment.getApplication();
        DeviceInfoDao devices = new DeviceInfoDao(app);
        ChannelNumInfoDao channels = new ChannelNumInfoDao(app);
        CmdListenerInfoDao listeners = new CmdListenerInfoDao(app);
        // Short-lived DAOs of each kind open and close their own handles, as a screen's would.
        new DeviceInfoDao(app).closeDb();
        new ChannelNumInfoDao(app).closeDb();
        new CmdListenerInfoDao(app).closeDb();
        // The three DAOs opened first must still insert, each returning 0.
        assertEquals(0, devices.insertSingleData(new DeviceInfoCache("", "设备", "888888", "AABBCCDDEE03", "TYPE_DEFAULT")));
        assertEquals(0, channels.insertSingleData(new ChannelNumInfo("AABBCCDDEE03", "16")));
        assertEquals(0, listeners.insertSingleData(new CmdListenerInfoCache(-1, "0", "开", "FE01", "FE02")));
        devices.closeDb();
        channels.closeDb();
        listeners.closeDb();
    }
}
