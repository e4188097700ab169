/*
 * One no-result method; IOTools.dispose calls it, logging anything thrown.
 */
package com.elrorio.util;

public interface Disposable {
    void dispose();
}
