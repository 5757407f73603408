/*
 * Calls the SDK builders in-process against the CE provider: kv insert and query, a rejected
 * column, a refused caller, rdb insert with a where query, authority grant and query, and ORM
 * through DataServiceManager. setUp registers the current pid as com.huawei.hiai, so the checks
 * see the app itself as the caller; the test that needs a foreign caller replaces that list.
 * callOrStatus turns an IdsException thrown by a builder into a response carrying its status.
 * Tests can then assert a refusal through getStatusCode whether it is thrown or returned.
 */
package com.huawei.ids.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.IdsCommonResponseData;
import com.huawei.ids.sdk.DataServiceManager;
import com.huawei.ids.sdk.authority.AuthorityRequest;
import com.huawei.ids.sdk.kvsync.CommonKvBuilder;
import com.huawei.ids.sdk.orm.bean.IdsOrmRequest;
import com.huawei.ids.sdk.orm.bean.IdsSelect;
import com.huawei.ids.sdk.orm.bean.brain.EasyAccessBean;
import com.huawei.ids.sdk.rdb.CommonRdbBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-process SDK (builders, AbsCallImpl) against the core CE provider, as the app's own callers use it.
 */
@RunWith(RobolectricTestRunner.class)
public class IdsDataJobsTest {
    /**
     * Shared by the kv tests and the authority tests, which grant and read authorities on this
     * same table.
     */
    private static final String KV_TABLE = "t_ids_kv_voice_abilities";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The permission checks name the caller by the package of the calling process.
        Shadows.shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
            new ActivityManager.RunningAppProcessInfo("com.huawei.hiai", Process.myPid(), new String[] {"com.huawei.hiai"})));
    }

    @Test
    public void kvSyncInsertThenQuery() {
        // Status code 0 marks success; the query below matches on the "key" column alone.
        IdsCommonResponseData put = new CommonKvBuilder.InsertBuilder().setCaller("com.huawei.hiai").setRequestId("r1").setPackageName("com.huawei.hiai")
            .setTableName(KV_TABLE).setValues(row("wake", "on")).build().execute(context);
        assertEquals(0, put.getStatusCode().getCode());
        Map<String, Object> key = new HashMap<>();
        key.put("key", "wake");
        IdsCommonResponseData got = new CommonKvBuilder.QueryBuilder().setCaller("com.huawei.hiai").setRequestId("r1").setPackageName("com.huawei.hiai")
            .setTableName(KV_TABLE).setValues(key).build().execute(context);
        assertEquals("on", got.getDataValues().get(0).get("value"));
    }

    @Test
    public void kvSyncRejectsAColumnTheTableLacks() {
        // "color" is not a column of the table, so the insert is refused with PARAM_INVALID,
        // whether it is thrown or returned.
        Map<String, Object> bad = row("wake", "on");
        bad.put("color", "red");
        IdsCommonResponseData answer = callOrStatus(() -> new CommonKvBuilder.InsertBuilder().setCaller("com.huawei.hiai").setRequestId("r1").setPackageName("com.huawei.hiai")
            .setTableName(KV_TABLE).setValues(bad).build().execute(context));
        assertEquals(IdsStatusCode.PARAM_INVALID.getCode(), answer.getStatusCode().getCode());
    }

    @Test
    public void kvSyncFromAnAppWithoutAuthorityIsRefused() {
        // The same pid now belongs to package com.example.notes, which holds no authority on this
        // table, so the query is refused.
        Shadows.shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
            new ActivityManager.RunningAppProcessInfo("notes", Process.myPid(), new String[] {"com.example.notes"})));
        Map<String, Object> key = new HashMap<>();
        key.put("key", "wake");
        IdsCommonResponseData answer = callOrStatus(() -> new CommonKvBuilder.QueryBuilder().setCaller("notes")
            .setRequestId("r3").setPackageName("com.example.notes").setTableName(KV_TABLE).setValues(key).build()
            .execute(context));
        assertEquals(IdsStatusCode.PERMISSION_CHECK_ERROR.getCode(), answer.getStatusCode().getCode());
    }

    @Test
    public void rdbInsertThenQueryWhere() {
        // The row gives every column the rdb table is written with here; resSize is an int and
        // timestamp a long, and the rest are strings.
        Map<String, Object> res = new HashMap<>();
        res.put("res_id", "r1");
        res.put("domain", "voice");
        res.put("priority", "high");
        res.put("resVersion", "2");
        res.put("resSize", 10);
        res.put("supportSubRes", "false");
        res.put("timestamp", System.currentTimeMillis());
        // The insert's answer is not checked; the single row found by the query below stands for
        // it.
        new CommonRdbBuilder.InsertBuilder().setCaller("com.huawei.hiai").setRequestId("r1").setPackageName("com.huawei.hiai")
            .setTableName("t_ids_rdb_resource_download")
            .setValues(Collections.singletonList(res)).build().execute(context);
        IdsCommonResponseData got = new CommonRdbBuilder.QueryBuilder().setCaller("com.huawei.hiai").setRequestId("r1").setPackageName("com.huawei.hiai")
            .setTableName("t_ids_rdb_resource_download")
            .setWhere(new CommonRdbBuilder.WhereBuilder().equal("res_id", "r1")).build().execute(context);
        List<Map<String, Object>> rows = got.getDataValues();
        assertEquals(1, rows.size());
        assertEquals("r1", rows.get(0).get("res_id"));
    }

    @Test
    public void authorityGrantThenQuery() {
        // Grants com.example.notes the value 8 on the table; the query then returns a map from
        // package name to that value, read back as 8.
        IdsCommonResponseData grant = new AuthorityRequest.GrantBuilder().setCaller("com.huawei.hiai").setRequestId("r1")
            .setPackageName("com.huawei.hiai").setTableName(KV_TABLE).addAuthority("com.example.notes", 8)
            .build().execute(context);
        assertEquals(0, grant.getStatusCode().getCode());
        IdsCommonResponseData query = new AuthorityRequest.QueryBuilder().setCaller("com.huawei.hiai").setRequestId("r1")
            .setPackageName("com.huawei.hiai").setTableName(KV_TABLE).build().execute(context);
        assertEquals(8, query.getDataValues().get(0).get("com.example.notes"));
    }

    @Test
    public void authorityGrantInAnotherAppsNameIsRefused() {
        // The request names com.example.notes as its package while the calling process is
        // com.huawei.hiai from setUp, so the grant is refused.
        IdsCommonResponseData answer = callOrStatus(() -> new AuthorityRequest.GrantBuilder().setCaller("x").setRequestId("r2")
            .setPackageName("com.example.notes").setTableName(KV_TABLE).addAuthority("com.example.other", 8)
            .build().execute(context));
        assertEquals(IdsStatusCode.PERMISSION_CHECK_ERROR.getCode(), answer.getStatusCode().getCode());
    }

    @Test
    public void ormInsertThenQueryList() {
        // The singleton needs the context set before insert; a positive result from insert is
        // taken as success.
        DataServiceManager manager = DataServiceManager.getInstance();
        manager.setContext(context);
        EasyAccessBean bean = new EasyAccessBean();
        bean.setTm(1000L);
        bean.setIntent("call mom");
        bean.setConfidence(90);
        bean.setScore(0.5);
        assertTrue(manager.insert(new IdsOrmRequest<>(bean)) > 0);
        // Selects by equality on the intent column, so exactly the bean inserted above should come
        // back, carrying its confidence of 90.
        IdsSelect<EasyAccessBean> select = IdsSelect.from(EasyAccessBean.class).whereEquals("intent", "call mom");
        ArrayList<EasyAccessBean> rows = manager.queryList(new IdsOrmRequest<>(EasyAccessBean.class, select));
        assertEquals(1, rows.size());
        assertEquals(90, rows.get(0).getConfidence());
    }

    /**
     * Returns a mutable HashMap so a test can add columns to it, as the rejected-column test does.
     */
    private static Map<String, Object> row(String key, String value) {
        Map<String, Object> row = new HashMap<>();
        row.put("key", key);
        row.put("value", value);
        return row;
    }

    /**
     * run declares no exception, yet callOrStatus catches IdsException around it; Java allows that
     * only for an unchecked exception, so IdsException is one.
     */
    private interface Call {
        IdsCommonResponseData run();
    }

    private static IdsCommonResponseData callOrStatus(Call call) {
        try {
            return call.run();
        } catch (IdsException e) {
            // Wraps the exception's status in a response, so refusals are read with the same
            // getStatusCode call as answers.
            return new IdsCommonResponseData(e.getStatusCode());
        }
    }
}
