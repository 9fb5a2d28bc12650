package com.renlavel.android.gms.common.api;

/**
 * An OAuth scope that a client may ask for.
 */
public final class Scope {
}
