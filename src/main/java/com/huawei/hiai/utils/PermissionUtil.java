/*
 * Decides whether the current binder caller may use the engine. A caller in this process passes,
 * and so does a caller holding the start-component permission. Otherwise only one fixed package
 * name passes, and only when one SHA-256 hash of its installed signing certificates equals a hash
 * in SilentConfigAnalyzer's list. getSignatureHashes turns each signature into colon-separated
 * uppercase hex, and hasCommonElement compares the two hash arrays pair by pair. Each check reads
 * the calling identity of the binder transaction in progress.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    static {
        new ArrayList<>();
    }

    private static void appendHexBytes(byte[] sigHex, StringBuffer hashStr) {
        for (int i = 0; i < sigHex.length; i++) {
            // & 255 maps the signed byte to 0–255 so that negative bytes are not sign-extended.
            // Byte -1 becomes 255 and prints "FF", and byte 10 prints "A", which is padded to
            // "0A".
            String hex = Integer.toHexString(sigHex[i] & 255).toUpperCase(Locale.US);
            if (hex.length() == 1) {
                hashStr.append("0");
            }
            hashStr.append(hex);
            // A separator follows every byte, including the last; getSignatureHashes trims the
            // final one.
            hashStr.append(':');
        }
    }

    public static boolean isCallingFromSelfOrPermitted() {
        // A call made from inside this process passes without any permission check.
        if (Binder.getCallingPid() == android.os.Process.myPid()) {
            return true;
        }
        // 0 is PackageManager.PERMISSION_GRANTED, the result when the caller holds the
        // start-component permission.
        if (AppContextHolder.getAppContext().checkCallingPermission("com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT") == 0) {
            return true;
        }
        return false;
    }

    public static boolean isCallerAllowed(String callerPkg) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.d(TAG, "context is null");
            return false;
        } else if (isCallingFromSelfOrPermitted()) {
            HiAILog.d(TAG, "calling has signature permission");
            return true;
        } else if (TextUtils.isEmpty(callerPkg) || !"com.huawei.hicreate".equals(callerPkg)) {
            HiAILog.e(TAG, "callerPkg:" + callerPkg + ", not match");
            return false;
        } else {
            // An absent list denies the caller. The list is copied into an array because
            // matchesSignature takes String[].
            Optional<List<String>> callerSigns = SilentConfigAnalyzer.getInstance().loadWhitePackageSigns();
            if (!callerSigns.isPresent() || !matchesSignature(context, callerPkg, (String[]) callerSigns.get().toArray(new String[callerSigns.get().size()]))) {
                HiAILog.e(TAG, "caller:" + callerPkg + ", not contain action:com.huawei.hicreate");
                return false;
            }
            HiAILog.i(TAG, "callerSign has match");
            return true;
        }
    }

    public static boolean hasCommonElement(String[] actualSignatureHashes, String[] realtimeSignatureHashes) {
        // A null or empty array on either side means no match, so a package whose signatures could
        // not be read is denied.
        if (actualSignatureHashes == null || actualSignatureHashes.length == 0 || realtimeSignatureHashes == null || realtimeSignatureHashes.length == 0) {
            return false;
        }
        for (String actualSignatureHash : actualSignatureHashes) {
            for (String realtimeSignatureHash : realtimeSignatureHashes) {
                // The comparison is exact and case-sensitive, so list entries must use the same
                // uppercase, colon-separated form that getSignatureHashes produces.
                if (TextUtils.equals(actualSignatureHash, realtimeSignatureHash)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasStartComponentPermission() {
        if (AppContextHolder.getAppContext().checkCallingPermission("com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT") == 0) {
            return true;
        }
        HiAILog.e(TAG, "com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT permission denied, should be signature or system app");
        return false;
    }

    public static boolean matchesSignature(Context context, String callerPackageName, String[] candidateSignatureHashes) {
        return hasCommonElement(candidateSignatureHashes, getSignatureHashes(context, callerPackageName));
    }

    public static String[] getSignatureHashes(Context context, String packageName) {
        try {
            // 64 is PackageManager.GET_SIGNATURES, which asks for PackageInfo.signatures to be
            // filled.
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            if (signatures == null || signatures.length == 0) {
                return new String[0];
            }
            String[] signatureHashes = new String[signatures.length];
            int index = 0;
            for (Signature signature : signatures) {
                // Each certificate is hashed separately, so a package with several signatures
                // yields one hash per signature, and any one of them can match.
                byte[] realtimeSignatureHash = MessageDigest.getInstance("SHA256").digest(signature.toByteArray());
                StringBuffer sha256Str = new StringBuffer();
                appendHexBytes(realtimeSignatureHash, sha256Str);
                // A 32-byte digest gives 32 two-character groups. For example, bytes 0A and FF
                // build "0A:FF:", and the step below trims that to "0A:FF".
                String hashText = sha256Str.toString();
                // Drop the trailing ':' separator
                signatureHashes[index] = hashText.substring(0, hashText.length() - 1);
                index++;
            }
            return signatureHashes;
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "SHA256 NameNotFoundException");
            return new String[0];
        } catch (NoSuchAlgorithmException e) {
            HiAILog.e(TAG, "SHA256 NoSuchAlgorithmException");
            return new String[0];
        }
    }
}
