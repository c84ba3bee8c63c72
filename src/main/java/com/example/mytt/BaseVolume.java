/*
 * Holds shared constants and static helpers with no instance state: string keys for broadcasts,
 * extras and preferences, device command codes, prebuilt hex command frames, and conversions
 * between hex text, byte arrays and strings. A hex frame such as COMMAND_READ_NOW_TIME can go
 * through hexStringToBytes to get its bytes, and bytes can go back to text through
 * bytesToHexString or getHexBinString. The varargs hexStringToBytes builds on the single-string
 * overload, which builds on charToByte. getCheck computes a one-byte two's-complement sum of a
 * byte array. isForeground asks ActivityManager which activity is on top of the top task.
 */
package com.example.mytt;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公用资源
 */
public class BaseVolume {


    /**
     * Wifi设备AP名称
     *
     */
    public static final String DEVICE_WIFI_NAME = "HI-LINK";

    /**
     * 指令头
     */
    public final static String COMMAND_HEAD = "6AA6";

    //指令类型
    //控制
    public static final String COMMAND_TYPE_OUTPUT_CTR = "01";

    /**
     *         继电器输出状态
     */
    public final static String COMMAND_TYPE_OUTPUT_STATE = "06";
    /**
     * 输入状态
     */
    public final static String COMMAND_TYPE_INPUT_STATE = "07";
    /**
     * 读取设备当前时间
     */
    public final static String COMMAND_TYPE_DEVICE_TIME = "02";
    /**
     * 读取设备点动设置时间
     */
    public final static String COMMAND_TYPE_DIANDONG_TIME = "03";

    /**
     * 读取设备延时设置时间
     */
    public final static String COMMAND_TYPE_YANSHI_TIME = "04";
    /**
     * 读取设备modbus地址
     */
    public final static String COMMAND_TYPE_MODBUS_ADDRESS = "05";
    /**
     * 读取循环模式设置时间
     */
    public final static String COMMAND_TYPE_XUNHUAN_TIME = "08";

    /**
     * 读取/关闭自动使能状态
     */
    public final static String COMMAND_TYPE_AUTO_ENABLE = "0F";

    /**
     * Each COMMAND_READ_* frame below carries this code right after COMMAND_HEAD and one more
     * byte, as in "6AA6" "03" "FE".
     */
    public final static String COMMAND_TYPE_Read = "FE";


    /**
     * 回应
     */
    public final static String COMMAND_TYPE_YINGDA = "FF";

    /**
     * 读取单条自动化数据命令头-1
     */
    public final static String COMMAND_TYPE_AUTO_1 ="10";
    /**
     * The AUTO codes go up one hex step at a time from "10", so code N is 0x10 + N - 1. For
     * example, AUTO_11 is 0x10 + 10 = 0x1A.
     */
    public final static String COMMAND_TYPE_AUTO_2 ="11";
    public final static String COMMAND_TYPE_AUTO_3 ="12";
    public final static String COMMAND_TYPE_AUTO_4 ="13";
    public final static String COMMAND_TYPE_AUTO_5 ="14";
    public final static String COMMAND_TYPE_AUTO_6 ="15";
    public final static String COMMAND_TYPE_AUTO_7 ="16";
    public final static String COMMAND_TYPE_AUTO_8 ="17";
    public final static String COMMAND_TYPE_AUTO_9 ="18";
    //10
    public final static String COMMAND_TYPE_AUTO_10 ="19";
    //11
    public final static String COMMAND_TYPE_AUTO_11 ="1A";
    //12
    public final static String COMMAND_TYPE_AUTO_12 ="1B";
    //13
    public final static String COMMAND_TYPE_AUTO_13 ="1C";
    //14
    public final static String COMMAND_TYPE_AUTO_14 ="1D";
    //15
    public final static String COMMAND_TYPE_AUTO_15 ="1E";
    //16
    public final static String COMMAND_TYPE_AUTO_16 ="1F";

    /**
     * 校验和
     */
    public final static String COMMAND_SUM = "00";


    /**
     * 查询设备当前时间
     */
    public static final String COMMAND_READ_NOW_TIME = "6AA603FE0203";

