/*
 * Builds local requests for resource package records and their registrations. Plain register,
 * unregister, update, delete and query go to t_entities_res_datas. Mobile-network registration
 * goes to t_entities_support_mobile_download, cooperative registration to t_entities_res_coop_reg,
 * and cooperative mobile registration to t_entities_coop_support_mobile_download. Each concrete
 * builder picks a method name and, where needed, overrides the data type hook. build() on
 * CommonModifyBuilder or CommonQueryBuilder wraps getBuilder().build() in a modify or query
 * operation. The cooperative builders extend the plain ones and reuse their setters, adding a
 * business name in the extension JSON.
 */
package com.huawei.ids.sdk.kv.builder;

import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.sdk.kv.EntitiesExtensionBaseBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 本地注册/注销类: 本地注册, 本地注销, 移动网络注册, 移动网络注销, 协同注册, 协同注销,
 * 移动网络协同注册, 移动网络协同注销, 删除, 更新, 查询, 所有可移动网络查询
 */

public class EntitiesResPackagesBuilder {
    /**
     * These are defaults for every builder here: the resource package table and the "local" args.
     * Subclasses override setDataType to target another table.
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setDataType() {
            dataType = "t_entities_res_datas";
        }

        @Override
        protected void setArgs() {
            args = "local";
        }
    }

    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {

        public EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation build() {
            return new EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation(getBuilder().build());
        }

        /**
         * Fills res_id and domain with empty strings only when they are absent, so keys the caller
         * set are kept. For example, with only res_id "r1" set, the keys become res_id "r1" and
         * domain "".
         */
        protected void setDefaultKeys() {
            if (!keys.containsKey("res_id")) {
                keys.put("res_id", "");
            }

            if (!keys.containsKey("domain")) {
                keys.put("domain", "");
            }
        }
    }

    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {

        public EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation build() {
            return new EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation(getBuilder().build());
        }
    }

    /**
     * 本地注册类
     */
    public static class LocalRegisterBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            // Registration is sent as an update on the base table, using the same method as
            // LocalUpdateBuilder.
            method = "ids_kv_local_update";
        }

        public LocalRegisterBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalRegisterBuilder setDomain(String domain) {
            keys.put("domain", domain);
            return this;
        }


        /**
         * 本地注册设置value值
         *
         * @param value   value
         * @param version version
         * @return LocalRegisterBuilder
         */
        public LocalRegisterBuilder setValue(String value, int version) {
            // Value and version are both written into the single idsDataValues, so a second call
            // replaces the first.
            idsDataValues.setValue(value);
            idsDataValues.setDataVersion(version);
            return this;
        }

        public LocalRegisterBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }

    }

    /**
     * 本地注销类
     */
    public static class LocalUnRegisterBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            // Uses the same method and table as LocalDeleteBuilder, and this class also offers
            // only res_id as a key setter.
            method = "ids_kv_local_delete";
        }

        public LocalUnRegisterBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalUnRegisterBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * 本地注册支持移动网络类
     */
    public static class LocalRegisterSupportMobileBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_update";
        }

        @Override
        protected void setDataType() {
            dataType = "t_entities_support_mobile_download";
            // setDefaultKeys must run first so that a missing key contributes an empty string to
            // the value built below.
            setDefaultKeys();
            // The value is the keys as they stand when this hook runs, joined as res_id&domain.
            // With res_id "r1" and domain "d1" it is "r1&d1"; with domain unset it is "r1&". Keys
            // set after this hook has run do not change the value.
            idsDataValues.setValue((String) keys.get("res_id")
                    + "&"
                    + (String) keys.get("domain"));
        }

        public LocalRegisterSupportMobileBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalRegisterSupportMobileBuilder setDomain(String domain) {
            keys.put("domain", domain);
            return this;
        }

        /**
         * 本地注册支持移动网络设置调用者包名
         *
         * @param callingPackage callingPackage
         * @return LocalRegisterSupportMobileBuilder
         */
        public LocalRegisterSupportMobileBuilder setCallingPackage(Optional<String> callingPackage) {
            // An empty Optional leaves the calling package unset, and a present one is copied into
            // the entities metadata. A null Optional reference would throw at isPresent.
            if (!callingPackage.isPresent()) {
                return this;
            }
            entitiesMetadataBuilder.callingPackage(callingPackage.get());
            return this;
        }

        public LocalRegisterSupportMobileBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    public static class LocalUnRegisterSupportMobileBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_delete";
        }

        @Override
        protected void setDataType() {
            // Unregistration targets the same mobile download table and defaults the same keys,
            // but unlike the register builder it derives no value.
            dataType = "t_entities_support_mobile_download";
            setDefaultKeys();
        }

        public LocalUnRegisterSupportMobileBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalUnRegisterSupportMobileBuilder setDomain(String domain) {
            keys.put("domain", domain);
            return this;
        }

        /**
         * 本地注销支持移动网络设置调用者包名
         *
         * @param callingPackage callingPackage
         * @return LocalUnRegisterSupportMobileBuilder
         */
        public LocalUnRegisterSupportMobileBuilder setCallingPackage(Optional<String> callingPackage) {
            if (!callingPackage.isPresent()) {
                return this;
            }
            entitiesMetadataBuilder.callingPackage(callingPackage.get());
            return this;
        }

        public LocalUnRegisterSupportMobileBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * 本地协同注册类
     */
    public static class LocalCoopRegisterBuilder extends LocalRegisterBuilder {

        /**
         * Only the method and table differ from LocalRegisterBuilder. The inherited setters return
         * LocalRegisterBuilder, so in a call chain setBusiness must come before them or the result
         * must be cast back.
         */
        @Override
        protected void setMethod() {
            method = "ids_kvRes_local_update";
        }

        @Override
        protected void setDataType() {
            // Overrides without calling super, so unlike the mobile variants no default keys or
            // derived value are set here; the value comes only from setValue.
            dataType = "t_entities_res_coop_reg";
        }

        /**
         * 本地协同注册设置业务名称
         *
         * @param business business
         * @return LocalCoopRegisterBuilder
         */
        public LocalCoopRegisterBuilder setBusiness(String business) {
            // Each call replaces the extension JSON with a serialized one-entry map holding only
            // the business name, so calling it twice keeps just the last name.
            Map<String, String> copiesElement = new HashMap<>();
            copiesElement.put("business", business);
            idsDataValues.setExtensionJson(GsonUtil.parseObjectToStr(copiesElement));
            return this;
        }
    }

    /**
     * 本地协同注销类
     */
    public static class LocalCoopUnRegisterBuilder extends LocalUnRegisterBuilder {

        @Override
        protected void setMethod() {
            // The inherited LocalUnRegisterBuilder setters return that type, so setBusiness should
            // come first in a call chain.
            method = "ids_kvRes_local_delete";
        }

        @Override
        protected void setDataType() {
            // No super call, so no default keys are added, matching the plain unregister builder.
            dataType = "t_entities_res_coop_reg";
        }

        /**
         * 本地协同注销设置业务名称
         *
         * @param business business
         * @return LocalCoopUnRegisterBuilder
         */
        public LocalCoopUnRegisterBuilder setBusiness(String business) {
            Map<String, String> copiesElement = new HashMap<>();
            copiesElement.put("business", business);
            idsDataValues.setExtensionJson(GsonUtil.parseObjectToStr(copiesElement));
            return this;
        }
    }

    /**
     * 移动网络协同注册类
     */
    public static class LocalCoopRegisterSupportMobileBuilder extends LocalRegisterSupportMobileBuilder {

        @Override
        protected void setMethod() {
            method = "ids_kvRes_local_update";
        }

        @Override
        protected void setDataType() {
            // super must run first so the default keys and the res_id&domain value are still
            // produced; only then is the table switched. Reversing the order would leave the
            // non-cooperative table name.
            super.setDataType();
            dataType = "t_entities_coop_support_mobile_download";
        }

        /**
         * 移动网络协同注册设置业务名称
         *
         * @param business business
         * @return LocalCoopRegisterSupportMobileBuilder
         */
        public LocalCoopRegisterSupportMobileBuilder setBusiness(String business) {
            Map<String, String> copiesElement = new HashMap<>();
            copiesElement.put("business", business);
            // Same single-entry business extension as the other cooperative builders; it replaces
            // any earlier extension JSON.
            idsDataValues.setExtensionJson(GsonUtil.parseObjectToStr(copiesElement));
            return this;
        }
    }

    /**
     * 移动网络协同注销类
     */
    public static class LocalCoopUnRegisterSupportMobileBuilder extends LocalUnRegisterSupportMobileBuilder {

        @Override
        protected void setMethod() {
            method = "ids_kvRes_local_delete";
        }

        @Override
        protected void setDataType() {
            // super runs first for the default res_id and domain keys, then the table name is
            // overwritten with the cooperative mobile table.
            super.setDataType();
            dataType = "t_entities_coop_support_mobile_download";
        }

        /**
         * 移动网络协同注销设置业务名称
         *
         * @param business business
         * @return LocalCoopUnRegisterSupportMobileBuilder
         */
        public LocalCoopUnRegisterSupportMobileBuilder setBusiness(String business) {
            Map<String, String> copiesElement = new HashMap<>();
            copiesElement.put("business", business);
            // As with the other cooperative builders, this overwrites the extension JSON with just
            // the business name.
            idsDataValues.setExtensionJson(GsonUtil.parseObjectToStr(copiesElement));
            return this;
        }
    }

    /**
     * 查询全部支持移动网络类
     */
    public static class LocalQueryAllSupportMobileBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            method = "ids_kv_local_queryAll";
        }

        @Override
        protected void setDataType() {
            // This builder has no key setters, so only the calling uid and the mobile download
            // table shape the query-all request.
            dataType = "t_entities_support_mobile_download";
        }

        public LocalQueryAllSupportMobileBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * 资源所属包删除类
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            // Deletes from the default t_entities_res_datas table, since setDataType is not
            // overridden.
            method = "ids_kv_local_delete";
        }

        public LocalDeleteBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * 资源所属包更新类
     */
    public static class LocalUpdateBuilder extends CommonModifyBuilder {
        @Override
        protected void setMethod() {
            // Update uses the same method and table as LocalRegisterBuilder; the two differ in
            // name only.
            method = "ids_kv_local_update";
        }

        public LocalUpdateBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalUpdateBuilder setDomain(String domain) {
            keys.put("domain", domain);
            return this;
        }

        /**
         * 更新设置value值
         *
         * @param value   value
         * @param version version
         * @return LocalUpdateBuilder
         */
        public LocalUpdateBuilder setValue(String value, int version) {
            // As in LocalRegisterBuilder, the value and version travel together in the single
            // idsDataValues.
            idsDataValues.setValue(value);
            idsDataValues.setDataVersion(version);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }

    /**
     * 资源所属包查询类
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        @Override
        protected void setMethod() {
            // Queries the default table by res_id only; the results come back unparsed from the
            // query operation.
            method = "ids_kv_local_query";
        }

        public LocalQueryBuilder setResId(String resId) {
            keys.put("res_id", resId);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String callingUid) {
            entitiesMetadataBuilder.callingUid(callingUid);
            return this;
        }
    }
}
