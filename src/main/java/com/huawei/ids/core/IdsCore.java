/*
 * Singleton that wires the IDS core modules into the component Container the first time init is
 * called. init stores the context, sets the SDK package name and runs five initializers in a fixed
 * order: base, local, cloud, data and resource. Each one calls its module's registerAllComponents
 * and then registers Android-backed implementations, mostly as factories, some of which read the
 * stored context when they run. The data and resource steps also start background work on the
 * default thread pool: a kv sync report, and config loading followed by job registration. Once
 * isInitialized is set, later calls return right away.
 */
package com.huawei.ids.core;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.IdsBaseModule;
import com.huawei.ids.core.base.security.AlgorithmParameter;
import com.huawei.ids.core.base.security.AlgorithmParameterAndroid;
import com.huawei.ids.core.base.security.Base64Android;
import com.huawei.ids.core.base.security.IBase64;
import com.huawei.ids.core.base.utils.AndroidStatFs;
import com.huawei.ids.core.base.utils.AndroidSystemClock;
import com.huawei.ids.core.base.utils.AuthUtil;
import com.huawei.ids.core.base.utils.CpuUtil;
import com.huawei.ids.core.base.utils.IAuthUtil;
import com.huawei.ids.core.base.utils.ICpuUtil;
import com.huawei.ids.core.base.utils.IStatFs;
import com.huawei.ids.core.base.utils.ISwitchUtil;
import com.huawei.ids.core.base.utils.ISystemClock;
import com.huawei.ids.core.base.utils.SwitchUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.cloud.CloudModule;
import com.huawei.ids.core.cloud.grs.Grs;
import com.huawei.ids.core.cloud.grs.IGrs;
import com.huawei.ids.core.cloud.report.IReportAdapter;
import com.huawei.ids.core.cloud.report.ReportAdapter;
import com.huawei.ids.core.cloud.unifiedaccess.request.IRequestAuthKey;
import com.huawei.ids.core.cloud.unifiedaccess.request.RequestAuthKey;
import com.huawei.ids.core.cloud.utils.INetworkUtil;
import com.huawei.ids.core.cloud.utils.NetworkUtil;
import com.huawei.ids.core.data.DataModule;
import com.huawei.ids.core.data.common.CrossPlatform;
import com.huawei.ids.core.data.common.ICrossPlatform;
import com.huawei.ids.core.data.dao.dds.DdsManager;
import com.huawei.ids.core.data.dao.dds.IDdsManager;
import com.huawei.ids.core.data.dao.kv.cache.manager.CacheDataManager;
import com.huawei.ids.core.data.dao.kv.cloud.strategy.DataNeedUpdateStrategy;
import com.huawei.ids.core.data.hwid.HwIdInfoManager;
import com.huawei.ids.core.data.hwid.IHwIdInfoManager;
import com.huawei.ids.core.data.report.KvSyncReportUtil;
import com.huawei.ids.core.data.utils.GenerateResponseUtil;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.data.utils.MultiUserUtil;
import com.huawei.ids.core.data.utils.ParseParamsUtil;
import com.huawei.ids.core.data.utils.PresetDataReader;
import com.huawei.ids.core.local.LocalModule;
import com.huawei.ids.core.local.common.AndroidBattery;
import com.huawei.ids.core.local.common.AndroidComponent;
import com.huawei.ids.core.local.common.IComponent;
import com.huawei.ids.core.local.job.AndroidJobRequirements;
import com.huawei.ids.core.local.job.AndroidScheduler;
import com.huawei.ids.core.local.job.JobRequirements;
import com.huawei.ids.core.local.provider.AndroidFileProvider;
import com.huawei.ids.core.local.provider.AndroidResolver;
import com.huawei.ids.core.local.provider.IFileProvider;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.ids.core.resource.ResourceModule;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.resource.config.ConfigRegister;
import com.huawei.ids.core.resource.config.IConfigRegister;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJob;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJobRegister;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJobService;
import com.huawei.ids.core.resource.download.ResDownloadJob;
import com.huawei.ids.core.resource.download.ResDownloadJobService;
import com.huawei.ids.core.resource.push.ResPackagePushUpdateJob;
import com.huawei.ids.core.resource.push.ResPackagePushUpdateJobService;
import com.huawei.ids.core.resource.push.ResPackagePushUpdateRegister;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.IdsSdk;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

