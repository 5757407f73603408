/*
 * Computes a hex message digest of a file's contents by streaming it through MessageDigest in
 * fixed-size chunks. Any algorithm or I/O failure is logged and reported as an empty Optional, and
 * the stream is closed in every case.
 */
package com.huawei.hiai.hiaia.crypto;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

public class FileDigest {
    private static final String TAG = "c";

    public static Optional<String> digestFile(String str, CryptoFacade.CryptoMode cryptoMode) {
        HiAILog.i(TAG, "encryptFile");
        switch (cryptoMode) {
            case SHA256:
                return digest(str, "SHA-256");
            default:
                HiAILog.i(TAG, "not supported mode");
                return Optional.empty();
        }
    }

    /**
     * str is the file path and str2 the JCA algorithm name; messageDigest stays null unless the
     * whole file was read and hashed.
     */
    private static Optional<String> digest(String str, String str2) {
        HiAILog.i(TAG, "encryptFile");
        String messageDigest = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest instance = MessageDigest.getInstance(str2);
            fileInputStream = new FileInputStream(str);
            byte[] bArr = new byte[4096];
            while (true) {
                int read = fileInputStream.read(bArr);
                // read returns -1 at end of file; the 4096-byte buffer is never empty, so 0 does
                // not occur in practice and both end the loop.
                if (read <= 0) {
                    break;
                }
                instance.update(bArr, 0, read);
            }
            byte[] digest = instance.digest();
            messageDigest = toHex(digest, 0, digest.length);
        } catch (NoSuchAlgorithmException unused) {
            HiAILog.e(TAG, "encryptFile NoSuchAlgorithmException is ");
        } catch (IOException unused2) {
            HiAILog.e(TAG, "encryptFile IOException is ");
        } finally {
            // A failure while closing is only logged, so a digest already computed is still
            // returned.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException unused3) {
                    HiAILog.e(TAG, "close File IOException.");
                }
            }
        }
        return messageDigest == null ? Optional.empty() : Optional.of(messageDigest);
    }

    /**
     * The offset and length arguments are not read; every byte of the array is converted. Masking
     * with 255 maps a byte to 0..255, and single digits get a leading zero: byte -1 becomes "ff"
     * and byte 10 becomes "0a". A 32-byte SHA-256 digest therefore yields 64 characters.
     */
    private static String toHex(byte[] bArr, int i, int i2) {
        StringBuilder sb = new StringBuilder();
        for (int i3 = 0; i3 < bArr.length; i3++) {
            String hexString = Integer.toHexString(bArr[i3] & 255);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString();
    }
}
