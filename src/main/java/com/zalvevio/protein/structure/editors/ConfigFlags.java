package com.zalvevio.protein.structure.editors;

/**
 * Switches read by the editors. Nothing sets them: they stay false.
 */
public class ConfigFlags {
    public static boolean active;
}
