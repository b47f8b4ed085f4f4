/*
 * Declares the load and destroy pair for an ad object.
 */
package com.galvotor;

public interface Pkx {
    void load();
    void destroy();
}
