/*
 * Stand-in for the GRS (route lookup) SDK's GrsApi (outside code): the country code of the
 * device, from the SIM or network when there is one, else from the locale.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

import java.util.Locale;

public final class GrsApi {
    private GrsApi() {
    }

    public static CountryCodeBean getCountryCode(Context context, boolean enableNetwork) {
        TelephonyManager telephony = context == null ? null : context.getSystemService(TelephonyManager.class);
        if (telephony != null) {
            String sim = telephony.getSimCountryIso();
            if (sim != null && !sim.isEmpty()) {
                return new CountryCodeBean(sim.toUpperCase(Locale.ENGLISH), "SIM_COUNTRY");
            }
            String network = enableNetwork ? telephony.getNetworkCountryIso() : null;
            if (network != null && !network.isEmpty()) {
                return new CountryCodeBean(network.toUpperCase(Locale.ENGLISH), "NETWORK_COUNTRY");
            }
        }
        String locale = Locale.getDefault().getCountry();
        if (locale == null || locale.isEmpty()) {
            return new CountryCodeBean("UNKNOWN", "UNKNOWN");
        }
        return new CountryCodeBean(locale.toUpperCase(Locale.ENGLISH), "LOCALE_INFO");
    }
}
