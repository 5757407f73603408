package com.huawei.intelligence.utils.config;

import java.util.Set;

/**
 * Access to configuration values by item
 */
public interface IntelligenceConfig {

    /**
     * Global namespace ID
     */
    String NAMESPACE_GLOBAL = "";

    /**
     * Gets the Boolean value saved by the configuration entry
     *
     * @param item config item
     * @return Boolean
     */
    boolean booleanOf(Item item);

    /**
     * @param item         config item
     * @param defaultValue default value
     * @return {@link #booleanOf(Item)}
     */
    boolean booleanOf(Item item, boolean defaultValue);

    /**
     * Returns the value of the configuration entry as an int.
     *
     * @param item config item
     * @return int
     */
    int intOf(Item item);

    /**
     * @param item         config item
     * @param defaultValue default value
     * @return {@link #intOf(Item)}
     */
    int intOf(Item item, int defaultValue);

    /**
     * Get the value of the configuration entry as long
     *
     * @param item config item
     * @return long
     */
    long longOf(Item item);

    /**
     * @param item         config item
     * @param defaultValue default value
     * @return {@link #longOf(Item)}
     */
    long longOf(Item item, long defaultValue);

    /**
     * Gets the value of the configuration entry parsed by the parser
     *
     * @param item      config item
     * @param generator value generator
     * @return
     */
    <T> T parsedValueOf(Item item, ValueParser<T> generator);

    /**
     * @param item         config item
     * @param generator     value generator
     * @param defaultValue default value
     * @return {@link #parsedValueOf(Item, ValueParser)}
     */
    <T> T parsedValueOf(Item item, ValueParser<T> generator, T defaultValue);

    /**
     * Gets a configuration entry list of type String
     *
     * @param item config item
     * @return Set
     */
    Set<String> setOf(Item item);

    /**
     * @param item          config item
     * @param defaultValues default value
     * @return {@link #setOf(Item)}
     */
    Set<String> setOf(Item item, Set<String> defaultValues);

    /**
     * Returns the value of the configuration entry as a string.
     *
     * @param item config item
     * @return String
     */
    String valueOf(Item item);

    /**
     * @param item         config item
     * @param defaultValue default value
     * @return {@link #valueOf(Item)}
     */
    String valueOf(Item item, String defaultValue);

    /**
     * Converts a raw configuration value into a typed one
     *
     * @param <T> Value type
     */
    interface ValueParser<T> {
        /**
         * The input may be null when the item has no value, and the parsers here return empty
         * results for it.
         */
        T parse(String value);
    }

    /**
     * Configuration Item
     */
    class Item {
        /**
         * Space and name together identify an item. A null in either makes CachedConfig treat the
         * item as absent.
         */
        private String space;

        private String name;

        public Item(String space, String name) {
            this.space = space;
            this.name = name;
        }

        public static Item globalOf(String name) {
            return new Item(NAMESPACE_GLOBAL, name);
        }

        public static Item localOf(String space, String name) {
            return new Item(space, name);
        }

        /**
         * Lets a subclass refuse equality with plain Items while keeping equals symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof Item;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof Item)) {
                return false;
            } else {
                Item other = (Item) o;

                // Both sides must accept each other, so a subclass that overrides canEqual never
                // equals a base Item.
                if (!other.canEqual(this)) {
                    return false;
                } else {
                    // The labelled block breaks out only when the spaces match, including both
                    // being null. Otherwise the return below runs.
                    spaceCheck:
                    {
                        String thisSpace = this.getSpace();
                        String otherSpace = other.getSpace();
                        if (thisSpace == null) {
                            if (otherSpace == null) {
                                break spaceCheck;
                            }
                        } else if (thisSpace.equals(otherSpace)) {
                            break spaceCheck;
                        }

                        return false;
                    }

                    String thisName = this.getName();
                    String otherName = other.getName();
                    if (thisName == null) {
                        if (otherName != null) {
                            return false;
                        }
                    } else if (!thisName.equals(otherName)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        public String getName() {
            return this.name;
        }

        public String getSpace() {
            return this.space;
        }

        @Override
        public int hashCode() {
            int result = 1;

            String $space = this.getSpace();
            // Null fields hash as 43. Space and name both null give (1*59+43)*59+43 = 6061.
            result = result * 59 + ($space == null ? 43 : $space.hashCode());

            String $name = this.getName();
            result = result * 59 + ($name == null ? 43 : $name.hashCode());
            return result;
        }
    }
}
