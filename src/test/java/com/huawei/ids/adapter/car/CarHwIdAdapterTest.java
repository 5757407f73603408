/*
 * Checks that CarHwIdAdapter reads the signed-in account through AccountAuthManager, keeps its uid
 * and token once read even after the account kit reports nobody, and forgets them when the
 * account-removal broadcast arrives. The sign-in state is set on AccountAuthManager before each
 * read, and @After clears it.
 */
package com.huawei.ids.adapter.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.ids.adapter.HwIdAuthInfo;
import com.huawei.ids.core.sdk.IdsException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car adapter's account calls (getHwUid, getAuthInfo after the hwid/authInfo bind) over a
 * silent sign-in, and the cache they keep until the account is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class CarHwIdAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // Only the account kit's account is cleared; the adapter's own cache is dropped by the
        // removal broadcast, not here.
        AccountAuthManager.setSignedInAccount(null);
    }

    @Test
    public void signInIsCachedUntilTheAccountIsRemoved() throws Exception {
        CarHwIdAdapter.initHwIdInfoManager(app);
        // With nobody signed in getHwUid throws an IdsException with code -1, and the status then
        // reads APPUNLOGIN.
        assertEquals(-1, assertThrows(IdsException.class, CarHwIdAdapter::getHwUid).getStatusCode().getCode());
        assertEquals(CarHwIdAdapter.HwIdStatus.APPUNLOGIN, CarHwIdAdapter.getHwIdStatus());

        AccountAuthManager.setSignedInAccount(new AuthAccount("uid-7", "token-7"));
        // This read signs in silently and fills the cache, turning the status to READY.
        HwIdAuthInfo authInfo = CarHwIdAdapter.getHwIdAuthInfo();
        assertEquals("uid-7", authInfo.getUid());
        assertEquals("token-7", authInfo.getAccessToken());
        assertEquals(CarHwIdAdapter.HwIdStatus.READY, CarHwIdAdapter.getHwIdStatus());
        // Served from the cache: the account kit is not asked again.
        AccountAuthManager.setSignedInAccount(null);
        // The uid still comes back although the account kit now has no account.
        assertEquals("uid-7", CarHwIdAdapter.getHwUid());

        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT"));
        // The broadcast is handled on the main looper, so idling it runs the receiver before the
        // status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CarHwIdAdapter.HwIdStatus.APPUNLOGIN, CarHwIdAdapter.getHwIdStatus());
        // Once the cache is dropped, getHwUid throws again because no account is signed in.
        assertThrows(IdsException.class, CarHwIdAdapter::getHwUid);
    }
}
