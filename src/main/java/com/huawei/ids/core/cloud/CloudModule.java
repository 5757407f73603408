/*
 * Registers the cloud layer's services with the module container, each bound to a key type and
 * paired with a factory. IUnifiedAccess and IFileDownload are keyed by interface, so callers look
 * them up by that type while the concrete classes named here build them.
 */
package com.huawei.ids.core.cloud;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.cloud.download.FileDownload;
import com.huawei.ids.core.cloud.download.IFileDownload;
import com.huawei.ids.core.cloud.grs.GrsManager;
import com.huawei.ids.core.cloud.http.HttpInstance;
import com.huawei.ids.core.cloud.report.BigDataReport;
import com.huawei.ids.core.cloud.unifiedaccess.IUnifiedAccess;
import com.huawei.ids.core.cloud.unifiedaccess.TokenCacheManager;
import com.huawei.ids.core.cloud.unifiedaccess.UnifiedAccessManager;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestManager;
import com.huawei.intelligence.module.AbstractModule;

/**
 * The Cloud module class.
 */
public class CloudModule extends AbstractModule {
    /**
     * Looks up ContextHolder from this module's own container, so ContextHolder must be obtainable
     * there whenever this factory runs.
     */
    private GrsManager createGrsManager() {
        return new GrsManager(getContainer().getComponent(ContextHolder.class));
    }

    @Override
    public void registerAllComponents() {
        registerLazyComponent(HttpInstance.class, HttpInstance::new);
        // Wrapped in a lambda because GrsManager needs a constructor argument from the container,
        // unlike the no-argument constructors used by the others.
        registerLazyComponent(GrsManager.class, () -> createGrsManager());
        registerLazyComponent(IUnifiedAccess.class, UnifiedAccessManager::new);
        registerLazyComponent(TokenCacheManager.class, TokenCacheManager::new);
        registerLazyComponent(BigDataReport.class, BigDataReport::new);
        registerLazyComponent(IFileDownload.class, FileDownload::new);
        registerLazyComponent(RequestManager.class, RequestManager::new);
    }
}
