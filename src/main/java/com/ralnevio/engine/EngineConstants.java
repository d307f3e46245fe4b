/*
 * Shared names: the config preferences file with its load-interval and module-enabled keys, and
 * the broadcast actions for the service being stopped, controlled and restarted.
 */
package com.ralnevio.engine;

public class EngineConstants
{
	public static final String CONFIG_SECTION = "config";
	public static final String KEY_LOAD_INTERVAL = "load_interval";
	public static final String KEY_MODULE_ENABLED = "module_enabled";
	public static final String ACTION_SERVICE_STOPPED = "com.ralnevio.SERVICE_STOPPED";
	public static final String ACTION_SERVICE_CONTROL = "com.ralnevio.SERVICE_CONTROL";
	public static final String ACTION_SERVICE_RESTARTED = "com.ralnevio.SERVICE_RESTARTED";
}
