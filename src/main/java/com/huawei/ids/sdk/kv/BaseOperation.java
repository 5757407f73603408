/*
 * Wraps an InterfaceCallImpl so that query and modify operations turn its optional response into
 * plain results. Both nested classes run the same call and log the response's code and
 * description. Query operations return the data values, or an empty list when the response is
 * missing or its code is nonzero. Modify operations return the code itself, with -1 standing for a
 * missing response.
 */
package com.huawei.ids.sdk.kv;

import android.content.Context;

import com.huawei.ids.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * common callback for kv interface
 */
public class BaseOperation {
    public static class BaseQueryOperation {
        private static final String TAG = "BaseQueryOperation";

        private InterfaceCallImpl interfaceCall;

        public BaseQueryOperation(InterfaceCallImpl interfaceCall) {
            this.interfaceCall = interfaceCall;
        }

        /**
         * Returns a new empty list rather than null on failure, so callers can iterate without
         * checks. For example, a retCode of 3 yields an empty list, and only 0 yields the
         * response's data values.
         */
        protected List<KvMainData.IdsDataValues> callBase(Context context) {
            Optional<IdsKvResponseData> responseData = interfaceCall.call(context);
            if (!responseData.isPresent()) {
                Logger.error(TAG, "Ids responseData is null");
                return new ArrayList<>(0);
            }
            Logger.info(TAG, "Ids Response retCode:" + responseData.get().getRetCode() + "description:"
                + responseData.get().getDescription());
            if (responseData.get().getRetCode() != 0) {
                return new ArrayList<>(0);
            }
            return responseData.get().getIdsDataValues();
        }

        /**
         * Unlike callBase, this returns the whole optional response even when retCode is nonzero.
         * The caller must check for presence and inspect the code and description itself.
         */
        protected Optional<IdsKvResponseData> callBaseWithIdsResponseData(Context context) {
            Optional<IdsKvResponseData> responseData = interfaceCall.call(context);
            if (!responseData.isPresent()) {
                Logger.error(TAG, "Ids responseData is null");
            } else {
                Logger.info(TAG, "Ids Response retCode:" + responseData.get().getRetCode() + "description:"
                    + responseData.get().getDescription());
            }
            return responseData;
        }

        /**
         * Lets subclasses reach the wrapped call, for example to read its settings.
         */
        protected InterfaceCallImpl getInterfaceCall() {
            return interfaceCall;
        }
    }

    public static class BaseModifyOperation {
        private static final String TAG = "BaseModifyOperation";

        private InterfaceCallImpl interfaceCall;

        public BaseModifyOperation(InterfaceCallImpl interfaceCall) {
            this.interfaceCall = interfaceCall;
        }

        /**
         * Returns -1 when there is no response. Otherwise it returns the remote retCode unchanged,
         * and the query path treats only 0 as success.
         */
        protected int callBase(Context context) {
            Optional<IdsKvResponseData> result = interfaceCall.call(context);
            if (!result.isPresent()) {
                Logger.error(TAG, "Ids Response result is null");
                return -1;
            }
            Logger.info(TAG, "Ids Response retCode:" + result.get().getRetCode() + "description:"
                + result.get().getDescription());
            return result.get().getRetCode();
        }
    }
}