    /**
     * 查询设备当前延时设置
     */
    public static final String COMMAND_READ_YANSHI_TIME = "6AA603FE0405";

    /**
     * 查询设备当前点动设置
     */
    public static final String COMMAND_READ_DIANDONG_TIME = "6AA603FE0304";

    /**
     * 查询设备输出状态
     */
    public static final String COMMAND_READ_OUTPUT_STATE = "6AA603FE0607";

    /**
     * 查询设备当前输入状态
     */
    public static final String COMMAND_READ_INPUT_STATE = "6AA603FE0708";

    /**
     * 查询设备modbus串口地址
     */
    public static final String COMMAND_READ_MODBUS_ADDRESS = "6AA603FE0506";


    /**
     * 查询设备当前循环设置
     */
    public static final String COMMAND_READ_XUNHUAN_TIME = "6AA603FE0809";

    /**
     * 读取自动使能状态
     */
    public static final String COMMAND_READ_AUTO_ENABLE = "6AA603FE0F10";
    /**
     * Each COMMAND_READ_AUTO_INFO_N frame holds the matching COMMAND_TYPE_AUTO_N code right after
     * "6AA603FE". For example, INFO_10 holds "19" there.
     */
    public static final String COMMAND_READ_AUTO_INFO_1 = "6AA603FE1011";


    public static final String COMMAND_READ_AUTO_INFO_2 = "6AA603FE1112";

    public static final String COMMAND_READ_AUTO_INFO_3 = "6AA603FE1213";
    public static final String COMMAND_READ_AUTO_INFO_4 = "6AA603FE1314";
    public static final String COMMAND_READ_AUTO_INFO_5 = "6AA603FE1415";
    public static final String COMMAND_READ_AUTO_INFO_6 = "6AA603FE1516";
    public static final String COMMAND_READ_AUTO_INFO_7 = "6AA603FE1617";
    public static final String COMMAND_READ_AUTO_INFO_8 = "6AA603FE1718";
    public static final String COMMAND_READ_AUTO_INFO_9 = "6AA603FE1819";
    public static final String COMMAND_READ_AUTO_INFO_10 = "6AA603FE191A";
    public static final String COMMAND_READ_AUTO_INFO_11 = "6AA603FE1A1B";
    public static final String COMMAND_READ_AUTO_INFO_12 = "6AA603FE1B1C";
    public static final String COMMAND_READ_AUTO_INFO_13 = "6AA603FE1C1D";
    public static final String COMMAND_READ_AUTO_INFO_14 = "6AA603FE1D1E";
    public static final String COMMAND_READ_AUTO_INFO_15 = "6AA603FE1E1F";
    public static final String COMMAND_READ_AUTO_INFO_16 = "6AA603FE1F20";

    /**
     *  关闭自动使能状态
     */
    public static final String COMMAND_CTR_ALL_ENABLE_CLOSE = "6AA6040F000013";
    /**
     *  打开自动使能状态
     */
    public static final String COMMAND_CTR_ALL_ENABLE_OPEN = "6AA6040FFFFF11";


    public final static String PRODUCT_ID = "YOUR_PRODUCT_ID";
    //登录本地服务器通道
    public static final int LAN_PORT = 8080;
    public static final int TASK_RESULT = 999;
    //广播注册
    public static final String UPDATE_DEVICE = "UPDATE_DEVICE";
    public static final String UPDATE_PWD = "UPDATE_PWD";
    //SharedPreferences 文件名
    public static final String SharedPreferencesUser = "SharedPreferencesUser";


    public static final String SharedPreferencesTest= "MySmartHome";
    public static final String QUERY_DINGSHI_SUCCESS = "QUERY_DINGSHI_SUCCESS";
    public static final String QUERY_TIME = "QUERY_TIME";
    public static final String SET_TIME_SUCCESS = "SET_TIME_SUCCESS";

    //局域网接收数据的广播
    public static final String BROADCAST_RECVPIPE_BYTE_LAN = "BROADCAST_RECVPIPE_BYTE_LAN";
    public static final String BROADCAST_RECVPIPE_STRING_LAN = "BROADCAST_RECVPIPE_STRING_LAN";

