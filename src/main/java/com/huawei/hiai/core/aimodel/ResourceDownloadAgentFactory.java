/*
 * Lazily creates one ResourceDownloadAgent and caches it in a static map under a fixed key. Later
 * calls return the cached agent wrapped in an Optional; creating and storing it happen under a
 * class-wide lock.
 */
package com.huawei.hiai.core.aimodel;

import com.huawei.hiai.engine.plugin.download.ResourceDownloadAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 来源端资源下载单例工厂类
 */
public class  ResourceDownloadAgentFactory {
    private static final String TAG = "ResourceDownloadAgentFactory";
    private static final String CACHE_AGENT_OVERSEA = "cacheAgentOversea";
    private static final Object AGENT_LOCK = new Object();
    private static Map<String, IResourceAgent> sAgents = new HashMap<>(10);

    private ResourceDownloadAgentFactory() {
    }


    /**
     * get agent from map
     *
     * @return Agent
     */
    public static Optional<IResourceAgent> getClientAgent() {
        // The map is read before the lock is taken. When the agent is already cached, the lock
        // only guards the early return.
        IResourceAgent agent = sAgents.get(CACHE_AGENT_OVERSEA);
        synchronized (AGENT_LOCK) {
            if (agent != null) {
                return Optional.of(agent);
            }
            // Created only when the lookup found nothing, then stored so later calls reuse it.
            agent = new ResourceDownloadAgent();
            sAgents.put(CACHE_AGENT_OVERSEA, agent);
        }
        return Optional.of(agent);
    }

}
