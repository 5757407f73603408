package com.huawei.ids.sdk.orm.bean;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.ids.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * Represent result type.
 */
public class IdsOrmResult {
    /**
     * Error code for result type.
     */
    public static final int IDS_ORM_RESULT_RESULT_CODE_ERROR = -1;

    /**
     * Success code for result type.
     */
    public static final int IDS_ORM_RESULT_RESULT_CODE_SUCCESS = 0;

    /**
     * These keys are shared by buildBundle and fromBundle; renaming one on only one side loses
     * that field silently.
     */
    private static final String IDS_ORM_RESULT_RESULT_CODE_KEY = "resultCode";

    private static final String IDS_ORM_RESULT_RESULT_INT_KEY = "resultInt";

    private static final String IDS_ORM_RESULT_RESULT_LONG_KEY = "resultLong";

    private static final String IDS_ORM_RESULT_RESULT_LIST_KEY = "resultList";

    private static final String TAG = IdsOrmRequest.class.getSimpleName();

    private int resultCode;

    private int resultInt;

    private long resultLong;

    private ArrayList<? extends Parcelable> resultList;

    /**
     * Build IdsOrmResult with exact result code.
     *
     * @param resultCode The result code.
     */
    public IdsOrmResult(int resultCode) {
        // Fields not passed keep Java defaults: resultInt and resultLong 0, resultList null.
        this.resultCode = resultCode;
    }

    /**
     * Build IdsOrmResult with result code and int.
     *
     * @param resultCode The result code.
     * @param resultInt The result int.
     */
    public IdsOrmResult(int resultCode, int resultInt) {
        this(resultCode);
        this.resultInt = resultInt;
    }

    /**
     * Build IdsOrmResult with result code and long.
     *
     * @param resultCode The result code.
     * @param resultLong The result long.
     */
    public IdsOrmResult(int resultCode, long resultLong) {
        this(resultCode);
        this.resultLong = resultLong;
    }

    /**
     * Build IdsOrmResult with result code and list.
     *
     * @param resultCode The result code.
     * @param resultList The result list.
     */
    public IdsOrmResult(int resultCode, ArrayList<? extends Parcelable> resultList) {
        this(resultCode);
        this.resultList = resultList;
    }

    /**
     * Build bundle from this result.
     *
     * @return The bundle that contains this result.
     */
    public Bundle buildBundle() {
        // All four entries are always written, so the reader gets 0 or null for fields the sender
        // never set.
        Bundle bundle = new Bundle();
        bundle.putInt(IDS_ORM_RESULT_RESULT_CODE_KEY, this.resultCode);
        bundle.putInt(IDS_ORM_RESULT_RESULT_INT_KEY, this.resultInt);
        bundle.putLong(IDS_ORM_RESULT_RESULT_LONG_KEY, this.resultLong);
        bundle.putParcelableArrayList(IDS_ORM_RESULT_RESULT_LIST_KEY, this.resultList);
        return bundle;
    }

    /**
     * Build IdsOrmResult from given bundle.
     *
     * @param bundle The bundle contains result.
     * @return IdsOrmResult object.
     */
    public static IdsOrmResult fromBundle(Bundle bundle) {
        // A null bundle becomes an error result instead of an exception.
        if (bundle == null) {
            return new IdsOrmResult(IDS_ORM_RESULT_RESULT_CODE_ERROR);
        }
        // The class loader must be set before reading the list, or its Parcelable elements cannot
        // be unmarshalled with this library's classes.
        bundle.setClassLoader(IdsOrmResult.class.getClassLoader());
        ArrayList<? extends Parcelable> tempList = null;
        // If the list is malformed, only resultList is lost; the code and numbers below are still
        // read.
        try {
            tempList = bundle.getParcelableArrayList(IDS_ORM_RESULT_RESULT_LIST_KEY);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.error(TAG, "ArrayIndexOutOfBoundsException when generate IdsOrmResult from bundle");
        }
        // Missing keys read as 0, so a bundle without resultCode yields 0, the success code.
        return new IdsOrmResult(bundle.getInt(IDS_ORM_RESULT_RESULT_CODE_KEY))
                .setResultInt(bundle.getInt(IDS_ORM_RESULT_RESULT_INT_KEY))
                .setResultLong(bundle.getLong(IDS_ORM_RESULT_RESULT_LONG_KEY))
                .setResultList(tempList);
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public int getResultInt() {
        return this.resultInt;
    }

    public ArrayList<? extends Parcelable> getResultList() {
        return this.resultList;
    }

    public long getResultLong() {
        return this.resultLong;
    }

    /**
     * Setters return this so fromBundle can chain them.
     */
    public IdsOrmResult setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public IdsOrmResult setResultInt(int resultInt) {
        this.resultInt = resultInt;
        return this;
    }

    public IdsOrmResult setResultList(ArrayList<? extends Parcelable> resultList) {
        this.resultList = resultList;
        return this;
    }

    public IdsOrmResult setResultLong(long resultLong) {
        this.resultLong = resultLong;
        return this;
    }

    @Override
    public String toString() {
        return "IdsOrmResult(resultCode=" + this.getResultCode() + ", resultInt=" + this.getResultInt() + ", resultLong=" + this.getResultLong() + ", resultList=" + this.getResultList() + ")";
    }
}
