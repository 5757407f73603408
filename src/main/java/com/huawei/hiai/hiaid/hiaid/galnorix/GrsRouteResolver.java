/*
 * Resolves a URL offline from the bundled JSON route config asset. Each lookup reads and parses
 * the asset again. It merges the first application's custom services with the top-level services,
 * picks the service by name, maps the country code to a group id, and returns that group's address
 * for the key. Most failures yield an empty string. A key missing from the matching address map
 * yields null instead.
 */
package com.huawei.hiai.hiaid.hiaid.galnorix;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.FileUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grs路由解析器
 */
public class GrsRouteResolver {
    private static final String TAG = "GrsAnalysisManager";
    private static final String GRS_CONFIG_FILE_NAME = "grs_sdk_global_route_config_hiai_base.json";
    private static final String ENCODE_TYPE = "UTF-8";
    private static final String APPLICATIONS = "applications";
    private static final String CUSTOM_SERVICES = "customservices";
    private static final String SERVICES = "services";
    /**
     * Shared empty fallback that loadRouteConfigs returns on failure; getUrl treats its size of
     * zero as invalid.
     */
    private static final List<RouteConfig> ROUTE_CONFIGS = new ArrayList<>(0);

    private GrsRouteResolver() {
    }

    public static GrsRouteResolver getInstance() {
        return GrsRouteResolver.InstanceHolder.INSTANCE;
    }

    public String getUrl(String countryOrAreaCode, String serviceName, String key) {
        if (TextUtils.isEmpty(countryOrAreaCode)) {
            HiAILog.e(TAG, "countryOrAreaCode is empty");
            return "";
        }
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(key)) {
            HiAILog.e(TAG, "invalid input parameter");
            return "";
        }
        // The asset is read and parsed on every call; nothing is kept between lookups.
        List<RouteConfig> routeConfigs = loadRouteConfigs(GRS_CONFIG_FILE_NAME);
        if (routeConfigs == null || routeConfigs.size() == 0) {
            HiAILog.e(TAG, "invalid servicesList");
            return "";
        }
        // findRouteConfig never returns null: an unknown service gives an empty RouteConfig. Its
        // empty group list makes findGroupId return "", so the method stops below.
        RouteConfig routeConfig = findRouteConfig(routeConfigs, serviceName);
        String countryOrAreaGroups = findGroupId(routeConfig.getCountryOrAreaGroups(), countryOrAreaCode);
        if (TextUtils.isEmpty(countryOrAreaGroups)) {
            HiAILog.e(TAG, "this country or area is not contained in the grs_configuration");
            return "";
        }
        // Example: code "FR" in a group with id "EU" selects the serving whose countryOrAreaGroup
        // is "EU" and returns addresses.get(key).
        return findAddress(routeConfig.getServings(), countryOrAreaGroups, key);
    }

    private List<RouteConfig> loadRouteConfigs(String grsConfigFileName) {
        String contents = FileUtil2.readAssetContents(grsConfigFileName, ENCODE_TYPE);
        if (TextUtils.isEmpty(contents)) {
            HiAILog.e(TAG, "invalid contents");
            return ROUTE_CONFIGS;
        }
        try {
            JSONObject globalRouteConfig = new JSONObject(contents);
            // Only the first entry of applications is read; a missing key or an empty array throws
            // JSONException, which is caught below.
            JSONObject customServices = globalRouteConfig.getJSONArray(APPLICATIONS).getJSONObject(0);
            // The arrays are turned back into strings so that Gson, not org.json, binds them to
            // RouteConfig.
            String customServicesJsonList = customServices.getJSONArray(CUSTOM_SERVICES).toString();
            List<RouteConfig> customServicesList = GsonUtil.getGson()
                    .fromJson(customServicesJsonList, new TypeToken<ArrayList<RouteConfig>>() {
                    }.getType());
            if (customServicesList == null) {
                HiAILog.e(TAG, "invalid customServicesList");
                return ROUTE_CONFIGS;
            }
            String servicesJsonList = globalRouteConfig.getJSONArray(SERVICES).toString();
            List<RouteConfig> commonServicesList = GsonUtil.getGson()
                    .fromJson(servicesJsonList, new TypeToken<ArrayList<RouteConfig>>() {
                    }.getType());
            if (commonServicesList == null) {
                HiAILog.e(TAG, "invalid commonServicesList");
                return ROUTE_CONFIGS;
            }
            // Custom services come first, so a name present in both sections resolves to the
            // custom entry. addAll returns false for an empty services list, and then the whole
            // load falls back to the empty list.
            if (!customServicesList.addAll(commonServicesList)) {
                return ROUTE_CONFIGS;
            }
            return customServicesList;
        } catch (JSONException e) {
            HiAILog.e(TAG, "getServerUrlLocal occur JSONException");
        }
        return ROUTE_CONFIGS;
    }

    /**
     * Linear scan that returns the first non-null entry whose name equals serviceName.
     */
    private RouteConfig findRouteConfig(List<RouteConfig> routeConfigs, String serviceName) {
        for (RouteConfig routeConfig : routeConfigs) {
            if (routeConfig == null) {
                continue;
            }
            if (serviceName.equals(routeConfig.getName())) {
                return routeConfig;
            }
        }
        return new RouteConfig();
    }

    /**
     * Returns the id of the first group listing the code. Matching uses List.contains and is
     * exact, so "cn" does not match "CN".
     */
    private String findGroupId(List<CountryGroup> countryOrAreaGroupsList, String countryOrAreaCode) {
        if (countryOrAreaGroupsList == null) {
            HiAILog.e(TAG, "countryOrAreaGroupsList is null");
            return "";
        }
        for (CountryGroup countryOrAreaGroupBean : countryOrAreaGroupsList) {
            if (countryOrAreaGroupBean == null) {
                HiAILog.e(TAG, "countryOrAreaGroupBean is null");
                continue;
            }
            List<String> countriesOrAreas = countryOrAreaGroupBean.getCountriesOrAreas();
            if (countriesOrAreas == null) {
                HiAILog.e(TAG, "countriesOrAreas is null");
                continue;
            }
            if (countriesOrAreas.contains(countryOrAreaCode)) {
                return countryOrAreaGroupBean.getId();
            }
        }
        return "";
    }

    private String findAddress(List<GrsAddress> servingsList, String countryOrAreaGroups, String key) {
        if (servingsList == null) {
            HiAILog.e(TAG, "servingsList is null");
            return "";
        }
        if (countryOrAreaGroups == null) {
            HiAILog.e(TAG, "countryOrAreaGroups is null");
            return "";
        }
        // Only the first serving whose group id matches is used. If its address map is null, the
        // search stops with "" rather than trying later servings.
        for (GrsAddress grsAddressBean : servingsList) {
            if (grsAddressBean == null) {
                HiAILog.e(TAG, "grsAddressBean is null");
                continue;
            }
            if (!countryOrAreaGroups.equals(grsAddressBean.getCountryOrAreaGroup())) {
                continue;
            }
            Map<String, String> addressesMap = grsAddressBean.getAddresses();
            if (addressesMap == null) {
                HiAILog.e(TAG, "addressesMap is null");
                return "";
            }
            // Returns null, not "", when the key is absent from the map.
            return addressesMap.get(key);
        }
        return "";
    }

    private static final class InstanceHolder {
        private static final GrsRouteResolver INSTANCE = new GrsRouteResolver();
    }

}
