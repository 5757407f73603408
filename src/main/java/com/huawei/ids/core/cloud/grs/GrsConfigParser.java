/*
 * Resolves a service URL from a bundled JSON configuration without using the network.
 * getServerUrlLocal validates its arguments, then getServices reads the "services" array into
 * GrsServiceBean objects. getTargetGrsService picks the bean with the matching name,
 * getCountryOrAreaGroups finds the group listing the given code, and getServerAddress returns that
 * group's address for the service key. getServices runs on every call and keeps no result. Bad
 * input raises IdsException with PARAM_INVALID, while gaps deeper in the data yield an empty or
 * null address.
 */
package com.huawei.ids.core.cloud.grs;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.hiaid.hiaid.galnorix.CountryGroup;
import com.huawei.ids.core.base.utils.ResourceReadUtil;
import com.huawei.ids.core.cloud.grs.bean.GrsAddressBean;
import com.huawei.ids.core.cloud.grs.bean.GrsServiceBean;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * json parser
 *
 */
public class GrsConfigParser {
    private static final String COMMON_SERVICES_KEY = "services";

    private static final String GRS_CONFIGURATION_FILE = "ids/grs/ids_grs.json";

    /**
     * Zero-capacity empty list returned on parse failure; getServerUrlLocal sees its size of 0 and
     * throws.
     */
    private static final List<GrsServiceBean> INVALID_GRS_SERVICE_BEAN_LIST = new ArrayList<>(0);

    private static final String TAG = "GrsConfigParser";

    /**
     * Linear scan in list order, so the first group containing the code wins. Example: groups G1
     * ["AA"] and G2 ["AA","BB"] give "G2" for "BB" and "G1" for "AA". With no match or a null list
     * the result is "".
     */
    private String getCountryOrAreaGroups(List<CountryGroup> countryOrAreaGroupsList,
                                          String countryOrAreaCode) {
        String countryOrAreaGroupId = "";
        if (countryOrAreaGroupsList == null) {
            Logger.error(TAG, "countryOrAreaGroupsList is null");
            return countryOrAreaGroupId;
        }
        for (CountryGroup countryOrAreaGroupBean : countryOrAreaGroupsList) {
            if (countryOrAreaGroupBean == null) {
                Logger.error(TAG, "countryOrAreaGroupBean is null");
                continue;
            }
            List<String> countriesOrAreasList = countryOrAreaGroupBean.getCountriesOrAreas();
            if (countriesOrAreasList == null) {
                Logger.error(TAG, "countriesOrAreas is null");
                continue;
            }
            if (countriesOrAreasList.contains(countryOrAreaCode)) {
                countryOrAreaGroupId = countryOrAreaGroupBean.getId();
                break;
            }
        }
        return countryOrAreaGroupId;
    }

    public static GrsConfigParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the first serving whose group id equals the given one. If no serving matches or its map
     * is null, the result is "". If the map lacks serviceKey, Map.get makes the result null.
     */
    private String getServerAddress(List<GrsAddressBean> servingsList,
                                    String countryOrAreaGroup, String serviceKey) {
        String targetServerAddress = "";
        if (servingsList == null) {
            Logger.error(TAG, "servingsList is null");
            return targetServerAddress;
        }
        if (countryOrAreaGroup == null) {
            Logger.error(TAG, "countryOrAreaGroups is null");
            return targetServerAddress;
        }
        for (GrsAddressBean grsAddressBean : servingsList) {
            if (grsAddressBean == null) {
                Logger.error(TAG, "grsAddressBean is null");
                continue;
            }
            if (countryOrAreaGroup.equals(grsAddressBean.getCountryOrAreaGroup())) {
                Map<String, String> addressesMap = grsAddressBean.getAddressesMap();
                if (addressesMap == null) {
                    Logger.error(TAG, "addressesMap is null");
                    return targetServerAddress;
                }
                targetServerAddress = addressesMap.get(serviceKey);
                break;
            }
        }
        return targetServerAddress;
    }

    private List<GrsServiceBean> getServices(String grsConfigurationFile) {
        try {
            // fastjson extracts the "services" array and re-serializes it, so Gson can map it with
            // the beans' @SerializedName names.
            String servicesString = ResourceReadUtil.readResourceFile(grsConfigurationFile);
            String servicesListStr = JSON.parseObject(servicesString).getJSONArray(COMMON_SERVICES_KEY).toString();
            // The anonymous TypeToken subclass keeps the generic element type that Gson needs at
            // runtime.
            return GsonUtil.getGson().fromJson(servicesListStr, new TypeToken<ArrayList<GrsServiceBean>>() {
            }.getType());
        } catch (JSONException jsonException) {
            // Only JSONException and IdsException are caught; both fall through to the empty list.
            Logger.error(TAG, "getServerUrlLocal occur JSONException");
        } catch (IdsException idsException) {
            Logger.error(TAG, "readResourceFile occur IdsException:%s", idsException.getMessage());
        }
        return INVALID_GRS_SERVICE_BEAN_LIST;
    }

    /**
     * Skips null entries and returns the first bean with an equal name. The caller has already
     * rejected a blank name, so equals is not called on null.
     */
    private GrsServiceBean getTargetGrsService(List<GrsServiceBean> servicesList, String grsServiceName) {
        for (GrsServiceBean grsServiceBean : servicesList) {
            if (grsServiceBean == null) {
                continue;
            }
            String grsServiceBeanName = grsServiceBean.getName();
            if (grsServiceName.equals(grsServiceBeanName)) {
                return grsServiceBean;
            }
        }
        // An unknown name yields an all-default bean whose empty group list makes
        // getServerUrlLocal throw "not contained".
        return new GrsServiceBean();
    }

    /**
     * get the specific service URL
     *
     * @param countryOrAreaCode country or area code
     * @param serviceName       service name
     * @param serviceKey        service key
     * @return service URL
     */
    public String getServerUrlLocal(String countryOrAreaCode, String serviceName, String serviceKey) throws IdsException {
        // Arguments are checked before the resource file is read, so invalid input never costs a
        // file parse.
        if (StringUtils.isBlank(countryOrAreaCode)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "countryOrAreaCode is empty");
        }
        if (StringUtils.isBlank(serviceName) || StringUtils.isBlank(serviceKey)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "serviceName or serviceKey is empty");
        }
        List<GrsServiceBean> servicesList = getServices(GRS_CONFIGURATION_FILE);
        if (servicesList == null || servicesList.size() == 0) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "invalid servicesList");
        }
        GrsServiceBean targetGrsService = getTargetGrsService(servicesList, serviceName);
        List<CountryGroup> countryOrAreaGroupsList = targetGrsService.getCountryOrAreaGroupsList();
        String countryOrAreaGroup = getCountryOrAreaGroups(countryOrAreaGroupsList, countryOrAreaCode);
        // The unmatched code is formatted into the exception message.
        if (StringUtils.isBlank(countryOrAreaGroup)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID,
                    "this country or area %s is not contained in the grs_configuration", countryOrAreaCode);
        }
        // Even past the checks this can return "" or null when the servings data has no usable
        // entry.
        return getServerAddress(targetGrsService.getServingsList(), countryOrAreaGroup, serviceKey);
    }

    private GrsConfigParser() {
    }

    /**
     * Class initialization creates INSTANCE once, on the first getInstance call, even if first
     * calls are concurrent.
     */
    private static final class InstanceHolder {
        private static final GrsConfigParser INSTANCE = new GrsConfigParser();
    }
}
