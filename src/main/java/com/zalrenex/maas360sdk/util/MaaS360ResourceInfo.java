package com.zalrenex.maas360sdk.util;

/**
 * Describes a resource for which MaaS360SDK.generateKeyForResource hands out the resource
 * encryption key. The key does not depend on the resource yet, so it carries nothing.
 */
public class MaaS360ResourceInfo {
}
