package com.pelrerix.dbmg.asa;

import com.google.gson.Gson;

/**
 * A database request that arrives as JSON in a DBSQL broadcast.
 */
public class DataBaseParam {

    public static DataBaseParam fromJson(String json) {
        return new Gson().fromJson(json, DataBaseParam.class);
    }
}
