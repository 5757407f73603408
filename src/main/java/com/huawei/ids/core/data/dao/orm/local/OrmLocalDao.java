/*
 * Carries out ORM requests as ContentResolver calls against a URI built from the authority for
 * "CE" plus the entity's table name. Each public method first checks that the request is non-null,
 * has a class type and has version 1. It then finds the cached bean metadata by the class's simple
 * name. Insert and update write the request's value object, and update targets it by primary key.
 * Delete targets either that object's primary key or a select condition, while counting and
 * listing run a query built from the select. Every resolver call runs with the Binder calling
 * identity cleared and then restored. Every result is an IdsOrmResult bundle with code 0, and
 * failure shows only in the payload: 0, -1 or an empty list.
 */
package com.huawei.ids.core.data.dao.orm.local;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.ids.core.data.dao.orm.IOrmDataDao;
import com.huawei.ids.core.data.dao.orm.local.ormperform.IdsOrmCache;
import com.huawei.ids.core.data.dao.orm.local.ormperform.bean.ContentResolverValues;
import com.huawei.ids.core.data.dao.orm.local.ormperform.bean.IdsBeanClassInfo;
import com.huawei.ids.core.data.dao.orm.local.ormperform.bean.IdsSelectArgsBuilder;
import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.data.utils.OrmUtil;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;
import com.huawei.ids.sdk.orm.bean.IdsOrmResult;
import com.huawei.ids.sdk.orm.bean.IdsSelect;
import com.huawei.ids.sdk.orm.bean.operator.TwoElementOperator;
import com.huawei.intelligence.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Supplier;

public class OrmLocalDao implements IOrmDataDao {
    private final static String TAG = "OrmLocalDao";

    /**
     * Combines the table URI with the selection string and selection arguments that
     * OrmUtil.buildSelect derives from idsSelect; the fourth field of ContentResolverValues is
     * left null.
     */
    private ContentResolverValues asContentResolverValue(IdsBeanClassInfo entityInfo, IdsSelect idsSelect) {
        Uri uri = generateItemUri(entityInfo);
        IdsSelectArgsBuilder whereStringBuilder = OrmUtil.buildSelect(idsSelect);
        return new ContentResolverValues(uri, whereStringBuilder.getSelectString(),
                whereStringBuilder.getSelectArgsString(), null);
    }

    /**
     * Clears the Binder calling identity so the provider sees this process rather than the IPC
     * caller. The token is passed back in finally, so the caller's identity comes back even when
     * the supplier throws.
     */
    private <T> T callWithNoIdentity(Supplier<T> did) {
        long getId = Binder.clearCallingIdentity();
        try {
            return did.get();
        } finally {
            Binder.restoreCallingIdentity(getId);
        }
    }

    /**
     * Accepts only version 1. For example, version 2 fails the check "> 1", and version 0 or a
     * negative version fails "<= 0". Every failure is logged and returns false, and each caller
     * turns that into its own failure payload.
     */
    private boolean checkIdsOrmRequestCommonValid(IdsOrmRequest request) {
        if (request == null) {
            Logger.error(TAG, "request is invalid");
            return false;
        }
        if (request.getClassType() == null) {
            Logger.error(TAG, "request content is invalid");
            return false;
        }
        if (request.getVersion() > 1 || request.getVersion() <= 0) {
            Logger.error(TAG, "unsupport version:" + request.getVersion());
            return false;
        }
        return true;
    }