    //广域网接收数据的广播
    public static final String BROADCAST_RECVPIPE_BYTE_WAN = "BROADCAST_RECVPIPE_BYTE_WAN";
    public static final String BROADCAST_RECVPIPE_STRING_WAN = "BROADCAST_RECVPIPE_STRING_WAN";

    //Socket连接和断开的状态
    public final static String SOCKET_ON_CONNECTED = "SOCKET_ON_CONNECTED";
    public final static String SOCKET_ON_COLSED = "SOCKET_ON_COLSED";

    //登录状态
    public final static String LOGIN = "LOGIN";

    public final static String INIT_SERVER_RESULT = "INIT_SERVER_RESULT";

    //倾听状态开关
    public final static String LISTENER_STATE_OPEN = "LISTENER_STATE_OPEN";
    public final static String LISTENER_STATE_CLOSE = "LISTENER_STATE_CLOSE";


    //设备信息
    public final static String DEVICE = "DEVICE";
    public final static String DEVICE_MAC = "DEVICE_MAC";
    public final static String DEVICE_USER = "DEVICE_USER";
    public final static String DEVICE_PWD = "DEVICE_PWD";
    public final static String DEVICE_LIST = "0000000000000000";
    public final static String LIGHT_ONE_CLOSE = "aa01000101ff0000ff0000ff0000ff000064f4bb";
    public final static String LIGHT_ONE_OPEN = "aa01000100ff0000ff0000ff0000ff000064f5bb";
    public final static String DB_NAME = "device.db";

    public final static String TYPE_DEFAULT = "TYPE_DEFAULT";

