/*
 * Adds no members; it is AppComponent under a second interface name.
 */
package com.valvozo.android;

public interface ScopedAppComponent extends AppComponent {}
