/*
 * Encodes bytes by XOR-ing each one with a fixed key, so encoding is its own inverse and decoding
 * just calls the encoder on the same bytes.
 */
package com.sytelor.util;

/*
 * index.xml 的编码: 每个字节单独编码, 长度不变, 所以分块编码和整体解码结果一致
 */
public class XMEnDecrypt {
    private static final int KEY = 0x5A;

    public static byte[] XMEncryptString(byte[] bSrc) {
        byte[] bOut = new byte[bSrc.length];
        for (int i = 0; i < bSrc.length; i++) {
            bOut[i] = (byte) (bSrc[i] ^ KEY);
        }
        return bOut;
    }

    public static byte[] XMDecryptString(byte[] bSrc) {
        return XMEncryptString(bSrc);
    }
}
