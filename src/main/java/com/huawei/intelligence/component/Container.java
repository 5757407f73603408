/*
 * Keeps a process-wide registry of components keyed by Class or String, each held directly or
 * built lazily by a supplier on first lookup. Lookups go through doGetComponent, which builds a
 * lazy entry, runs initIfRequired on initializable components, and casts to the caller's type.
 * initAsyn hands chosen or all keys to an executor, one task per key, and logs a single summary
 * when the last task finishes. Registering again under a key replaces the earlier holder.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class Container {

    private static final String TAG = "Container";

    /**
     * current container
     */
    private static Container current = new Container();

    /**
     * component holders
     */
    private Map<Object, Holder> componentHolders = new ConcurrentHashMap<>();

    protected static String getServiceInLog() {
        return Container.class.getSimpleName();
    }

    /**
     * register holder, replacing any existing one for the key
     *
     * @param key key
     * @param value value
     */
    private void doRegister(Object key, Holder value) {
        // The old holder is dropped even if its lazy component was never built, so its supplier
        // never runs.
        Holder old = componentHolders.put(key, value);
        if (old != null) {
            Logger.info(TAG, "Replacing component %s", key);
        }
    }

    /**
     * not lazy
     *
     * @param key key
     * @param component component
     */
    private void doRegisterComponent(Object key, Object component) {
        // A null direct component would look like an unbuilt lazy one to Holder, so it is refused
        // here.
        Assert.notNull(component, "Registering null component for %s", key);
        doRegister(key, Holder.asDirectOf(component));
    }

    /**
     * lazy
     *
     * @param key key
     * @param supplier component
     */
    private void doRegisterLazyComponent(Object key, Supplier<?> supplier) {
        Assert.notNull(supplier, "Registering null component for %s", key);
        doRegister(key, Holder.asLazyOf(supplier));
    }

    /**
     * get container
     *
     * @return container
     */
    public static Container getCurrent() {
        return current;
    }

    @SuppressWarnings("unchecked")
    public <T> T doGetComponent(Object key) {
        // Class keys and String keys are separate entries, so Foo.class and "Foo" do not find each
        // other.
        Holder holder = componentHolders.get(key);
        Assert.notNull(holder, "No such component : %s", key);
        Object component = holder.getComponent();

        // Runs on every lookup; for a component extending AbstractInitializableComponent it does
        // work only until the first doInit succeeds.
        if (component instanceof InitializableComponent) {
            ((InitializableComponent) component).initIfRequired();
        }

        if (component == null) {
            throw new IntelligenceRuntimeException("No such component : %s", key);
        }

        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the caller uses the result.
        return (T) component;
    }

    /**
     * get component
     *
     * @param key key
     * @param <T> component type
     * @return component
     */
    public <T> T getComponent(Class<T> key) {
        return doGetComponent(key);
    }

    /**
     * init component
     *
     * @param executor executor
     */
    public void initAsyn(Executor executor) {
        // Initialises a snapshot of all keys registered at this moment.
        createInitializer(executor).launch();
    }

    /**
     * not lazy load
     *
     * @param key key
     * @param component component
     * @param <T> component type
     */
    public <T> void registerComponent(Class<T> key, T component) {
        doRegisterComponent(key, component);
    }

    /**
     * lazy load
     *
     * @param key key
     * @param component component
     * @param <T> component type
     */
    public <T> void registerLazyComponent(Class<T> key, Supplier<T> component) {
        doRegisterLazyComponent(key, component);
    }

    /**
     * get component
     *
     * @param key key
     * @param <T> type
     * @return component
     */
    public <T> T getComponent(String key) {
        return doGetComponent(key);
    }


    /**
     * init component asyn
     *
     * @param executor executor
     * @param keys keys
     */
    public void initAsyn(Executor executor, Object...keys) {
        // Duplicate keys collapse, so initAsyn(ex, "a", "a", "b") starts two tasks and expects two
        // completions.
        createInitializer(executor).launch(keys);
    }

    /**
     * register component
     *
     * @param key key
     * @param component component
     */
    public void registerComponent(String key, Object component) {
        doRegisterComponent(key, component);
    }

    /**
     * register lazy component
     *
     * @param key key
     * @param component component
     * @param <T> component type
     */
    public <T> void registerLazyComponent(String key, Supplier<T> component) {
        doRegisterLazyComponent(key, component);
    }

    protected ParallelInitializer createInitializer(Executor executor) {
        return new ParallelInitializer(executor);
    }

    /**
     * Holds either a ready component or the supplier that builds it; getComponent returns a
     * non-null component or throws.
     */
    private static class Holder {
        private volatile Object component;
        private Supplier<?> supplier;

        public Holder(Object component, Supplier<?> supplier) {
            this.component = component;
            this.supplier = supplier;
        }

        public static Holder asDirectOf(Object component) {
            return new Holder(component, null);
        }

        public static Holder asLazyOf(Supplier<?> supplier) {
            return new Holder(null, supplier);
        }

        public Object getComponent() {
            // Double-checked locking on the volatile field calls the supplier once per holder. If
            // it returns null, the assertion throws while the supplier is still kept, so the next
            // lookup tries again.
            if (component == null) {
                synchronized (this) {
                    if (component == null) {
                        Assert.notNull(supplier, "No supplier for lazy component");
                        this.component = supplier.get();
                        Assert.notNull(this.component, "Component supplied should not be null");
                        // Drops the supplier once its result is stored, so the holder no longer
                        // references it.
                        this.supplier = null;
                    }
                }
            }

            return component;
        }
    }

    /**
     * Per-launch bookkeeping: how many tasks were started, how many finished, and which keys
     * failed.
     */
    private class ParallelInitializer {
        private Executor executor;
        private int total;
        private long startTimeInMillis;
        private AtomicInteger finishedCount = new AtomicInteger(0);
        private List<Object> failedKeys = new ArrayList<>();

        ParallelInitializer(Executor executor) {
            this.executor = executor;
        }

        private void initComponent(Object key) {
            try {
                // The lookup both builds a lazy entry and runs initIfRequired, so one call does
                // the whole initialisation.
                doGetComponent(key);
                onFinish(key);
            } catch (RuntimeException e) {
                onFailure(key);
                // A failure is counted before the exception goes back to the executor, so the
                // summary is still logged.
                throw e;
            }
        }

        private String desOfFailedKeys() {
            StringJoiner sj = new StringJoiner(", ", "[", "]");
            for (Object key : failedKeys) {
                // Class keys show as simple names, for example "[Foo, bar]".
                sj.add(key instanceof Class ? ((Class<?>) key).getSimpleName() : key.toString());
            }
            return sj.toString();
        }

        private void onFailure(Object key) {
            // failedKeys is a plain ArrayList written from worker threads, so every access locks
            // on it.
            synchronized (failedKeys) {
                failedKeys.add(key);
            }

            onFinish(key);
        }

        private void onFinish(Object key) {
            // total is set before any task is submitted, so a finish beyond that count means the
            // bookkeeping has broken.
            Assert.isTrue(finishedCount.get() < total,
                    "Finished component count is larger than total when component finished initialization : %s", key);

            // The task that brings the count to total logs the summary; with 3 keys and one
            // failure, the third task to finish lists the failed key.
            if (finishedCount.incrementAndGet() == total) {
                synchronized (failedKeys) {
                    if (failedKeys.isEmpty()) {
                        Logger.info(TAG, "Succeed to initialize all %d components in %d ms !!!", total,
                                System.currentTimeMillis() - startTimeInMillis);
                    } else {
                        Logger.info(TAG, "Fail to initialize components : %s", desOfFailedKeys());
                    }
                }
            }
        }

        public void launch() {
            // Copies the key set, so components registered during the launch are not counted.
            launch(new HashSet<>(componentHolders.keySet()));
        }

        public void launch(Set<Object> keys) {
            // The start time and total are set before any task is submitted.
            startTimeInMillis = System.currentTimeMillis();
            total = keys.size();
            for (Object key : keys) {
                executor.execute(() -> initComponent(key));
            }
        }

        public void launch(Object...keys) {
            launch(new HashSet<>(Arrays.asList(keys)));
        }
    }
}