/**
 * idscore 初始化入口.
 *
 */

public class IdsCore {
    private static final String TAG = "IdsCore";

    private static final int VERSION_CODE = 1000104201;
    private static final String VERSION_NAME = "1.1.4.201";
    /**
     * Null until init sets it, so the factory methods that read it (createComponent,
     * getBatteryManager, getJobScheduler) give a usable result only after init.
     */
    private Context context;

    private boolean isInitialized = false;

    private IdsCore() {

    }

    /**
     * Names IdsCore within the app's package; registered as the IComponent factory in
     * initLocalModule.
     */
    private IComponent createComponent() {
        return new AndroidComponent(new ComponentName(context, IdsCore.class));
    }

    private BatteryManager getBatteryManager() {
        Object service = context.getSystemService(Context.BATTERY_SERVICE);
        // A missing service also fails here, because instanceof is false for null.
        Assert.isTrue(service instanceof BatteryManager, "should be BatteryManager");
        return (BatteryManager) service;
    }

    private AndroidBattery createBattery() {
        return new AndroidBattery(getBatteryManager());
    }

    public static IdsCore getInstance() {
        // The holder class builds the single instance the first time Instance is loaded, and JVM
        // class initialization makes that happen once even across threads.
        return Instance.SINGLE_INSTANCE;
    }

    private JobScheduler getJobScheduler() {
        Object service = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Assert.isTrue(service instanceof JobScheduler, "should be JobScheduler");
        return (JobScheduler) service;
    }

    private AndroidScheduler createScheduler() {
        return new AndroidScheduler(getJobScheduler());
    }

    /**
     * 基础模块初始化.
     */
    private void initBaseModule() {
        // base module
        Logger.info(TAG, "initBaseModule");
        // The module's own registrations run before the Android-specific ones that follow.
        new IdsBaseModule().registerAllComponents();
        // Registered as an object, since the context is already available at this point.
        Container.getCurrent().registerComponent(ContextHolder.class, new AndroidContext(context));
        // The device-protected storage context is registered under the string key "deContext",
        // separate from the ContextHolder entry above.
        Context deContext = ContextCompat.createDeviceProtectedStorageContext(context);
        Container.getCurrent().registerComponent("deContext", new AndroidContext(deContext));
        // Passed as constructor references, so each implementation is built by the Container
        // rather than here.
        Container.getCurrent().registerLazyComponent(AlgorithmParameter.class,
                AlgorithmParameterAndroid::new);
        Container.getCurrent().registerLazyComponent(IBase64.class, Base64Android::new);
        Container.getCurrent().registerLazyComponent(IAuthUtil.class, AuthUtil::new);
        Container.getCurrent().registerLazyComponent(ICpuUtil.class, CpuUtil::new);
        // The StatFs for the data directory is built inside the factory, not while init runs.
        Container.getCurrent().registerLazyComponent(IStatFs.class, () ->
                new AndroidStatFs(new StatFs(Environment.getDataDirectory().getAbsolutePath())));
        Container.getCurrent().registerLazyComponent(ISwitchUtil.class, SwitchUtil::new);
        Container.getCurrent().registerLazyComponent(ISystemClock.class, AndroidSystemClock::new);
    }

    /**
     * cloud 模块初始化.
     */
    private void initCloudModule() {
        Logger.info(TAG, "initCloudModule");
        // cloud module
        new CloudModule().registerAllComponents();
        Container.getCurrent().registerLazyComponent(IGrs.class, Grs::new);
        Container.getCurrent().registerLazyComponent(INetworkUtil.class, NetworkUtil::new);
        Container.getCurrent().registerLazyComponent(IReportAdapter.class, ReportAdapter::new);
        Container.getCurrent().registerLazyComponent(IRequestAuthKey.class, RequestAuthKey::new);
        Container.getCurrent().registerLazyComponent(DataNeedUpdateStrategy.class,
                DataNeedUpdateStrategy::new);
    }

