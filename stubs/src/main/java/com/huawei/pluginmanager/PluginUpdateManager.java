/*
 * Stand-in for the platform plugin manager's update client. The plugin cloud and the installer
 * are not rebuilt: the plugins it knows are those published to it (what the plugin cloud offers),
 * it installs them as the installer does (fetches each file from its media URL, checks its size and
 * SHA-256, keeps it as the split's apk and adds the split to the app's package), and it answers on a
 * pool of threads, as the installer service answers from another process on its binder threads (a
 * callback may wait for the next answer).
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.huawei.android.content.pm.ApplicationInfoEx;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginUpdateManager {
    private static final Map<String, CloudPluginDetailInfo> KNOWN = new ConcurrentHashMap<>();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static PluginUpdateManager instance;

    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Map<Integer, Install> running = new ConcurrentHashMap<>();
    private final Context context;
    private int nextTag = 1;

    private PluginUpdateManager(Context context) {
        this.context = context;
    }

    public static synchronized PluginUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginUpdateManager(context);
        }
        return instance;
    }

    /**
     * Offers a plugin as the plugin cloud would.
     */
    public static void publish(CloudPluginDetailInfo info) {
        KNOWN.put(info.getPluginName(), info);
    }

    public void registerAutoUpdate(boolean isAutoUpdate) {
    }

    public int queryPluginBasicInfoByName(List<String> names, IPluginQueryCallback callback) {
        worker.execute(() -> {
            List<CloudPluginInfo> result = new ArrayList<>();
            for (String name : names) {
                CloudPluginDetailInfo known = KNOWN.get(name);
                if (known != null) {
                    CloudPluginInfo info = new CloudPluginInfo();
                    info.setPluginName(name);
                    info.setVersionCode(known.getVersionCode());
                    result.add(info);
                }
            }
            try {
                callback.onResult(0, result);
            } catch (RemoteException e) {
                // the caller is gone
            }
        });
        return 0;
    }

    public void queryPluginDetailInfo(List<String> names, IPluginQueryDetailCallback callback) {
        worker.execute(() -> {
            List<CloudPluginDetailInfo> result = new ArrayList<>();
            for (String name : names) {
                if (KNOWN.containsKey(name)) {
                    result.add(KNOWN.get(name));
                }
            }
            try {
                callback.onResult(0, result);
            } catch (RemoteException e) {
                // the caller is gone
            }
        });
    }

    /**
     * Installs the named plugins as one task, all or none: progress (0-100) as the files arrive,
     * status 4 when they are downloaded, 10 while installing, then 0; -1 for an unknown plugin, a
     * failed download or a file that is not the one offered. A cancelled task reports nothing more.
     */
    public synchronized int startInstall(List<String> names, int size, IPluginUpdateStateListener listener) {
        int tag = nextTag++;
        Install install = new Install();
        running.put(tag, install);
        worker.execute(() -> {
            try {
                install(tag, names, install, listener);
            } catch (RemoteException e) {
                // the caller is gone
            } finally {
                running.remove(tag);
            }
        });
        return tag;
    }

    /**
     * Stops a running install; false when the task is not running (done, failed or installing).
     */
    public boolean cancelInstall(int tag) {
        Install install = running.remove(tag);
        if (install == null) {
            return false;
        }
        install.cancelled = true;
        Call call = install.call;
        if (call != null) {
            call.cancel();
        }
        return true;
    }

    private void install(int tag, List<String> names, Install install, IPluginUpdateStateListener listener)
        throws RemoteException {
        List<CloudPluginDetailInfo> plugins = new ArrayList<>();
        for (String name : names) {
            CloudPluginDetailInfo known = KNOWN.get(name);
            if (known == null) {
                listener.onStatus(tag, -1, "unknown plugin " + name);
                return;
            }
            plugins.add(known);
            install.total += known.getMediaSize();
        }
        List<String> digests = new ArrayList<>();
        for (CloudPluginDetailInfo plugin : plugins) {
            try {
                digests.add(fetch(tag, plugin, install, listener));
            } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
                if (!install.cancelled) {
                    listener.onStatus(tag, -1, "download failed " + plugin.getPluginName());
                }
                return;
            }
        }
        if (install.cancelled) {
            return;
        }
        listener.onStatus(tag, 4, "");
        for (int i = 0; i < plugins.size(); i++) {
            if (digests.get(i) == null || !digests.get(i).equalsIgnoreCase(plugins.get(i).getMediaSha256())) {
                listener.onStatus(tag, -1, "not the file offered " + plugins.get(i).getPluginName());
                return;
            }
        }
        // from here on the install can no longer be cancelled
        if (running.remove(tag) == null) {
            return;
        }
        listener.onStatus(tag, 10, "");
        try {
            for (CloudPluginDetailInfo plugin : plugins) {
                File apk = apk(plugin);
                Files.move(download(apk).toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                addSplit(plugin.getPluginName(), plugin.getVersionCode(), apk.getPath());
            }
        } catch (ReflectiveOperationException | IOException e) {
            listener.onStatus(tag, -1, "install failed " + e);
            return;
        }
        listener.onStatus(tag, 0, "");
    }

    /**
     * Downloads a plugin's file beside its split apk, reporting the progress of the whole task as a
     * new percent is reached; answers the file's SHA-256, or null when its size is not the one
     * offered.
     */
    private String fetch(int tag, CloudPluginDetailInfo plugin, Install install, IPluginUpdateStateListener listener)
        throws IOException, NoSuchAlgorithmException, RemoteException {
        Call call = HTTP.newCall(new Request.Builder().url(plugin.getMediaUrl()).build());
        install.call = call;
        if (install.cancelled) {
            throw new IOException("cancelled");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long size = 0;
        try (Response response = call.execute(); OutputStream out = new FileOutputStream(download(apk(plugin)))) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                size += read;
                install.done += read;
                int percent = (int) Math.min(100, install.done * 100 / Math.max(install.total, 1));
                if (percent != install.percent) {
                    install.percent = percent;
                    listener.onProgress(tag, percent);
                }
            }
        }
        return size == plugin.getMediaSize() ? HexFormat.of().formatHex(digest.digest()) : null;
    }

    /** Where a plugin's split apk is kept (the app's code cache here). */
    private File apk(CloudPluginDetailInfo plugin) {
        return new File(context.getCodeCacheDir(), "split_" + plugin.getPluginName() + ".apk");
    }

    private static File download(File apk) {
        return new File(apk.getPath() + ".download");
    }

    /**
     * Adds the split (its name, and its apk at the same index) to the app's package record, as the
     * platform's package manager does when an install session with the split commits. The record
     * is the host's (Robolectric's package manager, which the stand-ins are not built against, so
     * it is reached by reflection); the split's version goes where ApplicationInfoEx reads it.
     */
    private void addSplit(String name, int version, String apk) throws ReflectiveOperationException {
        Object host = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class)
            .invoke(null, context.getPackageManager());
        PackageInfo info = (PackageInfo) host.getClass().getMethod("getInternalMutablePackageInfo", String.class)
            .invoke(host, context.getPackageName());
        synchronized (PluginUpdateManager.class) {
            if (!contains(info.splitNames, name)) {
                info.splitNames = with(info.splitNames, name);
            }
            ApplicationInfo app = info.applicationInfo;
            if (!contains(app.splitNames, name)) {
                app.splitSourceDirs = with(app.splitSourceDirs, apk);
                app.splitPublicSourceDirs = app.splitSourceDirs;
                app.splitNames = with(app.splitNames, name);
            }
        }
        ApplicationInfoEx.setSplitVersionCode(name, version);
    }

    private static boolean contains(String[] values, String value) {
        return values != null && Arrays.asList(values).contains(value);
    }

    private static String[] with(String[] values, String value) {
        List<String> list = new ArrayList<>(values == null ? List.of() : Arrays.asList(values));
        list.add(value);
        return list.toArray(new String[0]);
    }

    /**
     * A running install: the download in progress, whether the install was cancelled, and its
     * progress (bytes of all its files, bytes so far, last percent reported).
     */
    private static final class Install {
        private volatile Call call;
        private volatile boolean cancelled;
        private long total;
        private long done;
        private int percent = -1;
    }
}
