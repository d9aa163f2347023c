/*
 * Two zones, ALPHA and REAL; ErrorReporter sends the zone's name as text.
 */
package com.cynovio.android;

/**
 * The service zone a client talks to.
 */
public enum ServiceZone {
    ALPHA,
    REAL
}
