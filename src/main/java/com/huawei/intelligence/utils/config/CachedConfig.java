package com.huawei.intelligence.utils.config;

import com.huawei.intelligence.component.AbstractPassiveLoadComponent;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

/**
 * The base realization of configuration objects
 */
public class CachedConfig extends AbstractPassiveLoadComponent implements IntelligenceConfig {

    /**
     * Each char maps to one byte here. Chars above 0xFF become '?'.
     */
    private static final String SINGLE_BYTE_ENCODING = "ISO-8859-1";
    private static final String UTF_8 = "UTF-8";
    private static final String DEFAULT_DELIMITER = ",";

    /**
     * Configuration Loader
     */
    public static final String CONFIG_LOADER = "configLoader";

    /**
     * Global configuration objects
     */
    private static Map<String, String> globalConfigs = new ConcurrentHashMap<>();

    /**
     * Local configuration of the object
     */
    private static Map<String, Map<String, String>> localConfigs = new ConcurrentHashMap<>();

    /**
     * Cache objects after the parsing value
     */
    private static Map<String, CachedValue<?>> cachesOfParsedValue = new ConcurrentHashMap<>();

    /**
     * Returns the live map, not a copy.
     */
    public static Map<String, CachedValue<?>> getCachesOfParsedValue() {
        return cachesOfParsedValue;
    }

    private String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected Object keyOfLoader() {
        return CONFIG_LOADER;
    }

    public static Map<String, String> getGlobalConfigs() {
        return globalConfigs;
    }

    /**
     * Verifies that the entry is empty
     *
     * @param item
     * @return
     */
    private boolean isNull(Item item) {
        // An item missing its space or its name counts as absent: reads return null and writes are
        // dropped.
        if (item == null || item.getSpace() == null || item.getName() == null) {
            return true;
        }

        return false;
    }

    /**
     * Get the value of the configuration entry saved in a boolean
     *
     * @param item
     * @return
     */
    @Override
    public boolean booleanOf(Item item) {
        // parseBoolean never throws, so any value other than "true" in any case gives false.
        String result = valueOf(item);

        if (result == null) {
            throw new NumberFormatException("item value is null");
        }

        return Boolean.parseBoolean(result);
    }

    /**
     * Returns the value of the configuration entry as an int.
     *
     * @param item
     * @return
     */
    @Override
    public int intOf(Item item) throws NumberFormatException {
        String result = valueOf(item);

        if (result == null) {
            // A missing value raises the same exception as an unparsable one, so intOf(item,
            // default) handles both with one catch.
            throw new NumberFormatException();
        }

        return Integer.parseInt(result);
    }

    /**
     * Get the value of the configuration entry as long
     *
     * @param item
     * @return
     */
    @Override
    public long longOf(Item item) throws NumberFormatException {
        String result = valueOf(item);

        if (result == null) {
            throw new NumberFormatException("item value is null");
        }

        return Long.parseLong(result);
    }

    /**
     * Gets the value of the configuration entry parsed by the parser
     *
     * @param item
     * @param valueParser
     * @return
     */
    @Override
    public <T> T parsedValueOf(Item item, @NonNull ValueParser<T> valueParser) {
        if (isNull(item)) {
            return null;
        }
        //The configuration has been cached
        CachedValue<T> cachedValue = (CachedValue<T>) cachesOfParsedValue.get(new CachedKey(item).key);

        if (cachedValue != null) {
            // Null results are cached too and come back from here without parsing again.
            return cachedValue.value;
        }

        //Parse the value and store it
        T result = valueParser.parse(valueOf(item));
        cachesOfParsedValue.put(new CachedKey(item).key, new CachedValue<>(result));

        return result;
    }

    /**
     * Sets the global configuration item value
     *
     * @param key
     * @param value
     */
    protected void setGlobalValue(String key, String value) {
        // The global space is the empty string, so the cache key becomes "@" + key.
        setValue(Item.globalOf(key), value);
    }

    /**
     * Sets the configuration items for the spatial name
     *
     * @param item
     * @param value
     */
    protected void setLocalValue(Item item, String value) {
        setValue(item, value);
    }

    /**
     * Gets a configuration entry list of type String
     *
     * @param item
     * @return
     */
    @Override
    public Set<String> setOf(Item item) {
        return parsedValueOf(item, new DefaultSetValueParser());
    }

    /**
     * The default value of the resolution ，中使用format{@link #DEFAULT_DELIMITER}
     * Configure the multivalue
     */
    public static class DefaultSetValueParser implements ValueParser<Set<String>> {
        /**
         * Anaylsis of config item value
         *
         * @param value
         * @return
         */
        @Override
        public Set<String> parse(String value) {
            if (!StringUtils.isEmpty(value)) {
                //Gets an array of configuration items
                String temp = new String(value.getBytes(Charset.forName(SINGLE_BYTE_ENCODING)), Charset.forName(UTF_8));
                // Values are not trimmed, and split drops trailing empties: "a, b,a," gives {"a",
                // " b"}.
                String[] values = temp.split(DEFAULT_DELIMITER);

                return new HashSet<>(Arrays.asList(values));

            } else {
                // Null or empty input gives an empty, mutable set.
                return new HashSet<>(Collections.emptyList());
            }

        }
    }

