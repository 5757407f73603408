/*
 * Builds a content URI for a file through FileProvider, using the authority "<package
 * name>.idsFileprovider" from the app context, and returns it wrapped as an AndroidUri.
 */
package com.huawei.ids.core.local.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

import com.huawei.ids.core.utils.EnvironmentUtil;

import java.io.File;

/**
 * Android FileProvider
 */
public class AndroidFileProvider extends FileProvider implements IFileProvider {
    @Override
    public IUri getFileUri(File file) {
        Context context = EnvironmentUtil.getAppContext();
        String authority = context.getPackageName() + ".idsFileprovider";
        return new AndroidUri(FileProvider.getUriForFile(context, authority, file));
    }
}
