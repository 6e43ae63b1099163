package com.selrorex.model.config.injection.action;

/**
 * The settings of one injection action; ConfigRepository picks the class by "type".
 */
public interface ActionData {
}
