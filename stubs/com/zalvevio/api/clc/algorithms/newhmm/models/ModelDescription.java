package com.zalvevio.api.clc.algorithms.newhmm.models;

/**
 * Stand-in for the host's HMM library: the emission model of an HMM state.
 */
public interface ModelDescription
{
}
