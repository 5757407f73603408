/*
 * Reads and writes the "SecurityLevel" file label through HwSfpPolicyManager. Each public method
 * first checks that the label is non-null and the file exists, then that the OS version qualifies,
 * then picks the context for the label before calling the platform. Failures become IdsException
 * inside the class and are caught and logged by the public methods; isLabelSet then returns false
 * and the setters simply return. Directory labelling walks the tree recursively through
 * setDirLabelEntry.
 */
package com.huawei.ids.core.local.common;

import android.content.Context;

import com.huawei.android.os.BuildEx;
import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.IDeviceUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * IFileLabelUtil 实现类
 *
 */
public class FileLabelUtil implements IFileLabelUtil {
    private static final int EMUI_11_0 = 25;
    private static final String PREFIX_HARMONY_OS_VERSION = "HarmonyOS_";
    private static final String TAG = "FileLabelUtil";

    @Override
    public boolean isLabelSet(File file, FileLabel label) {
        try {
            checkParams(file, label);
            checkOsVersion();
            return isLabelSetImpl(getLabelContext(label), file, label);
        } catch (IdsException e) {
            Logger.error(TAG, "check file label failed:%s", e.toString());
            return false;
        }
    }

    @Override
    public void setDirLabel(File file, FileLabel label) {
        try {
            checkParams(file, label);
            checkOsVersion();
            setDirLabelImpl(getLabelContext(label), file, label);
        } catch (IdsException e) {
            Logger.error(TAG, "set dir label failed:%s", e.toString());
        }
    }

    @Override
    public void setFileLabel(File file, FileLabel label) {
        try {
            checkParams(file, label);
            checkOsVersion();
            setFileLabelImpl(getLabelContext(label), file, label);
        } catch (IdsException e) {
            Logger.error(TAG, "set file label failed:%s", e.toString());
        }
    }

    private void setDirLabelEntry(Context context, FileLabel label, File f) {
        setDirLabelImpl(context, f, label);
    }

    private void checkOsVersion() {
        // Reads the version from the IDeviceUtil component of the current Container; a blank value
        // is rejected.
        String osVersion = Container.getCurrent().getComponent(IDeviceUtil.class).getOsVersion();
        if (StringUtils.isBlank(osVersion)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "osVersion is blank");
        }

        // HarmonyOS 不检查 EMUI 版本
        if (osVersion.startsWith(PREFIX_HARMONY_OS_VERSION)) {
            return;
        }

        // Outside HarmonyOS, the EMUI SDK level must be at least EMUI_11_0 (25); anything lower
        // throws PARAM_INVALID.
        if (BuildEx.VERSION.EMUI_SDK_INT < EMUI_11_0) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "osVersion is too low");
        }
    }

    private void checkParams(File file, FileLabel label) {
        // A path that does not exist fails here, so labels are never queried or set for missing
        // files.
        if (file == null || label == null || !file.exists()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "file label params invalid");
        }
    }

    private Context getLabelContext(FileLabel label) {
        // S2 uses the application context, while S0 and S1 use the context from getAppDeContext.
        // Either one must be an AndroidContext, or the assertion fails.
        if (FileLabel.S2.getLabel().equals(label.getLabel())) {
            Assert.isTrue(ContextHolder.getAppContext() instanceof AndroidContext, "should be android context");
            return ((AndroidContext) ContextHolder.getAppContext()).getContext();
        } else {
            Assert.isTrue(ContextHolder.getAppDeContext() instanceof AndroidContext, "should be android context");
            return ((AndroidContext) ContextHolder.getAppDeContext()).getContext();
        }
    }

    private boolean isLabelSetImpl(Context context, File file, FileLabel label) {
        try {
            String realLabel = HwSfpPolicyManager.getDefault()
                    .getLabel(context, file.getPath(), "SecurityLevel");
            // A null or different label from the platform yields false.
            return label.getLabel().equals(realLabel);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            // Missing framework classes or methods on the device surface as IdsException, which
            // the public methods log.
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "check fileLabel failed:%s", e.getClass());
        }
    }

    private void setDirLabelImpl(Context context, File dir, FileLabel label) {
        // A plain file is labelled here. listFiles then returns null for it, so the method logs
        // and returns.
        if (!dir.isDirectory()) {
            setFileLabelImpl(context, dir, label);
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            Logger.info(TAG, "dir is empty");
            return;
        }

        // Each child goes back through setDirLabelImpl: files are labelled and subdirectories are
        // walked in turn. The directory passed in is not labelled itself. An IdsException from any
        // entry stops the remaining entries and reaches the caller.
        Arrays.asList(files).forEach(f -> setDirLabelEntry(context, label, f));
    }

    private void setFileLabelImpl(Context context, File file, FileLabel label) {
        try {
            // Writes under the same "SecurityLevel" key that isLabelSetImpl reads.
            HwSfpPolicyManager.getDefault().setLabel(
                    context, file.getPath(), "SecurityLevel", label.getLabel(), 0);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "set fileLabel failed:%s", e.getClass());
        }
    }
}
