/*
 * Defines the parcelable authority request and the three builders that lead to it. Each builder
 * fills one package-to-int map through AuthorityBaseBuilder. Its build() sets the grant, deprive
 * or query method string and wraps a new AuthorityCallImpl in a BaseOperation. That
 * AuthorityCallImpl later packs the map and common data into an AuthorityRequest. writeToParcel
 * writes the IdsCommonData and then the map, and the Parcel constructor reads them back in that
 * same order, so the two must change together.
 */
package com.huawei.ids.sdk.authority;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.ids.core.sdk.CommonCallingData;
import com.huawei.ids.core.sdk.authority.AuthorityCallingData;
import com.huawei.ids.sdk.BaseBuilder;
import com.huawei.ids.sdk.BaseOperation;
import com.huawei.ids.sdk.IdsCommonData;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限接口请求类
 */
public class AuthorityRequest extends AuthorityCallingData
    implements Parcelable {
    /**
     * 队应的Parcelable.Creator类
     */
    public static final Parcelable.Creator<AuthorityRequest> CREATOR =
        new Parcelable.Creator<AuthorityRequest>() {
            @Override
            public AuthorityRequest createFromParcel(Parcel in) {
                return new AuthorityRequest(in);
            }

            @Override
            public AuthorityRequest[] newArray(int size) {
                return new AuthorityRequest[size];
            }
        };

    public AuthorityRequest(CommonCallingData data, Map<String, Integer> authority) {
        super(data, authority);
    }

    /**
     * AuthorityBaseBuilder类
     *
     * @param <T> BaseBuilder
     */
    public abstract static class AuthorityBaseBuilder<T extends
        AuthorityBaseBuilder<T>> extends BaseBuilder<T> {
        /**
         * Created once per builder and never replaced; getAuthority hands it out by reference.
         */
        private Map<String, Integer> authority = new HashMap<>();

        /**
         * 新增包名
         *
         * @param packageName 被授权包名
         * @param auth        授权需求值
         */
        protected void addAuthorityBase(String packageName, int auth) {
            // A repeated package name replaces its earlier value: adding "p" with 1 and then with
            // 3 leaves {p=3}.
            authority.put(packageName, auth);
        }

        /**
         * 删除包名
         */
        protected void clearAuthorityBase() {
            authority.clear();
        }

        /**
         * Returns the live map rather than a copy, so AuthorityCallImpl shares it with the
         * builder.
         */
        public Map<String, Integer> getAuthority() {
            return authority;
        }
    }

    /**
     * 构造GrantRequest builder
     */
    public static class GrantBuilder extends AuthorityBaseBuilder<GrantBuilder> {
        /**
         * 授权命令字
         */
        private static final String AUTHORITY_GRANT = "ids_authority_local_grantAuthority";

        /**
         * 新增被授权应用的授权包名
         *
         * @param packageName 被授权包名
         * @param auth        授权需求值
         * @return 返回GrantBuilder对象
         */
        public GrantBuilder addAuthority(String packageName, int auth) {
            super.addAuthorityBase(packageName, auth);
            return this;
        }

        /**
         * 删除授权包名
         */
        public GrantBuilder clearAuthority() {
            super.clearAuthorityBase();
            return this;
        }

        /**
         * 返回builder对象
         *
         * @return 返回GrantBuilder对象
         */
        @Override
        protected GrantBuilder self() {
            return this;
        }

        /**
         * 构造 AbstractCallImpl
         *
         * @return 返回BaseOperation对象
         */
        @Override
        public BaseOperation build() {
            // The method must be set before AuthorityCallImpl is constructed, because that
            // constructor reads getMethod() from this builder.
            setMethod(AUTHORITY_GRANT);
            return new BaseOperation(new AuthorityCallImpl(this));
        }
    }

    /**
     * 构造DepriveRequest builder
     */
    public static class DepriveBuilder extends AuthorityBaseBuilder<DepriveBuilder> {
        /**
         * 去授权命令字
         */
        private static final String AUTHORITY_DEPRIVE = "ids_authority_local_depriveAuthority";

        /**
         * 新增去授权包名
         *
         * @param packageName 被授权包名
         * @return 返回DepriveBuilder对象
         */
        public DepriveBuilder addPackageName(String packageName) {
            // Deprive requests only name packages, so each package is stored with the value 0.
            super.addAuthorityBase(packageName, 0);
            return this;
        }

        /**
         * 删除去授权包名
         */
        public DepriveBuilder clearPackageName() {
            super.clearAuthorityBase();
            return this;
        }

        /**
         * 返回builder对象
         *
         * @return 返回DepriveBuilder对象
         */
        @Override
        protected DepriveBuilder self() {
            return this;
        }

        /**
         * 构造 AbstractCallImpl
         *
         * @return 返回BaseOperation对象
         */
        @Override
        public BaseOperation build() {
            setMethod(AUTHORITY_DEPRIVE);
            return new BaseOperation(new AuthorityCallImpl(this));
        }
    }

    /**
     * 构造QueryRequest builder
     */
    public static class QueryBuilder extends AuthorityBaseBuilder<QueryBuilder> {
        /**
         * 查询命令字
         */
        private static final String AUTHORITY_QUERY = "ids_authority_local_queryAuthority";

        /**
         * 添加包名
         *
         * @param packageName 被授权包名
         * @return 返回QueryBuilder对象
         */
        public QueryBuilder addPackageName(String packageName) {
            // Query requests likewise store each package name with the value 0.
            super.addAuthorityBase(packageName, 0);
            return this;
        }

        /**
         * 删除包名
         */
        public QueryBuilder clearPackageName() {
            super.clearAuthorityBase();
            return this;
        }

        /**
         * 返回builder对象
         *
         * @return 返回QueryBuilder对象
         */
        @Override
        protected QueryBuilder self() {
            return this;
        }

        /**
         * 构造 AbstractCallImpl
         *
         * @return 返回BaseOperation对象
         */
        @Override
        public BaseOperation build() {
            setMethod(AUTHORITY_QUERY);
            return new BaseOperation(new AuthorityCallImpl(this));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        CommonCallingData commonCallingData = getAuthorityCallingData();
        // Only an IdsCommonData can be written below, because the cast needs its Parcelable form;
        // any other CommonCallingData is caught by this Assert check before the cast.
        Assert.isTrue(commonCallingData instanceof IdsCommonData, "should be IdsCommonData");
        dest.writeParcelable((IdsCommonData) commonCallingData, flag);
        // The map is written after the common data, and the Parcel constructor depends on that
        // order.
        dest.writeMap(getAuthority());
    }

    protected AuthorityRequest(Parcel in) {
        // Reads mirror writeToParcel, first the parcelable and then the map, both using this
        // class's loader so that IdsCommonData and the map contents can be resolved.
        setAuthorityCallingData(in.readParcelable(getClass().getClassLoader()));
        setAuthority(in.readHashMap(getClass().getClassLoader()));
    }

}
