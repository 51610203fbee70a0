/*
 * Lazily created shared instance that holds a map from a String key to a list of ItapObservable
 * subscribers.
 */
package com.pelrerix.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItapObserver {
    private static ItapObserver instance = null;
    final Map<String, List<ItapObservable>> eventMap= new HashMap<String, List<ItapObservable>>();

    private ItapObserver() { }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static ItapObserver getInstance(){
        if(instance == null) {
            instance = new ItapObserver();
        }
        return instance;
    }

    public void addSubscraber(ItapObservable subscraber){

    }
}
