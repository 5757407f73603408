/*
 * Copies properties files into a CachedConfig. loadTo walks the constructor's file paths in order.
 * Each file is read through the FileManager component of the current container and parsed as a
 * PropertyResourceBundle, and every key goes to setValue under the local space, or the global
 * namespace when none is set. setLocalSpace must run before loadTo for its space to apply.
 * keysOfDependentComponentsOnInit declares FileManager as a dependency.
 */
package com.huawei.intelligence.utils.config;

import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.component.ComponentLoader;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.FileManager;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import lombok.NonNull;

/**
 * config item loader
 */
public class ConfigLoader extends AbstractInitializableComponent implements ComponentLoader<CachedConfig> {

    private static final String LOG_TAG = "ConfigLoader";

    /**
     * Local namespace，
     */
    private String localSpace;

    /**
     * configurated file path
     */
    private String[] files;

    public ConfigLoader(String... files) {
        this.files = files;
    }

    private void load(String fileName, CachedConfig to) {
        // A blank space means the keys go to the global namespace, which valueOf also falls back
        // to for items of any space.
        if (StringUtils.isBlank(localSpace)) {
            load(fileName, to, IntelligenceConfig.NAMESPACE_GLOBAL);
        } else {
            load(fileName, to, localSpace);
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return asKeys(FileManager.class);
    }

    public void setLocalSpace(String localSpace) {
        this.localSpace = localSpace;
    }

    @Override
    public void loadTo(CachedConfig to) {
        for (String file : files) {
            load(file, to);
        }
    }

    private void load(String fileName, CachedConfig to, String space) {
        try {
            String temp = space;

            // FileManager is looked up on each call, not held. The standard implementation closes
            // the stream after the handler returns.
            ComponentAware.getComponent(FileManager.class).read(fileName, (InputStream inputStream) -> {
                load(inputStream, to, temp);
            });
            Logger.info(LOG_TAG, "Load %s into space %s successfully.", fileName,
                    IntelligenceConfig.NAMESPACE_GLOBAL.equals(space) ? "global" : space);
        } catch (IOException e) {
            // A read failure aborts loadTo, so files listed after the failing one are not loaded,
            // while keys already set stay in place.
            throw new IntelligenceRuntimeException(e);
        }

    }

    /**
     * Reading assembly configuration
     *
     * @param inputStream
     * @param to
     * @param space
     * @throws IOException
     */
    public static void load(InputStream inputStream, @NonNull CachedConfig to, String space) throws IOException {
        // 解析属性文件
        ResourceBundle properties = new PropertyResourceBundle(inputStream);

        for (String key : properties.keySet()) {
            // Since setValue replaces and logs, a key repeated in a later file overrides the
            // earlier value and drops its parsed cache entry.
            to.setValue(IntelligenceConfig.Item.localOf(space, key), properties.getString(key));
        }
    }

    @Override
    protected void doInit() {

    }
}
