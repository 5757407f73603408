/*
 * Answers queries on origin-data resources by turning each stored row into a JSON
 * ResMetaQueryValue whose resPath depends on the domain and on whether multi-user mode is on. Each
 * row goes through handleQueryResult, parseQueryValue and then grantPermissionReturnValue. That
 * last step returns the stored real path for listed domains; otherwise it grants the calling
 * package access to the resource URI. In multi-user mode it instead binds a car adapter service,
 * asks it to copy the resource, and rewrites the URI for the caller's user. The binding state
 * lives in fields shared with the ServiceConnection callbacks, and handleCarMultiUser is
 * synchronized so one binding at a time uses them per instance.
 */
package com.huawei.ids.core.data.dao.kv.local;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.ids.adapter.ICarAdapter;
import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.data.utils.CallCarServiceUtil;
import com.huawei.ids.core.data.utils.MultiUserUtil;
import com.huawei.ids.core.data.utils.PresetDataReader;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.local.database.RowValues;
import com.huawei.ids.core.resource.config.ConfigManager;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvMainData.IdsDataValues;
import com.huawei.ids.sdk.kv.bean.ResMetaQueryValue;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KvLocalEntitiesOriginDatasDao extends BaseKvLocalDataDao {
    private static final String TAG = "KvLocalEntitiesOriginDatasDao";

    private static final String CONTEXT_AWARENESS = "ContextAwareness";
    private static final String CONTENT = "content://";

    private static final String CONTENT_U0 = "content://0@";

    private static final long BIND_SERVICE_TIME_OUT = 2;

    private static final String AT_MARK = "@";

    /**
     * Static, so its value is shared by every instance. It decides whether handleCarMultiUser
     * unbinds after a copy.
     */
    private static boolean isConnected = false;

    /**
     * Created anew for each car-service call and released by onServiceConnected.
     * handleCarMultiUser waits on it for the binding to complete.
     */
    private CountDownLatch countDownLatch;

    private ICarAdapter carAdapter;

    /**
     * Callbacks that publish the bound adapter and the connection state used by
     * handleCarMultiUser.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected");
            isConnected = true;
            carAdapter = ICarAdapter.Stub.asInterface(service);
            // The latch may already be null after a disconnect, so it is checked before counting
            // down.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            isConnected = false;
            countDownLatch = null;
        }
    };

    /**
     * Reads the preset data before every query, so preset rows are present before the base query
     * runs. Null is passed as metadata to the base query.
     */
    @Override
    public IdsKvResponseData query(KvEntitiesMetadata metadata, KvMainData data, KvControls controls,
        CoreCallback coreCallback, String callerPackageName) {
        PresetDataReader presetDataReader = Container.getCurrent().getComponent(PresetDataReader.class);
        presetDataReader.readPresetData();
        return super.query(null, data, controls, coreCallback, callerPackageName);
    }


    /**
     * Returns empty when any of the three inputs is null. An empty resPath returns resValue
     * directly. Otherwise the caller's package is looked up from the binder calling pid:
     * multi-user mode returns a copied, rewritten URI, and single-user mode grants read and write
     * access to resUri and returns it unchanged.
     */
    private Optional<String> getValueByPackageName(String resValue, String resPath, String resUri, boolean isMultiUser) {
        if (resValue == null) {
            Logger.error(TAG, "resValue is null");
            return Optional.empty();
        }

        if (resPath == null) {
            Logger.error(TAG, "resPath is null");
            return Optional.empty();
        }

        if (resUri == null) {
            Logger.error(TAG, "resUri is null");
            return Optional.empty();
        }

        if (TextUtils.isEmpty(resPath)) {
            return Optional.of(resValue);
        }

        IAppUtil iAppUtil = Container.getCurrent().getComponent(IAppUtil.class);
        String pkgName = iAppUtil.getFirstPackageNameByPid(Binder.getCallingPid());

        if (isMultiUser) {
            return Optional.of(handleCarMultiUser(pkgName, resUri));
        }

        Uri uri = Uri.parse(resUri);
        EnvironmentUtil.getAppContext().grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return Optional.of(resUri);
    }

    /**
     * Listed domains return the raw res_path before anything is granted. Otherwise the row's
     * value, path and URI go to getValueByPackageName, and an empty result becomes "". The
     * returned Optional is therefore always present.
     */
    private Optional<String> grantPermissionReturnValue(RowValues rowData) {
        int columnDomain = rowData.getColumnIndex("domain");
        int columnResValue = rowData.getColumnIndex("res_value");
        int columnResPath = rowData.getColumnIndex("res_path");
        int columnResUri = rowData.getColumnIndex("res_uri");
        String domain = rowData.getString(columnDomain);
        String resPath = rowData.getString(columnResPath);
        boolean isMultiUser = isMultiUser();
        if (shouldDomainReturnRealPath(domain, isMultiUser)) {
            return Optional.of(resPath);
        }
        String resValue = rowData.getString(columnResValue);
        String resUri = rowData.getString(columnResUri);
        Optional<String> optionalPath = getValueByPackageName(resValue, resPath, resUri, isMultiUser);
        String valueStr = "";
        if (!optionalPath.isPresent()) {
            Logger.error(TAG, "valueOptional is null");
        } else {
            valueStr = optionalPath.get();
        }
        return Optional.of(valueStr);
    }

    /**
     * The latch is created before binding so the connection callback has something to release. A
     * bind that does not connect within two seconds, or that connects without an adapter, throws
     * IdsException. A failed copyRes is only logged, and the rewritten URI is still returned.
     */
    private synchronized String handleCarMultiUser(String pkgName, String resUri) {
        countDownLatch = new CountDownLatch(1);
        // Dividing the calling uid by 100000 gives the Android user id. For example, uid 1010123
        // gives user 10.
        int callingUserId = Binder.getCallingUid() / 100000;
        CallCarServiceUtil.callCarService("com.huawei.ids.car.intent.copyRes", serviceConnection, callingUserId);
        boolean isTimeout = false;
        try {
            isTimeout = !countDownLatch.await(BIND_SERVICE_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException");
        }
        if (isTimeout) {
            Logger.error(TAG, "bind service timed out");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service timed out");
        }
        if (carAdapter == null) {
            Logger.error(TAG, "car adapter is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service get car adapter failed");
        }
        try {
            carAdapter.copyRes(pkgName, resUri.replace(CONTENT, CONTENT_U0));
        } catch (RemoteException e) {
            Logger.error(TAG, "copyRes RemoteException");
        }
        if (isConnected) {
            MultiUserUtil multiUserUtil = Container.getCurrent().getComponent(MultiUserUtil.class);
            multiUserUtil.unbindService(serviceConnection);
        }
        return resUri.replace(CONTENT, CONTENT + callingUserId + AT_MARK)
            .replace("idsFileprovider", "idsCarFileprovider");
    }

    private boolean isMultiUser() {
        MultiUserUtil multiUserUtil = Container.getCurrent().getComponent(MultiUserUtil.class);
        return multiUserUtil.isMultiUserEnable();
    }

    /**
     * resPath holds the computed value and resRealPath the stored res_path. origin_id is read as
     * an int and widened to long.
     */
    private Optional<String> parseQueryValue(RowValues rowData) {
        int columnOriginId = rowData.getColumnIndex("origin_id");
        Optional<String> pathOptional = grantPermissionReturnValue(rowData);
        String value = "";
        if (!pathOptional.isPresent()) {
            Logger.info(TAG, "parseQueryValue pathOptional is null");
        } else {
            value = pathOptional.get();
        }
        long originId = rowData.getInt(columnOriginId);
        int columnResRealPath = rowData.getColumnIndex("res_path");
        String resRealPath = rowData.getString(columnResRealPath);
        ResMetaQueryValue resMetaQueryValue = new ResMetaQueryValue();
        resMetaQueryValue.setOriginId(originId);
        resMetaQueryValue.setResPath(value);
        resMetaQueryValue.setResRealPath(resRealPath);
        return Optional.of(GsonUtil.parseObjectToStr(resMetaQueryValue));
    }

    /**
     * Returns true only for domains in the configured real-path list. In multi-user mode
     * "ContextAwareness" is excluded, so that domain goes through the car copy path. For example,
     * a listed "Photos" domain returns true in both modes, while a listed "ContextAwareness"
     * returns true only in single-user mode.
     */
    private boolean shouldDomainReturnRealPath(String domain, boolean isMultiUser) {
        List<String> realPathDomains =
            ConfigManager.getInstance().getCurrentConfig().getRealPathDomainsConfig().getDomains();
        if (realPathDomains == null || !realPathDomains.contains(domain)) {
            return false;
        }
        if (!isMultiUser) {
            return true;
        }
        return !CONTEXT_AWARENESS.equals(domain);
    }

    /**
     * Each row becomes a JSON value plus its data_version. The response is SUCCEED whatever the
     * row count, and the count is logged.
     */
    @Override
    IdsKvResponseData handleQueryResult(RowValues values) {
        Logger.info(TAG, "handleQueryResult called");
        List<IdsDataValues> idsDataValues = new ArrayList<>();
        while (values.moveToNext()) {
            IdsDataValues idsData = new IdsDataValues();
            Optional<String> valueOptional = parseQueryValue(values);
            if (!valueOptional.isPresent()) {
                Logger.error(TAG, "handleResMetaDataResult valueOptional is null");
                continue;
            }
            String value = valueOptional.get();
            idsData.setValue(value);
            idsData.setDataVersion(
                values.getInt(values.getColumnIndex("data_version")));
            idsDataValues.add(idsData);
        }
        Logger.info(TAG, "resMetaData size:" + idsDataValues.size());
        return new IdsKvResponseData(IdsStatusCode.SUCCEED, idsDataValues);
    }

    /**
     * Reports any stored response as different from the new data.
     */
    @Override
    public boolean checkIdsDataIsEqual(IdsKvResponseData oldResponseData, KvEntitiesMetadata metadata,
        KvMainData data) {
        return false;
    }
}