    //把字符串每个字符转成十六进制字符拼接
    public static String toHexString(String s) {
        // Each char's code is written in hex with no padding, so "A1" gives "41" + "31" = "4131".
        // A char below 0x10 gives a single digit, so the output cannot always be split back into
        // chars.
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            str = str + Integer.toHexString(ch);
        }
        return str;
    }
    /**
     * 判断当前页面应用是否在前台显示
     *
     * @param context 应用上下文
     * @param className 需要判断的Activity的类名
     * @return true在前台显示，false不在前台显示
     */
    public static boolean isForeground(Context context, String className) {
        // A null context or an empty class name returns false without asking the system.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is asked for, so only its top activity is compared.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            // This is a substring match, so "MainActivity" matches "com.example.mytt.MainActivity"
            // and also any longer class name that contains it.
            if (cpn.getClassName().indexOf(className) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把多个十六进制字符串转换后拼成1个字节数组
     * @param strings  十六进制字符串
     * @return
     */
    public static byte[] hexStringToBytes(String ... strings ) {
        // Each argument is converted by the single-string overload and its bytes are appended in
        // order. For example, ("6AA6", "01") gives {0x6A, 0xA6, 0x01}.
        List<Byte> list = new ArrayList<Byte>();
        for (String hexString  :strings
        ) {
            byte[] bytes = null ;
            bytes =  hexStringToBytes(hexString );
            int len ;
            len = bytes.length ;
            for ( int  i = 0; i <len ; i++) {
                list.add(bytes[i] ) ;
            }
        }
        // The list holds boxed Bytes, so it is copied into a primitive array by unboxing each
        // element.
        byte[]  bytes =  new byte[list.size()] ;
        Object array[] = list.toArray();
        for ( int  i = 0; i <array.length ; i++) {
            bytes[i]=  (Byte) array[i] ;
        }

        return  bytes ;
    }
    public static byte[] hexStringToBytes(String hexString) {
        // A null or empty string gives null, not an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets lower-case digits such as "a6" match the upper-case table in
        // charToByte.
        hexString = hexString.toUpperCase();//转换成大写
        // Integer division drops an odd trailing char, so "ABC" gives only {0xAB}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first char supplies the high nibble and the second the low one. For example,
            // "A6" gives 10 << 4 | 6 = 0xA6, stored as the signed byte -90.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // A char's index in the table equals its nibble value, for example 'C' gives 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
    public static String StringToHexString(String[] Strings) {

        // The pieces are only concatenated, with no hex conversion. For example, {"6AA6", "01"}
        // gives "6AA601".
        String hexString = "";

        for (String s : Strings) {

            hexString += s;

        }

        return hexString;
    }

    public  static String exChangeMax(String string)
    {
        // A char is replaced with its upper-case form when lower-casing leaves it unchanged. This
        // upper-cases lower-case letters and leaves digits as they are, so "6aa6" becomes "6AA6".
        // Already upper-case letters fail the test and are kept.
        for (int i = 0; i < string.length(); i++) {

            if (string.substring(i,i + 1).equals(string.substring(i,i + 1).toLowerCase())) {
                string = string.substring(0, i) + string.substring(i,i + 1).toUpperCase() + string.substring(i + 1);
            }
        }
        return string;
    }

    /**
     * 截取字节数组
     * @param src 源数组
     * @param begin 起始位置
     * @param count 长度
     * @return
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {

        // Copies count bytes starting at begin. For example, ({1,2,3,4}, 1, 2) gives {2,3}. If
        // begin + count is past src.length, an ArrayIndexOutOfBoundsException is thrown.
        byte[] bs = new byte[count];

        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];

        return bs;

    }


    /**************  对象序列化为字节数组  *************/

    public static byte[]toByteArray (Object obj) {

        // Uses Java serialization. If writing fails with an IOException, for example a
        // NotSerializableException, the stack trace is printed and null is returned.
        byte[] bytes = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(obj);

            oos.flush();

            // The bytes are taken after flush so that data buffered in the ObjectOutputStream has
            // reached bos.
            bytes = bos.toByteArray ();

            oos.close();

            bos.close();

        } catch (IOException ex) {

            ex.printStackTrace();

        }

        return bytes;

    }

    public static String getTime()
    {
        // "kk" is the hour in the 1–24 range, so the first hour after midnight shows as 24. "SS"
        // is milliseconds padded to at least two digits. The default locale and time zone are
        // used.
        SimpleDateFormat bartDateFormat = new SimpleDateFormat(
                "kk:mm:ss SS");
        Date date = new Date();

        return bartDateFormat.format(date);
    }
    /**
     * 把逗号分隔的十进制编码转换为字符串
     *
     * @param value 逗号分隔的十进制编码
     * @return 编码对应的字符串
     */
    public static String asciiToString(String value)
    {
        // Each comma-separated decimal becomes one char, so "72,105" gives "Hi". Pieces are not
        // trimmed, so " 105" or any non-number throws NumberFormatException.
        StringBuffer sbu = new StringBuffer();
        String[] chars = value.split(",");
        for (int i = 0; i < chars.length; i++) {
            sbu.append((char) Integer.parseInt(chars[i]));
        }
        return sbu.toString();
    }


    /**
     * bytes转换成 16进制字符串
     * @param bytes
     * @return
     */
    public static String getHexBinString(byte[] bytes) {
        // Each byte becomes two upper-case hex digits followed by a space, including after the
        // last byte. For example, {0x6A, (byte)0xA6} gives "6A A6 ". %X on a negative byte gives
        // its unsigned value.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buf.append(String.format("%02X",bytes[i])+" ");
        }
        return buf.toString();
    }
    /**
     * A null or empty array gives null. Output is lower case with no separators, so {0x0A,
     * (byte)0xA6} gives "0aa6".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF keeps a negative byte from turning into "ffffffa6".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * 计算具体byte 的 check
     *
     * @param bytes
     * @return
     */
    public static String getCheck(byte[] bytes) {
        // Sums the bytes as unsigned values, keeps the low 8 bits and returns the two's complement as lower-case hex,
        // e.g. {0x01, 0x02} sums to 3 and gives 0xFF - 3 + 1 = 253, "fd".
        int i = 0;
        for (byte b : bytes) {
            i = i + (b & 0xff);
        }
        // For a positive sum, this modulo has the same result as i & 0xff. For example, 0x1F3
        // becomes 0xF3.
        if (i > 0xff) {
            i = i % (0xff + 1);
        }
        // A low byte of zero, for example a sum of 0x100, gives (0x100) & 0xff = 0, so the check
        // is "00".
        i = (0xff - i + 1) & 0xff;
        String check = Integer.toHexString(i);
        if (check.length() < 2) {
            check = "0" + check;
        }
        return check;
    }


}