    /**
     * data 模块初始化.
     */
    private void initDataModule() {
        Logger.info(TAG, "initDataModule");
        // data module
        new DataModule().registerAllComponents();
        Container.getCurrent().registerLazyComponent(ICrossPlatform.class, CrossPlatform::new);
        Container.getCurrent().registerLazyComponent(IGenerateResponseUtil.class,
                GenerateResponseUtil::new);
        Container.getCurrent().registerLazyComponent(IParseParamsUtil.class,
                ParseParamsUtil::new);
        Container.getCurrent().registerLazyComponent(IDdsManager.class, DdsManager::new);
        Container.getCurrent().registerLazyComponent(IHwIdInfoManager.class,
                HwIdInfoManager::new);
        Container.getCurrent().registerLazyComponent(PresetDataReader.class,
                PresetDataReader::new);
        Container.getCurrent().registerLazyComponent(MultiUserUtil.class, MultiUserUtil::new);
        // Submitted after every registration above, so init does not wait for the report; the task
        // looks up KvSyncReportUtil in the Container when it runs.
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> {
            Container.getCurrent().getComponent(KvSyncReportUtil.class).kvSyncPropertyReport();
        });
    }

    /**
     * local 模块初始化.
     */
    private void initLocalModule() {
        Logger.info(TAG, "initLocalModule");
        // local module
        new LocalModule().registerAllComponents();
        // Registered as an object, wrapping the content resolver of the stored context.
        Container.getCurrent().registerComponent(IResolver.class,
                new AndroidResolver(context.getContentResolver()));
        Container.getCurrent().registerLazyComponent(CacheDataManager.class,
                CacheDataManager::new);
        // A method reference, so the stored context is read when the factory is invoked, not when
        // it is registered.
        Container.getCurrent().registerLazyComponent(IComponent.class, this::createComponent);
        Container.getCurrent().registerLazyComponent(IFileProvider.class,
                AndroidFileProvider::new);
        // The builder is created with a null argument each time the factory runs.
        Container.getCurrent().registerLazyComponent(JobRequirements.Builder.class,
                () -> new AndroidJobRequirements.Builder(null));
        // These two are keyed by the Android service name strings, not by class, and their
        // factories fetch the system services.
        Container.getCurrent().registerLazyComponent(Context.BATTERY_SERVICE, this::createBattery);
        Container.getCurrent().registerLazyComponent(Context.JOB_SCHEDULER_SERVICE,
                this::createScheduler);
    }

    /**
     * resource 模块初始化.
     */
    private void initResourceModule() {
        Logger.info(TAG, "initResourceModule");
        // resource module
        new ResourceModule().registerAllComponents();
        Container.getCurrent().registerLazyComponent(IConfigRegister.class, ConfigRegister::new);
        // add Android Job -> Service map array
        AndroidComponent.registerClassMapper(CyclicJob.class, CyclicJobService.class);
        AndroidComponent.registerClassMapper(ResDownloadJob.class, ResDownloadJobService.class);
        AndroidComponent.registerClassMapper(ResPackagePushUpdateJob.class,
                ResPackagePushUpdateJobService.class);
        // Config loading comes before both registrars in the same task, so they run after it on a
        // pool thread while init returns.
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> {
            ConfigManager.getInstance().loadConfig();
            new CyclicJobRegister().run();
            new ResPackagePushUpdateRegister().run();
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * init 方法.
     *
     * @param context 上下文
     * @throws IdsException sdk异常
     */
    public synchronized void init(Context context) throws IdsException {
        // A repeat call returns without changes, even when it passes a different context.
        if (isInitialized) {
            return;
        }
        // Checked after the initialized flag, so a null context after a successful init is ignored
        // instead of rejected.
        if (context == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "context is null");
        }
        // Stored before any initializer runs, because eager registrations and the factory methods
        // read this.context.
        this.context = context;
        IdsSdk.setPackageName(context.getPackageName());
        // Base runs first and resource last; the order of these calls is the order in which each
        // module's components are registered.
        initBaseModule();
        initLocalModule();
        initCloudModule();
        initDataModule();
        initResourceModule();
        // Set only after every step, so an exception in any initializer leaves it false, and a
        // later call runs all steps again.
        isInitialized = true;
    }

    /**
     * getVersionCode 方法.
     *
     * @return 返回 VERSION_CODE
     */
    public int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * getVersionName 方法.
     *
     * @return 返回 VERSION_NAME
     */
    public String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * Holder for the lazily created singleton returned by getInstance.
     */
    private static class Instance {
        private static final IdsCore SINGLE_INSTANCE = new IdsCore();
    }
}
