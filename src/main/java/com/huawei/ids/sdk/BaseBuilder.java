package com.huawei.ids.sdk;

/**
 * This class is a base builder class.
 *
 */
public abstract class BaseBuilder<T extends BaseBuilder<T>> {
    private String method;

    private IdsCommonData idsCommonData;

    /**
     * Each builder owns one IdsCommonData, created here so the getters and setters never see null.
     */
    public BaseBuilder() {
        this.idsCommonData = new IdsCommonData();
    }

    public String getCaller() {
        return idsCommonData.getCaller();
    }

    public IdsCommonData getIdsCommonData() {
        return idsCommonData;
    }

    public String getMethod() {
        return method;
    }

    public String getPackageName() {
        return idsCommonData.getPackageName();
    }

    public String getRequestId() {
        return idsCommonData.getRequestId();
    }

    public String getTableName() {
        return idsCommonData.getTableName();
    }

    /**
     * Sets the caller.
     *
     * @param caller caller
     * @return this builder
     */
    public T setCaller(String caller) {
        idsCommonData.setCaller(caller);
        // self() returns the concrete builder type T, so a chain keeps access to the subclass
        // setters after calling a base setter.
        return self();
    }

    /**
     * Sets the method to execute.
     *
     * @param operator ids operator
     * @return this builder
     */
    protected T setMethod(final String operator) {
        // Protected, so only subclasses choose the operator and callers of the builder cannot.
        this.method = operator;
        return self();
    }

    /**
     * Sets the package name.
     *
     * @param packageName package name
     * @return this builder
     */
    public T setPackageName(String packageName) {
        idsCommonData.setPackageName(packageName);
        return self();
    }

    /**
     * Sets the request id.
     *
     * @param requestId requestId
     * @return this builder
     */
    public T setRequestId(String requestId) {
        idsCommonData.setRequestId(requestId);
        return self();
    }

    /**
     * Sets the table name.
     *
     * @param tableName tableName
     * @return this builder
     */
    public T setTableName(final String tableName) {
        idsCommonData.setTableName(tableName);
        return self();
    }

    /**
     * Subclasses turn the collected fields into an operation bound to a call implementation.
     */
    protected abstract BaseOperation build();

    /**
     * Returns this builder.
     *
     * @return this builder
     */
    protected abstract T self();
}
