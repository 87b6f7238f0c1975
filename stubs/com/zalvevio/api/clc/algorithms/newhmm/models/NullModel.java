package com.zalvevio.api.clc.algorithms.newhmm.models;

/**
 * Stand-in for the host's HMM library: the model of a silent state, which emits nothing.
 */
public class NullModel implements ModelDescription
{
}
