/*
 * Application subclass that, when created, builds the configuration object by reflection from a
 * class name, then publishes itself as a static singleton, then starts the database service if the
 * database file already exists on external storage. It also keeps a pool that lets components hand
 * DbObject instances to each other through a random UUID key: pushDbObject stores an object and
 * returns its key, and poolDbObject takes it out once. getInstance returns null until onCreate has
 * run.
 */
package com.pelrerix.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.pelrerix.common.ConfigurationInfo;
import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.dbmg.asa.DbObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class App extends Application {

    /**
     * Assigned in onCreate after the configuration step, so it stays null until the application
     * has been created.
     */
    private static App singleton;
    private SyncParam sp = null;
    private Activity currentActivity;

    /**
     * A ConcurrentHashMap, so push and pool can run on different threads without outside locking.
     * An entry stays here until poolDbObject takes it.
     */
    final Map<String, DbObject> dbObjectPool = new ConcurrentHashMap<String, DbObject>();

    /**
     * Stays null if any reflective step below fails, because each caught exception is only
     * printed.
     */
    public static ConfigurationInfo configuration;

    public static App getInstance() {
        return singleton;
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cName, IBinder binder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName cName) {

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // The class is loaded by name and built with its public no-argument constructor. It must
        // implement ConfigurationInfo, or the cast throws a ClassCastException, which none of
        // these catch blocks handle.
        try {
            Class<?> c = Class.forName("com.pelrerix.vu.ResadaConfiguration");
            Constructor<?> cons = c.getConstructor();
            configuration = (ConfigurationInfo) cons.newInstance();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        singleton = this;
        Log.d("ITAPSERVICE", "App  onCreate" );
        initDb();
    }

    @Override
    public void onTerminate() {
        Log.d("ITAPSERVICE", "App  onTerminate" );
        super.onTerminate();
    }

    private SyncParam getSp() {
        return sp;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Avoids repeating the maker's name: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
     * and model "X1" gives "Acme X1" too.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
    public String getHardwareId(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void loadDbConstant(){

     }

    private void initDb(){
        // Same folder and file name that LoginActivity checks. If the file is missing, nothing
        // starts here, and LoginActivity later starts the service with "DBCREATE".
        String fileName = Environment.getExternalStorageDirectory().getPath() + "/db/";
        File file = new File(fileName, "res_pda.udb");
        if (file.exists() ) {
            Log.d("ITAPSERVICE", "App Start service normal " );
            startDbService("");
        }
    }

    /**
     * The action travels as the "action" extra: initDb passes "" and LoginActivity passes
     * "DBCREATE".
     */
    public void startDbService(String action){

        Log.w("ITAPSERVICE", "Untrade startDbService ");
        startService(new Intent(this, DbManagerService.class).putExtra("action",action));
    }


    public String pushDbObject(DbObject o){
        // Each call makes a fresh random key, so pushing the same object twice gives two separate
        // entries.
        String key = UUID.randomUUID().toString();
        dbObjectPool.put(key, o);
        return key;
    }

    /**
     * One-shot read: the entry is removed after it is read, so a second call with the same key, or
     * a call with an unknown key, returns null.
     */
    public DbObject poolDbObject(String key){
        DbObject o = dbObjectPool.get(key);
        dbObjectPool.remove(key);
        return o;
    }

}
