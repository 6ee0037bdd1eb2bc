package com.fenvezo.config.handler;

/**
 * Delegate that a host may install to supply feature configuration; FeatureConfig keeps one.
 */
public interface ConfigHandler {
}
