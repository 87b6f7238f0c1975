package com.zalvevio.api.base.persistence;

/**
 * Stand-in for the host's persistence API: the failure to read stored data.
 */
public class PersistenceException extends Exception
{
}
