/*
 * Subscriber contract for ItapObserver, with a single genId callback.
 */
package com.pelrerix.util;

public interface ItapObservable {
    public void genId();
}