    /**
     * Deletes by primary key. The selection is the key's SQL column name followed by EQUAL's SQL
     * operator text, and the single argument is the key value converted with String.valueOf. It
     * returns the resolver's delete count, or 0 when the metadata, the key field or the key value
     * cannot be found.
     */
    private int deleteImpl(Class<?> cls, Object target) {
        Logger.debug(TAG, "delete:" + cls.getSimpleName());
        Optional<IdsBeanClassInfo> optEntityInfo = getBeanClassInfo(cls);
        if (!optEntityInfo.isPresent()) {
            Logger.error(TAG, "get delete idsBeanClassInfo failed!");
            return 0;
        }
        IdsBeanClassInfo entityInfo = optEntityInfo.get();
        Optional<IdsBeanClassInfo.IdsBeanFieldInfo> optPrimaryKey = entityInfo.getPrimaryKeyFiledInfo();
        if (!optPrimaryKey.isPresent()) {
            Logger.error(TAG, "Get primary key column field info fail!");
            return 0;
        }
        IdsBeanClassInfo.IdsBeanFieldInfo primaryKeyInfo = optPrimaryKey.get();
        String primaryKeyName = primaryKeyInfo.getSqlColumnName();
        Optional<?> optPrimaryKeyValue = OrmUtil.getFieldValue(primaryKeyInfo, target);
        if (!optPrimaryKeyValue.isPresent()) {
            Logger.error(TAG, "Get primary key value fail!");
            return 0;
        }
        Object primaryKeyValue = optPrimaryKeyValue.get();
        Uri uri = generateItemUri(entityInfo);
        ContentResolver resolver = getContext().getContentResolver();
        return callWithNoIdentity(() -> resolver.delete(uri,
                primaryKeyName + TwoElementOperator.EQUAL.getSqlOperator(),
                new String[]{String.valueOf(primaryKeyValue)}));
    }

    /**
     * For a table named entities_easy_access, this parses "<authority for
     * CE>/entities_easy_access"; File.separator is "/" on Android.
     */
    private Uri generateItemUri(IdsBeanClassInfo entityInfo) {
        return Uri.parse(Contract.getAuthority("CE")
                + File.separator + entityInfo.getSqlTableName());
    }

    /**
     * The result code is 0 even when num is a failure marker such as -1 or 0, so callers must read
     * the payload to detect failure.
     */
    private Bundle generateOrmResultInt(int num) {
        return new IdsOrmResult(0)
                .setResultInt(num)
                .buildBundle();
    }

    private Bundle generateOrmResultList(ArrayList<? extends Parcelable> ormBeans) {
        return new IdsOrmResult(0)
                .setResultList(ormBeans)
                .buildBundle();
    }

    private Bundle generateOrmResultLong(long num) {
        return new IdsOrmResult(0)
                .setResultLong(num)
                .buildBundle();
    }

    /**
     * Synchronized on this DAO instance. The lookup uses only getSimpleName(), so two classes with
     * the same simple name in different packages resolve to the same cached entry.
     */
    private synchronized Optional<IdsBeanClassInfo> getBeanClassInfo(Class<?> targetType) {
        return IdsOrmCache.getInstance().getBeanClassInfoBySimpleName(targetType.getSimpleName());
    }

    private Context getContext() {
        return EnvironmentUtil.getAppContext();
    }

    /**
     * On success, returns the new row id parsed from the last segment of the URI that insert
     * returns. It returns -1 when the metadata is missing or the resolver returns null, and insert
     * passes that value on unchanged.
     */
    private long insertImpl(Class<?> cls, Object target) {
        Logger.debug(TAG, "insert:" + cls.getSimpleName());
        Optional<IdsBeanClassInfo> opt = getBeanClassInfo(cls);
        if (!opt.isPresent()) {
            Logger.error(TAG, "get idsBeanClassInfo failed when insert!");
            return -1;
        }
        IdsBeanClassInfo entityInfo = opt.get();
        ContentValues values = OrmUtil.getContentValuesFromObject(entityInfo, target);
        Uri uri = generateItemUri(entityInfo);
        ContentResolver resolver = getContext().getContentResolver();
        Uri ret = callWithNoIdentity(() -> resolver.insert(uri, values));
        if (ret == null) {
            Logger.error(TAG, "insert failed!");
            return -1;
        }
        Logger.debug(TAG, "insert success");
        return ContentUris.parseId(ret);
    }

