/*
 * Stateless static helpers that build checksummed hex frames and convert between hex, binary text
 * and comma-separated int lists. Call order doesn't matter, and malformed input surfaces as
 * NumberFormatException from the parse calls.
 */
package com.baozi.Zxing.decoding;

/**
 * 板子帧和数据转换工具：帧为 6AA6 + 长度 + 数据 + 校验和，全部为十六进制文本
 */
public class Utils {

    /**
     * 把数据包装成一帧：6AA6 + LL + payload + CS。
     * LL = 数据字节数 + 1（长度之后的字节，含校验和）；CS = LL到最后一个数据字节之和 & 0xFF。
     * 例：MathLengthAndSum("FE02") = "6AA603FE0203"
     */
    public static String MathLengthAndSum(String hexPayload) {
        String payload = hexPayload.toUpperCase();
        String len = String.format("%02X", payload.length() / 2 + 1);
        return "6AA6" + len + payload + makeChecksum(len + payload);
    }

    /**
     * 各字节之和的低8位，两位大写十六进制，例："03FE02" → "03"
     */
    public static String makeChecksum(String hex) {
        int sum = 0;
        // The i + 2 <= length bound skips a trailing odd nibble instead of failing, so "03F" sums
        // only 03.
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        // Only the low byte of the sum survives, so the sums 0x103 and 0x03 give the same
        // checksum.
        return String.format("%02X", sum & 0xFF);
    }

    /**
     * 16位二进制文本（高位在前）转4位十六进制，例："0000000000000100" → "0004"
     */
    public static String turn2to16(String bits16) {
        // The %04X format only pads and never truncates. Seventeen ones give 0x1FFFF, which prints
        // as "1FFFF".
        return String.format("%04X", Integer.parseInt(bits16, 2));
    }

    /**
     * 4位十六进制转16位二进制文本（高位在前，不足补0），例："0004" → "0000000000000100"
     */
    public static String hexString2binaryString(String hex4) {
        String bits = Integer.toBinaryString(Integer.parseInt(hex4, 16));
        StringBuilder sb = new StringBuilder();
        // Pads to four bits per input hex digit, so the width follows hex4's length: "04" gives 8
        // bits.
        for (int i = bits.length(); i < hex4.length() * 4; i++) {
            sb.append('0');
        }
        return sb.append(bits).toString();
    }

    /**
     * 数组转成逗号分隔的文本，例：{1,0,1} → "1,0,1"；StringtointArray 为其逆操作
     */
    public static String intArraytoString(int[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * 逗号分隔的文本转回数组，例："1,0,1" → {1,0,1}；空文本得到空数组
     */
    public static int[] StringtointArray(String str) {
        // Checked first because "".split(",") yields one empty part, which parseInt would reject.
        if (str.length() == 0) {
            return new int[0];
        }
        String[] parts = str.split(",");
        int[] array = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            array[i] = Integer.parseInt(parts[i]);
        }
        return array;
    }
}
