/*
 * Decides whether a calling package is the one named by MYCENTER_PACKAGE, and shares the app's log
 * files with that package. Each signing certificate of a package is hashed into a colon-separated
 * uppercase hex string, and signaturesMatch compares that string with the pinned value.
 * isCallerTrusted adds a package-name check before this comparison and an activity-resolution
 * check after it. grantLogFileUris turns each file under the app's Log directory into a
 * FileProvider content URI, grants read access on it to that package and attaches the list to a
 * caller-supplied Intent.
 */
package com.huawei.hiai.feedback.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallerSignatureUtil {
    private static final String MYCENTER_PACKAGE = "com.huawei.mycenter";

    private static final String TAG = "LogUtils";

    private static final String MYCENTER_ACTION = "com.huawei.mycenter.launcher";

    /**
     * Kept in the same form getPackageSignatures builds, so a plain string equality can match it.
     */
    private static final String SIGN_SHA_256 = "BC:8B:6B:E3:AD:05:B9:75:2F:31:71:FA:23:2D:4B:5E:A9:3E:DB:88:AF:6E:56:10:0E:8F:56:EA:8B:D9:4E:F6";

    private static final String ZIP_LOG_FILE_NAME = "zipLogFileName";

    private static final String[] expectedSignatures = new String[]{SIGN_SHA_256};

    /**
     * Any null or empty array yields false before the loop runs.
     */
    public static boolean signaturesMatch(String[] expectedSignatures, String[] packageSignatures) {
        if (expectedSignatures == null
                || expectedSignatures.length == 0
                || packageSignatures == null
                || packageSignatures.length == 0) {
            return false;
        }
        for (String expectedSignature : expectedSignatures) {
            if (packageSignatures.length > 0) {
                // 只比较第一个期望签名与包的第一个签名
                return TextUtils.equals(expectedSignature, packageSignatures[0]);
            }
        }
        return false;
    }

    /**
     * An uninstalled package gives an empty digest array and therefore false.
     */
    public static boolean checkPackageSignature(
            Context context, String packageName, String[] expectedSignatures) {
        return signaturesMatch(expectedSignatures, getPackageSignatures(context, packageName));
    }

    /**
     * 将日志文件转换成Uri并记录
     *
     * @param context 上下文
     * @param intent 携带日志文件Uri的Intent
     */
    public static void grantLogFileUris(Context context, Intent intent) {
        // Below Android 7.0 the method only logs, and the Intent gets no extra.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            HiAILog.e(TAG, "unsupported grantUriPermission");
            return;
        }
        HiAILog.d(TAG, "parentFile:" + context.getFilesDir());
        File file = new File(context.getFilesDir(), "Log");
        // listFiles returns null when the Log directory is missing or is not a directory; in that
        // case, and when it is empty, no extra is added.
        File[] logFiles = file.listFiles();

        if (logFiles != null && logFiles.length > 0) {
            HiAILog.d(TAG, "log file count = " + logFiles.length);

            String fileProvider = context.getPackageName() + ".betaFileProvider";
            ArrayList<Uri> fileUris = new ArrayList<>();

            for (File logFile : logFiles) {
                // getUriForFile throws IllegalArgumentException for a file its provider cannot
                // map; that file is logged and left out, and the remaining files are still
                // granted.
                try {
                    Uri logFileUri = FileProvider.getUriForFile(context, fileProvider, logFile);
                    HiAILog.d(TAG, "fileUri = " + logFileUri);
                    context.grantUriPermission(
                            MYCENTER_PACKAGE, logFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    fileUris.add(logFileUri);
                } catch (IllegalArgumentException e) {
                    HiAILog.e(TAG, "fileToGrantUriList IllegalArgumentException error");
                }
            }
            // The list goes under the "zipLogFileName" key and holds only URIs already granted; if
            // every file failed, the list is empty but is still attached.
            intent.putParcelableArrayListExtra(ZIP_LOG_FILE_NAME, fileUris);
        }
    }

    /**
     * 获取包的签名
     *
     * @param context 上下文
     * @param packageName 包名
     */
    public static String[] getPackageSignatures(Context context, String packageName) {
        // Certificates are digested in order, so index i of the result belongs to
        // packageInfo.signatures[i].
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return new String[0];
            }
            String[] signatureSHA256 = new String[packageInfo.signatures.length];
            int currentIndex = 0;
            for (Signature signature : packageInfo.signatures) {
                byte[] cert = signature.toByteArray();
                byte[] digest = MessageDigest.getInstance("SHA256").digest(cert);
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xFF maps a negative byte into 0..255 first: byte -1 becomes
                    // 255, then "ff", then "FF".
                    String str = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                    // Pads single-digit values so every byte is two characters: 10 becomes "a",
                    // then "A", then "0A".
                    if (str.length() == 1) {
                        sb.append("0");
                    }
                    sb.append(str);
                    sb.append(':');
                }
                String result = sb.toString();
                // Drops the colon added after the last byte: bytes 0x0A, 0xFF build "0A:FF:" and
                // store "0A:FF".
                signatureSHA256[currentIndex++] = result.substring(0, sb.toString().length() - 1);
            }
            return signatureSHA256;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package or an unavailable digest algorithm is logged, and an empty array
            // is returned, which signaturesMatch reads as no match.
            HiAILog.e(TAG, "SHA256 NameNotFoundException");
        } catch (NoSuchAlgorithmException e) {
            HiAILog.e(TAG, "SHA256 NoSuchAlgorithmException");
        }
        return new String[0];
    }

    /**
     * Three checks must pass in this order: the name equals MYCENTER_PACKAGE, its signature
     * matches the pinned digest, and an activity for MYCENTER_ACTION resolves inside that same
     * package; any failure logs the reason and returns false.
     */
    public static boolean isCallerTrusted(Context context, String callerPkg) {
        if (TextUtils.isEmpty(callerPkg) || !MYCENTER_PACKAGE.equals(callerPkg)) {
            HiAILog.e(TAG, "callerPkg:" + callerPkg + ", not match");
            return false;
        }
        // 验证签名
        if (!checkPackageSignature(context, callerPkg, expectedSignatures)) {
            HiAILog.e(TAG, "callerSign not match");
            return false;
        }

        Intent intent = new Intent(MYCENTER_ACTION);
        List<ResolveInfo> activities =
                context.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The action resolving only to activities of other packages still yields false.
        if (activities != null) {
            for (ResolveInfo info : activities) {
                if (MYCENTER_PACKAGE.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        HiAILog.e(TAG, "caller:" + callerPkg + ", not contain action:" + MYCENTER_ACTION);
        return false;
    }
}
