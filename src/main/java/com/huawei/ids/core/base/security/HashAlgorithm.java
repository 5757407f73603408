/*
 * Computes a file's message digest and returns it as a lowercase hex string, reached through the
 * public encryptFile that maps an EncryptMode to a JCA algorithm name. The private overload
 * streams the file into a MessageDigest in fixed-size chunks, then bufferToHex turns the digest
 * bytes into text. Any failure yields an empty Optional rather than an exception.
 */
package com.huawei.ids.core.base.security;

import com.huawei.intelligence.utils.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

public class HashAlgorithm {
    /**
     * Masks a signed byte to its unsigned value 0 to 255, so byte -1 becomes 255 and formats as ff
     * instead of ffffffff.
     */
    private static final int HEX_VALUE = 0xFF;

    private static final int BUFFER_SIZE = 4096;

    private static final String TAG = HashAlgorithm.class.getSimpleName();

    private static final String SHA256 = "SHA-256";

    private HashAlgorithm() {}

    /**
     * Hex transcoding
     *
     * @param bytes (bytes to be encrypted)
     * @param offset (offset)
     * @param len (data length)
     * @return transcoded string (as string)
     */
    private static String bufferToHex(byte[] bytes, int offset, int len) {
        StringBuilder builder = new StringBuilder();
        for (byte tempByte : bytes) {
            String hex = Integer.toHexString(HEX_VALUE & tempByte);
            // toHexString drops leading zeros, so a byte of 10 gives a and is padded to 0a; each
            // byte takes two characters, making a 32-byte SHA-256 digest 64 characters long.
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * encrypt file
     *
     * @param filePath String
     * @param encryptMode EncryptMode
     * @return String
     */
    public static Optional<String> encryptFile(String filePath, EncryptAndDecryptCalculator.EncryptMode encryptMode) {
        Logger.info(TAG, "encryptFile");
        // Only the SHA256 mode is mapped to an algorithm; any other mode logs and returns empty
        // without opening the file.
        switch (encryptMode) {
            case SHA256:
                return encryptFile(filePath, SHA256);
            default:
                Logger.info(TAG, "not supported mode");
                return Optional.empty();
        }
    }

    /**
     * encryptFile
     *
     * @param fileFullName (file full name)
     * @param algorithm (algorithm)
     * @return encrypted string
     */
    private static Optional<String> encryptFile(String fileFullName, String algorithm) {
        FileInputStream stream = null;
        String result = null;
        try {
            Logger.info(TAG, "encryptFile");
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            stream = new FileInputStream(fileFullName);
            byte[] buff = new byte[BUFFER_SIZE];
            int c;
            // read returns -1 at end of file, ending the loop, and each update uses only the c
            // bytes just read, so a short final read does not hash stale buffer contents.
            while ((c = stream.read(buff)) > 0) {
                digest.update(buff, 0, c);
            }
            byte[] bytes = digest.digest();
            result = bufferToHex(bytes, 0, bytes.length);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "encryptFile NoSuchAlgorithmException is ");
        } catch (IOException e) {
            Logger.error(TAG, "encryptFile IOException is ");
        } finally {
            // stream stays null if opening failed; a close failure is only logged and does not
            // discard a digest already computed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "close File IOException.");
                }
            }
        }

        // result is still null when getInstance, opening or reading threw, which becomes an empty
        // Optional.
        return result == null ? Optional.empty() : Optional.of(result);
    }
}
