/*
 * Contract with one query, isReady, which returns a boolean readiness flag.
 */
package com.CyleRia.SaberRubai;

public interface Readiness {

    public abstract boolean isReady();
}
