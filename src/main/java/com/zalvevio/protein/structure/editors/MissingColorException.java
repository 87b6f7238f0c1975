package com.zalvevio.protein.structure.editors;

/**
 * Thrown by ColorResolver when neither the colour mode nor an appearance gives a node a colour.
 */
public class MissingColorException extends Exception {
    private static final long serialVersionUID = 1L;
}
