/*
 * Lazily created singleton for terminal identity and resource queries; each query returns an empty
 * result: an empty local id, an empty remote id list, and a new empty Bundle whatever list is
 * passed.
 */
package com.huawei.hiai.distributed.dispatch;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TerminalResourceManager {
    private TerminalResourceManager() {
    }

    public static TerminalResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getLocalTerminalId() {
        return "";
    }

    public List<String> getRemoteTerminalId() {
        return new ArrayList<>();
    }

    public Bundle getLocalTerminalResource(List<String> list) {
        return new Bundle();
    }

    /**
     * The JVM loads this holder only on the first getInstance call, and class initialisation
     * builds exactly one instance across threads without explicit locking.
     */
    private static final class InstanceHolder {
        private static final TerminalResourceManager INSTANCE = new TerminalResourceManager();

        private InstanceHolder() {
        }
    }
}