    /**
     * Checks run in order: common validity, then a non-null select, then metadata, and any failure
     * yields an empty Optional. The query passes null for the projection and the sort order, so
     * every column is returned and the provider's default order applies. The caller owns the
     * cursor and must close it.
     */
    private Optional<Cursor> queryCursor(IdsOrmRequest request) {
        Logger.debug(TAG, "queryCursor");
        if (!checkIdsOrmRequestCommonValid(request)) {
            Logger.error(TAG, "invalid request!");
            return Optional.empty();
        }
        IdsSelect idsSelect = request.getIdsSelect();
        if (idsSelect == null) {
            Logger.error(TAG, "select cannot be null when query!");
            return Optional.empty();
        }
        Optional<IdsBeanClassInfo> opt = getBeanClassInfo(request.getClassType());
        if (!opt.isPresent()) {
            Logger.error(TAG, "get queryCursor idsBeanClassInfo failed!");
            return Optional.empty();
        }

        ContentResolverValues values = asContentResolverValue(opt.get(), idsSelect);
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor =
                callWithNoIdentity(
                    () -> resolver.query(values.getUri(), null, values.getWhereString(), values.getWhereArgs(), null));
        // resolver.query can return null. ofNullable maps that to an empty Optional, so callers
        // treat it like a failed validation.
        if (cursor != null) {
            Logger.debug(TAG, "count:" + cursor.getCount());
        }
        return Optional.ofNullable(cursor);
    }

    /**
     * Uses the same primary-key lookup as deleteImpl(Class, Object), but writes every
     * ContentValues entry built from the target object. It returns the resolver's update count, or
     * 0 on any lookup failure.
     */
    private int updateImpl(Class<?> cls, Object target) {
        Logger.debug(TAG, "update:" + cls.getSimpleName());
        Optional<IdsBeanClassInfo> optEntityInfo = getBeanClassInfo(cls);
        if (!optEntityInfo.isPresent()) {
            Logger.error(TAG, "get update idsBeanClassInfo failed!");
            return 0;
        }
        IdsBeanClassInfo entityInfo = optEntityInfo.get();
        Optional<IdsBeanClassInfo.IdsBeanFieldInfo> optPrimaryKey = entityInfo.getPrimaryKeyFiledInfo();
        if (!optPrimaryKey.isPresent()) {
            Logger.error(TAG, "Get primary key columnde tails fail!");
            return 0;
        }
        IdsBeanClassInfo.IdsBeanFieldInfo primaryKeyInfo = optPrimaryKey.get();
        String primaryKeyName = primaryKeyInfo.getSqlColumnName();
        Optional<?> optPrimaryKeyValue = OrmUtil.getFieldValue(primaryKeyInfo, target);
        if (!optPrimaryKeyValue.isPresent()) {
            Logger.error(TAG, "Get primary key value fail!");
            return 0;
        }
        Object primaryKeyValue = optPrimaryKeyValue.get();
        Uri uri = generateItemUri(entityInfo);
        ContentValues values = OrmUtil.getContentValuesFromObject(entityInfo, target);
        ContentResolver resolver = getContext().getContentResolver();
        return callWithNoIdentity(() -> resolver.update(uri, values,
                primaryKeyName + TwoElementOperator.EQUAL.getSqlOperator(),
                new String[]{String.valueOf(primaryKeyValue)}));
    }

    @Override
    public Bundle delete(IdsOrmRequest request) {
        Logger.info(TAG, "IdsOrmRequest delete");
        if (!checkIdsOrmRequestCommonValid(request)) {
            Logger.error(TAG, "invalid request!");
            return generateOrmResultInt(0);
        }
        if (request.getValue() != null) {
            int num = deleteImpl(request.getClassType(), request.getValue());
            return generateOrmResultInt(num);
        } else {
            if (request.getIdsSelect() == null) {
                return generateOrmResultInt(0);
            }
            // The argument order (IdsSelect, Class) selects the condition-based overload, while
            // the call above with (Class, Object) selects the primary-key one.
            int num = deleteImpl(request.getIdsSelect(), request.getClassType());
            return generateOrmResultInt(num);
        }
    }

