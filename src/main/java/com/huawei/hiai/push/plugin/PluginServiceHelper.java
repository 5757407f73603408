/*
 * Binds to one plugin service named by package and class, with the message riding in the bind
 * intent. bind clears rebindRequested and calls bindPluginService, which tries bindService up to
 * twice. Since rebindRequested is never set true here, onServiceConnected sets connected and
 * unbinds straight away. connected gates unbindPluginService, so a helper that never connected is
 * never unbound.
 */
package com.huawei.hiai.push.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * 用来建立和插件和HiAI_Engine的绑定关系
 *
 */
public class PluginServiceHelper {
    /**
     * Taken from AppContextHolder at construction; if it is null every bind and unbind attempt
     * returns early.
     */
    private Context context = null;

    private String packageName = null;

    private String serviceName = null;

    private boolean connected = false;

    private boolean rebindRequested = false;

    private ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    HiAILog.i("PluginServiceHelper", packageName + "-" + serviceName + " connect.");
                    // Set before unbinding, because unbindPluginService does nothing unless
                    // connected is true.
                    connected = true;
                    if (!rebindRequested) {
                        unbindPluginService();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    HiAILog.i("PluginServiceHelper", packageName + "-" + serviceName + " disconnect.");
                    connected = false;
                }
            };

    public PluginServiceHelper(String packageName, String serviceName) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        context = AppContextHolder.getAppContext();
    }

    /**
     * 通过Intent数据结构来构造与插件的桥梁，从而实现消息的传递
     *
     * @param intent intent参数
     * @return 绑定插件的状态。true表示绑定成功，false表示绑定失败。
     */
    private boolean bindPluginService(Intent intent) {
        HiAILog.i("PluginServiceHelper", "bindPluginService() begin.");
        if (context == null) {
            HiAILog.i("PluginServiceHelper", "context is null, bind Service fail");
            return false;
        }
        if (intent == null) {
            HiAILog.i("PluginServiceHelper", "startRebindTimer() intent is null");
            return false;
        }
        // An explicit component sends the bind to exactly this package and service class.
        intent.setComponent(new ComponentName(packageName, serviceName));
        boolean isBindSuccess = false;
        boolean isBindSuccess2 = false;
        // At most two attempts: if the first bindService returns false the thread sleeps 10000 ms
        // and tries again. A second false result sleeps another 10000 ms before giving up, so a
        // failing call blocks about 20 seconds.
        for (int count = 0; count < 2; count++) {
            try {
                // BIND_AUTO_CREATE starts the service if it is not already running; a false result
                // means the system could not bind to it.
                isBindSuccess2 = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                HiAILog.i(
                        "PluginServiceHelper",
                        "bind " + packageName + "-" + serviceName + " isBindSuccess=" + isBindSuccess2);
                if (isBindSuccess2) {
                    isBindSuccess = isBindSuccess2;
                    break;
                } else {
                    Thread.sleep(10000);
                }
            } catch (InterruptedException e) {
                HiAILog.e("PluginServiceHelper", "bindPluginService() bindService InterruptedException:" + e.getMessage());
            } catch (SecurityException e) {
                HiAILog.e("PluginServiceHelper", "bindPluginService() bindService SecurityException:" + e.getMessage());
            }
        }
        return isBindSuccess;
    }

    /**
     * 绑定插件管理的插件服务
     */
    public boolean bind(Intent intent) {
        rebindRequested = false;
        return bindPluginService(intent);
    }

    /**
     * 解绑插件Service
     */
    public void unbindPluginService() {
        if (context == null) {
            HiAILog.i("PluginServiceHelper", "context is null, unbind Service fail");
            return;
        }
        // Only a connection that reported onServiceConnected is unbound; the catch covers
        // unbindService's IllegalArgumentException for an unregistered connection.
        if (connected) {
            try {
                context.unbindService(serviceConnection);
                HiAILog.e("PluginServiceHelper", "unbind " + packageName + "-" + serviceName + " success!");
            } catch (IllegalArgumentException e) {
                HiAILog.e("PluginServiceHelper", "unbindService SecurityException:" + e.getMessage());
            }
        }
    }
}
