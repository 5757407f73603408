/*
 * Base of XML-filled objects; XmlParser rejects any whose isValid returns false.
 */
package com.huawei.ids.core.base.parser;

public abstract class Parsable {
    boolean isValid() {
        return true;
    }
}
