/*
 * Empty abstract base type that ServerMessage extends.
 */
package com.huawei.hiai.core.cloud.message;

public abstract class BaseMessage {
}