    /**
     * Set the value of the configuration item
     *
     * @param item
     * @param value
     */
    public void setValue(Item item, String value) {
        if (isNull(item)) {
            Logger.warn(getClassName(), "Item has not saved.");

            return;
        }
        if (NAMESPACE_GLOBAL.equals(item.getSpace())) {
            if (globalConfigs.put(item.getName(), value) != null) {
                Logger.warn(getClassName(), "Replacing global key %s.", item.getName());
            }
        } else {
            // putIfAbsent followed by get makes concurrent writers to a new space share one map.
            localConfigs.putIfAbsent(item.getSpace(), new ConcurrentHashMap<>(1));

            Map<String, String> localValues = localConfigs.get(item.getSpace());

            if (localValues.put(item.getName(), value) != null) {
                Logger.warn(getClassName(), "Replacing local key %s.", item.getName());
            }
        }

        //Remove the parsed cache based on the key
        cachesOfParsedValue.remove(new CachedKey(item).key);
        if (NAMESPACE_GLOBAL.equals(item.getSpace())) {
            // Local items with the same name may fall back to the global value
            cachesOfParsedValue.keySet().removeIf(key -> key.endsWith("@" + item.getName()));
        }
    }

    /**
     * Returns the value of the configuration entry as a string.
     *
     * @param item
     * @return
     */
    @Override
    public String valueOf(Item item) {
        if (isNull(item)) {
            return null;
        }
        String result = null;

        // A value in the item's own space wins. Otherwise the global value with the same name is
        // used.
        if (localConfigs.containsKey(item.getSpace())) {
            result = localConfigs.get(item.getSpace()).get(item.getName());
        }

        return result == null ? globalConfigs.get(item.getName()) : result;
    }

    /*
     * The default values
     */

    /**
     * {@inheritDoc}
     *
     * @param defaultValues
     * @return
     */
    @Override
    public Set<String> setOf(Item item, Set<String> defaultValues) {
        Set<String> values = setOf(item);

        // An empty set falls back to the defaults. A null result fails this assertion.
        Assert.notNull(values, "result is not null.");

        return !values.isEmpty() ? values : defaultValues;
    }

    /**
     * {@inheritDoc}
     *
     * @param defaultValue
     * @return
     */
    @Override
    public boolean booleanOf(Item item, boolean defaultValue) {
        // The default applies only when no value exists. A present value that is not "true" still
        // gives false.
        return valueOf(item) != null ? booleanOf(item) : defaultValue;
    }

    /**
     * {@inheritDoc}
     *
     * @param defaultValue
     * @return
     */
    @Override
    public int intOf(Item item, int defaultValue) {
        try {
            return intOf(item);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param defaultValue
     * @return
     */
    @Override
    public long longOf(Item item, long defaultValue) {
        try {
            return longOf(item);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param defaultValue
     * @return
     */
    @Override
    public String valueOf(Item item, String defaultValue) {
        String result = valueOf(item);

        // A blank default is turned into null, so callers cannot get "" or "  " back from this
        // method.
        return result != null ? result : StringUtils.isBlank(defaultValue) ? null : defaultValue;
    }

    /**
     * {@inheritDoc}
     *
     * @param valueParser
     * @param defaultValue
     * @param <T>
     * @return
     */
    @Override
    public <T> T parsedValueOf(Item item, ValueParser<T> valueParser, T defaultValue) {
        T result = parsedValueOf(item, valueParser);

        return result != null ? result : defaultValue;
    }

    /**
     * Cached raw value
     *
     * @param <T>
     */
    protected static class CachedValue<T> {
        private T value;

        private CachedValue(T value) {
            this.value = value;
        }
    }

    /**
     * Cache key
     */
    private static class CachedKey {
        private String key;

        private CachedKey(Item item) {
            // Example: space "net", name "port" gives "net@port".
            this.key = item.getSpace() + "@" + item.getName();
        }
    }

    /**
     * The default value of the resolution ，中使用format{{@link #DEFAULT_KEY_VALUE_SEPARATOR}
     * Configure the multivalue
     */
    public static class DefaultMapValueParser implements ValueParser<Map<String, String>> {
        private static final String DEFAULT_KEY_VALUE_SEPARATOR = ":";

        /**
         * Anaylsis of config item value
         *
         * @param value
         * @return
         */
        @Override
        public Map<String, String> parse(String value) {
            Map<String, String> result = new HashMap<>();

            //默认值
            if (StringUtils.isEmpty(value)) {
                return result;
            }

            String temp = new String(value.getBytes(Charset.forName(SINGLE_BYTE_ENCODING)), Charset.forName(UTF_8));
            //Separator
            String[] values = temp.split(DEFAULT_DELIMITER);

            // Key-value
            for (String keyValue : values) {
                // "a:1,b:2" gives {a=1, b=2}. "a:1:x" keeps only "1", and a later duplicate key
                // overwrites an earlier one.
                String[] pairs = keyValue.split(DEFAULT_KEY_VALUE_SEPARATOR);

                // An entry without ":", or with nothing after it such as "a:", fails here.
                Assert.isTrue(pairs.length > 1, "Configuration must contain key and value.");

                result.put(pairs[0], pairs[1]);
            }

            return result;
        }
    }

    /**
     * The default value of the resolution ，中使用format{@link #DEFAULT_DELIMITER}
     * Configure the multivalue
     */
    public static class DefaultListValueParser implements ValueParser<List<String>> {

        /**
         * Anaylsis of config item value
         *
         * @param value
         * @return
         */
        @Override
        public List<String> parse(String value) {
            if (!StringUtils.isEmpty(value)) {
                //Gets an array of configuration items
                String temp = new String(value.getBytes(Charset.forName(SINGLE_BYTE_ENCODING)), Charset.forName(UTF_8));
                String[] values = temp.split(DEFAULT_DELIMITER);

                // Keeps order and duplicates, unlike the set parser. Empty input gives an empty
                // list.
                return new ArrayList<>(Arrays.asList(values));

            } else {
                return new ArrayList<>(Collections.emptyList());
            }

        }
    }
}