    @Override
    public Bundle insert(IdsOrmRequest request) {
        Logger.info(TAG, "IdsOrmRequest insert");
        if (!checkIdsOrmRequestCommonValid(request)) {
            Logger.error(TAG, "insert with invalid request!");
            return generateOrmResultLong(-1);
        }
        if (request.getValue() == null) {
            Logger.error(TAG, "value cannot be null when insert!");
            return generateOrmResultLong(-1);
        }
        long num = insertImpl(request.getClassType(), request.getValue());
        return generateOrmResultLong(num);
    }

    @Override
    public Bundle queryCount(IdsOrmRequest request) {
        Logger.info(TAG, "IdsOrmRequest queryCount");
        Optional<Cursor> optCursor = queryCursor(request);
        if (!optCursor.isPresent()) {
            Logger.error(TAG, "get cursur failed!");
            return generateOrmResultInt(-1);
        }
        Cursor cursor = optCursor.get();
        int count = cursor.getCount();
        cursor.close();
        return generateOrmResultInt(count);
    }

    @Override
    public Bundle queryList(IdsOrmRequest request) {
        Logger.info(TAG, "IdsOrmRequest queryList");
        ArrayList ormBeans = new ArrayList<>();
        Optional<Cursor> optCursor = queryCursor(request);
        if (!optCursor.isPresent()) {
            Logger.error(TAG, "get cursor failed!");
            return generateOrmResultList(ormBeans);
        }
        Cursor cursor = optCursor.get();
        Optional<IdsBeanClassInfo> opt = getBeanClassInfo(request.getClassType());
        if (!opt.isPresent()) {
            Logger.error(TAG, "get queryList idsBeanClassInfo failed!");
            return generateOrmResultList(ormBeans);
        }
        IdsBeanClassInfo entityInfo = opt.get();
        try {
            while (cursor.moveToNext()) {
                ormBeans.add(OrmUtil.getObjectFromCursor(cursor, entityInfo));
            }
        } finally {
            cursor.close();
        }
        return generateOrmResultList(ormBeans);
    }

    @Override
    public Bundle update(IdsOrmRequest request) {
        Logger.info(TAG, "IdsOrmRequest update");
        if (!checkIdsOrmRequestCommonValid(request)) {
            Logger.error(TAG, "update invalid request!");
            return generateOrmResultInt(0);
        }
        if (request.getValue() != null) {
            int num = updateImpl(request.getClassType(), request.getValue());
            return generateOrmResultInt(num);
        } else {
            return generateOrmResultInt(0);
        }
    }

    /**
     * Deletes by condition, so no primary key is needed. The selection and its arguments come from
     * OrmUtil.buildSelect applied to idsSelect.noLimit() rather than to idsSelect itself. It
     * returns the resolver's delete count, or 0 when the metadata is missing.
     */
    private int deleteImpl(IdsSelect idsSelect, Class<?> cls) {
        Logger.debug(TAG, "delete:" + cls.getSimpleName());
        Optional<IdsBeanClassInfo> optEntityInfo = getBeanClassInfo(cls);
        if (!optEntityInfo.isPresent()) {
            Logger.error(TAG, "get delete idsBeanClassInfo failed!");
            return 0;
        }
        IdsSelect noLimit = idsSelect.noLimit();
        ContentResolverValues values = asContentResolverValue(optEntityInfo.get(), noLimit);
        ContentResolver resolver = getContext().getContentResolver();
        return callWithNoIdentity(() -> resolver.delete(values.getUri(), values.getWhereString(), values.getWhereArgs()));
    }
}
