package com.zalvevio.protein.structure.editors;

/**
 * Thrown by ColorResolver for a node that has no colour of its own kind (the molecule).
 */
public class InvalidNodeException extends Exception {
    private static final long serialVersionUID = 1L;
}
