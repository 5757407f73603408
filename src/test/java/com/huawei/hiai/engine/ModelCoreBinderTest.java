/*
 * Checks the model core binder as a client obtains it, through the plugin service's host binder.
 * Setup installs a package record for the platform data service, touches the engine provider so it
 * is created, and replaces the model client proxy singleton before binding. Teardown empties the
 * model and resource store so records never pass between tests. The tests cover subscriptions and
 * queries by resource id, and file provider URIs for a model directory. They also cover reads of
 * data service records, change callbacks by business domain, loadModel against a loopback download
 * server, and resource versions with management support.
 */
package com.huawei.hiai.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;

import com.huawei.hiai.engine.model.ModelClientProxy;
import com.huawei.hiai.pdk.aimodel.CallbackBean;
import com.huawei.hiai.pdk.aimodel.IModelCore;
import com.huawei.hiai.pdk.aimodel.IRecordObserverCallback;
import com.huawei.hiai.pdk.aimodel.ModelUpInfo;
import com.huawei.hiai.pdk.aimodel.oucmodel.ILoadModelCallback;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelLoadResult;
import com.huawei.hiai.pdk.aimodel.oucmodel.ModelQueryResult;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiai.plugin.update.bean.ModelResource;
import com.huawei.hiai.plugin.update.model.ModelDataManager;
import com.huawei.nb.client.AiModelStore;
import com.huawei.nb.client.ai.AiModelClientAgent;
import com.huawei.nb.model.aimodel.AiModel;
import com.huawei.nb.model.coordinator.ResourceInformation;
import com.huawei.ids.core.cloud.AppStart;
import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.PluginUpdateManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The model core binder as a client reaches it (PluginService, then the core service's model binder): model
 * subscriptions and queries kept by the app's data facade (wakeup model files shared through the engine file
 * provider), and models of the platform data service: paths, bytes and change news.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelCoreBinderTest {
    private Application app;

    private IModelCore modelCore;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the platform data service is on this device
        PackageInfo dataService = new PackageInfo();
        // This versionCode is one isSupportModelManagement accepts; the last test installs a lower
        // one under the same name to see it refused.
        dataService.packageName = "com.huawei.nb.service";
        dataService.versionCode = 90000000;
        shadowOf(app.getPackageManager()).installPackage(dataService);
        // the platform creates the app's providers (the data facade sets the system context) when the process
        // starts; Robolectric does on first use
        app.getContentResolver().acquireContentProviderClient("com.huawei.provider.hiaiengine").close();
        // the model client proxy is made once per process, for the device the process starts on
        ReflectionHelpers.setStaticField(ModelClientProxy.class, "INSTANCE",
            ReflectionHelpers.callConstructor(ModelClientProxy.class));

        // The chain runs plugin service, then its host binder, then the model core binder, as a
        // plugin client walks it.
        Intent intent = new Intent().setClassName(app, PluginService.class.getName());
        IPluginService plugin = IPluginService.Stub.asInterface(
            Robolectric.buildService(PluginService.class, intent).create().get().onBind(intent));
        ICoreService core = ICoreService.Stub.asInterface(plugin.getHostBinder());
        modelCore = IModelCore.Stub.asInterface(core.getModelCoreBinder());
    }

    @After
    public void tearDown() {
        // Inserts made in a test land in this store, so its model and resource lists are emptied
        // to keep tests independent.
        AiModelStore.models().clear();
        AiModelStore.resources().clear();
    }

    @Test
    public void subscribedModelsAreQueriedUntilUnsubscribed() throws Exception {
        assertTrue(modelCore.subscribeModel("ocr_model"));
        assertTrue(modelCore.subscribeModel("face_model"));

        // Only subscribed ids come back, in the order asked: two results for three ids, with the
        // unknown one dropped.
        List<ModelQueryResult> found = modelCore.queryModel(Arrays.asList("ocr_model", "face_model", "no_such_model"));
        assertEquals(2, found.size());
        assertEquals("ocr_model", found.get(0).getResId());
        assertEquals("face_model", found.get(1).getResId());

        // Unsubscribing removes the record, so the same query now finds only ocr_model.
        assertTrue(modelCore.unSubscribeModel("face_model"));
        found = modelCore.queryModel(Arrays.asList("ocr_model", "face_model"));
        assertEquals(1, found.size());
        assertEquals("ocr_model", found.get(0).getResId());

        assertFalse(modelCore.subscribeModel(""));
        // One empty id in the list empties the whole answer, even though ocr_model is still
        // subscribed.
        assertTrue(modelCore.queryModel(Arrays.asList("ocr_model", "")).isEmpty());
    }

    @Test
    public void wakeupModelFilesComeBackAsUrisOfTheEngineFileProvider() throws Exception {
        File model = new File(app.getFilesDir(), "aimodel/voicewakeup_hi/model.bin");
        model.getParentFile().mkdirs();
        Files.write(model.toPath(), "wakeup weights".getBytes(StandardCharsets.UTF_8));
        // Subscribing creates the metadata record that the next lines read and change.
        assertTrue(modelCore.subscribeModel("voicewakeup_hi"));
        // the finished download records where the model is
        ModelResource record = ModelDataManager.getInstance().queryModelMetaData("voicewakeup_hi").get(0);
        // The record holds the model's directory, not its file; the query answers with the file
        // inside it.
        record.setModelPath(model.getParent());
        assertTrue(ModelDataManager.getInstance().updateModelMetaData(record));

        // The file comes back as a content URI: filesDir/aimodel/voicewakeup_hi/model.bin becomes
        // files/aimodel/voicewakeup_hi/model.bin under the provider authority.
        List<String> uris = modelCore.queryModel(Collections.singletonList("voicewakeup_hi")).get(0).getUri();
        assertEquals(Collections.singletonList("content://com.huawei.hiai.fileprovider/files/aimodel/voicewakeup_hi/model.bin"),
            uris);
        // Querying the URI shows that the provider maps it back to the real file: name model.bin
        // and size 14, the byte length of "wakeup weights".
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(uris.get(0)), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("model.bin", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(model.length(), cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void modelPathsAndBytesComeFromTheDataService() throws Exception {
        File file = new File(app.getFilesDir(), "nlu_configure.bin");
        Files.write(file.toPath(), new byte[] {4, 2});
        AiModelClientAgent dataService = new AiModelClientAgent(app);
        // There are two nlu records and one asr record, and only the first points at a file that
        // exists.
        dataService.insertAiModel(model(33554433L, "nlu", file.getPath()));
        dataService.insertAiModel(model(33554434L, "nlu", "/models/addrdict.bin"));
        dataService.insertAiModel(model(50331649L, "asr", "/models/asr.bin"));

        modelCore.connect();
        assertTrue(modelCore.isConnect());
        assertEquals(file.getPath(), modelCore.requestModelPath(33554433L));
        // The bytes are read from the record's file path, so they match the two bytes written
        // above.
        assertArrayEquals(new byte[] {4, 2}, modelCore.requestModelBytes(33554433L));
        // Both nlu records count, whether or not their file exists.
        assertEquals(2, modelCore.requestModelsByBusiDomain("nlu").size());
        assertEquals("/models/asr.bin", modelCore.requestEncryptedModelsByBusiDomain("asr").get(0).getFilePath());

        // An id with no record answers an empty path, a zero-length array and a failed sync.
        assertEquals("", modelCore.requestModelPath(42L));
        assertEquals(0, modelCore.requestModelBytes(42L).length);
        assertFalse(modelCore.syncModel("com.example.app", 42L));
    }

    @Test
    public void aSubscriberHearsOfNewModelsOfItsDomainUntilItUnsubscribes() throws Exception {
        List<List<Long>> heard = new ArrayList<>();
        IRecordObserverCallback observer = new IRecordObserverCallback.Stub() {
            @Override
            public void onRecordChanged(CallbackBean callbackBean) {
                // Each change callback adds the list of ids it inserted, so there is one entry per
                // callback.
                heard.add(callbackBean.getInsertOriginIds());
            }
        };
        ModelUpInfo nlu = new ModelUpInfo();
        nlu.setBusiDomain("nlu");
        // The subscription filters by business domain, and the same ModelUpInfo object is later
        // passed to unsubscribe.
        modelCore.subscribeModel(nlu, observer);

        AiModelClientAgent dataService = new AiModelClientAgent(app);
        dataService.insertAiModel(model(33554433L, "nlu", "/models/configure.bin"));
        // An asr insert still brings a callback, but with no ids, which is the empty second entry
        // below.
        dataService.insertAiModel(model(50331649L, "asr", "/models/asr.bin"));
        modelCore.unsubscribeModel(nlu);
        // After unsubscribing, this nlu insert brings no callback, so only two entries exist.
        dataService.insertAiModel(model(33554434L, "nlu", "/models/addrdict.bin"));

        // The check runs without waiting, so both callbacks must have arrived before their
        // insertAiModel calls returned.
        assertEquals(Arrays.asList(Collections.singletonList(33554433L), Collections.emptyList()), heard);
    }

    @Test
    public void loadModelDownloadsNewModelsAndAnswersOnceForAll() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        ILoadModelCallback callback = new ILoadModelCallback.Stub() {
            @Override
            public void onResult(int resultCode, List<ModelLoadResult> results) {
                // Each answer is the overall code followed by the per-model results sorted as
                // text, so their list order does not matter; null results add nothing.
                answers.add(resultCode + (results == null ? "" : results.stream()
                    .map(r -> " " + r.getResId() + "=" + r.getResultCode() + "/v" + r.getVersionCode())
                    .sorted().collect(Collectors.joining())));
            }
        };
        // An empty id list, a list holding an empty id, and an empty caller package each answer -1
        // with no per-model results.
        modelCore.loadModel(Collections.emptyList(), "com.example.app", callback);
        modelCore.loadModel(Arrays.asList("ocr_model", ""), "com.example.app", callback);
        modelCore.loadModel(Collections.singletonList("ocr_model"), "", callback);
        // The answers are read without waiting, so these refusals come before loadModel returns.
        assertEquals(Arrays.asList("-1", "-1", "-1"), answers);

        // the model package the cloud offers, on a server on this machine
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The package is a zip with one entry; its SHA-256 is offered below so the downloaded file
        // verifies.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("ocr.bin"));
            out.write("ocr weights".getBytes(StandardCharsets.UTF_8));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ocr_model.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip.toByteArray());
            }
        });
        server.start();
        try {
            // on Wi-Fi with model updates allowed, a background caller's models are downloaded at once
            Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 1);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Each byte of the digest becomes two lowercase hex digits, 64 characters in all, to
            // match the offered hash.
            StringBuilder sha = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(zip.toByteArray())) {
                sha.append(String.format("%02x", b));
            }
            publish("ocr_model", 3, "http://127.0.0.1:" + server.getAddress().getPort() + "/ocr_model.zip", sha.toString());
            // A two-character hash could never verify, so the face result below shows this file
            // was never fetched.
            publish("face_model", 2, "http://127.0.0.1:" + server.getAddress().getPort() + "/face_model.zip", "00");
            // the face model is already here in the cloud's version
            assertTrue(modelCore.subscribeModel("face_model"));
            ModelResource face = ModelDataManager.getInstance().queryModelMetaData("face_model").get(0);
            face.setVersionCode(2);
            assertTrue(ModelDataManager.getInstance().updateModelMetaData(face));

            modelCore.loadModel(Arrays.asList("ocr_model", "face_model", "no_such_model"), "com.example.app", callback);
            // The three refusals are answers 0 to 2, so the fourth is this request's single
            // answer, given once all three ids are settled.
            AppStart.await(() -> answers.size() == 4);
            // The overall -2 means not all loaded: face_model -10 as already at version 2,
            // no_such_model -8 with no offer, and ocr_model 1 at version 3.
            assertEquals("-2 face_model=-10/v0 no_such_model=-8/v0 ocr_model=1/v3", answers.get(3));
            // The stored record now carries the downloaded version 3.
            assertEquals(3, ModelDataManager.getInstance().queryModelMetaData("ocr_model").get(0).getVersionCode());
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // held.
            server.stop(0);
        }
    }

    @Test
    public void resourceVersionsComeFromTheDataServiceAndManagementNeedsARecentOne() throws Exception {
        ResourceInformation ocr = new ResourceInformation();
        ocr.setResid("ocr_model");
        ocr.setVersionCode(7L);
        // The record is written through the data service client, and the model core reads it back
        // once connected.
        new AiModelClientAgent(app).insertResInfo(ocr);
        modelCore.connect();
        assertEquals(7L, modelCore.getResourceVersionCode("ocr_model"));
        // An unknown resource answers -1 instead of throwing.
        assertEquals(-1L, modelCore.getResourceVersionCode("no_such_model"));
        // a record the data service already holds is not inserted again
        assertFalse(modelCore.insertResourceInformation("ocr_model"));
        // This is true with the data service version installed in setUp.
        assertTrue(modelCore.isSupportModelManagement());

        PackageInfo older = new PackageInfo();
        older.packageName = "com.huawei.nb.service";
        older.versionCode = 80101299;
        // Installing the same package name again replaces its record with the lower versionCode,
        // and management support is then refused.
        shadowOf(app.getPackageManager()).installPackage(older);
        assertFalse(modelCore.isSupportModelManagement());
    }

    /**
     * Adds the detail to PluginUpdateManager's offers, where loadModel's download finds version,
     * url and hash; mediaSize is the same 1024 for every offer.
     */
    private static void publish(String name, int version, String url, String sha256) {
        CloudPluginDetailInfo detail = new CloudPluginDetailInfo();
        detail.setPluginName(name);
        detail.setVersionCode(version);
        detail.setMediaSize(1024L);
        detail.setMediaUrl(url);
        detail.setMediaSha256(sha256);
        PluginUpdateManager.publish(detail);
    }

    /**
     * Builds a data service model record from the three fields the tests use: origin id, business
     * domain and file path.
     */
    private static AiModel model(long id, String domain, String path) {
        AiModel model = new AiModel();
        model.setOrigin_id(id);
        model.setBusi_domain(domain);
        model.setFile_path(path);
        return model;
    }
}
