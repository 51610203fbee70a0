package com.pelrerix.aps;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
  public final static Integer HTTP_PORT = Integer.valueOf("4488");
  public final static String mainActivity = "com.pelrerix.aps.AgentPreSaleActivity";
  public final static String configurationClass = "com.pelrerix.vu.ResadaConfiguration";
  public final static String SITE_URL = "https://shop-site.example";
  public final static String REST_URL = "http://app-host.example:8080";
  public final static String HTTP_URL = "app-host.example";
  public final static String dbfilename = "res_pda.udb";
  public final static String dbsyncversion = "res_pda";
  public final static String INET_IP = "203.0.113.10";
  public final static String STORE_DAYS = "21";
  public final static String PORT = "2440";
  public final static Integer indexCount = Integer.valueOf("4");
  public final static Integer tableCount = Integer.valueOf("16");
  public final static String icon = "@drawable/logo";
  public final static String createIndex = "createindex_";
  public final static String createTable = "createtable_";
  public final static String createPublication = "createpublication";
  public final static String acraUrl = "http://203.0.113.20:5984/acra-reports/_design/acra-storage/_update/report";
  public final static String BUILD_TYPE = "debug";
  public final static String APPLICATION_ID = "com.pelrerix.aps";
  public final static String FLAVOR = "product";
  public final static int VERSION_CODE = 10235;
  public final static String VERSION_NAME = "1.02.35";
}
