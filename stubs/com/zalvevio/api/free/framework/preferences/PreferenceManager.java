package com.zalvevio.api.free.framework.preferences;

/**
 * Stand-in for the host's preferences: the host hands it to its tools; this one holds no
 * settings.
 */
public class PreferenceManager
{
}
