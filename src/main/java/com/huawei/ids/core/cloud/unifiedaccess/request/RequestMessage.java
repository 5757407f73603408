/*
 * Holds the fields of one request; Lombok generates the getters, setters, builder and both
 * constructors. Unset fields stay null, and RequestManager then uses the default sender and the
 * master key.
 */
package com.huawei.ids.core.cloud.unifiedaccess.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a business request to the unified access server is: the url suffix, who sends it, the
 * message name, the receiving server and the environment ("master", "dev" or "INITIATIVE_SET").
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestMessage {
    private String asUrl;

    private String sender;

    private String messageName;

    private String serverName;

    private String environment;
}
