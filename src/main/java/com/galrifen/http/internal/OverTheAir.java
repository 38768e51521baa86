/*
 * One-method interface, so any page can be told to reload without knowing its type.
 */
package com.galrifen.http.internal;

/**
 * A page that loads its content from the router; its fragment calls getConfiguration to reload it.
 */
public interface OverTheAir {
    void getConfiguration();
}
