/*
 * Runs the app's own service and activities under Robolectric without a device. install drives the
 * login screen, which asks to start DbManagerService; startServices turns those recorded start
 * requests into one real service instance and registers its binder, so later bindService calls
 * from activities receive it. The controller is kept in a field, so db() returns the same instance
 * for the rest of the test, and null before install. Activities are started with start, and idle
 * or waitFor run the main looper so that posted callbacks happen before the asserts.
 */
package com.pelrerix.aps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.pelrerix.dbmg.asa.DbManagerService;
import com.pelrerix.util.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/** Plays the phone for the tests and the launcher: storage, the started and bound services, the looper. */
public class Phone {
    /**
     * The Robolectric application that every activity and service started here is built on.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created on the first DbManagerService start request and reused for every later one.
     */
    ServiceController<DbManagerService> service;

    public Phone() {
        // Reports external storage as mounted to any code that checks its state before using
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the service starts the app asked for, and lets activities bind it. */
    public DbManagerService startServices() {
        Intent intent;
        // getNextStartedService removes each request as it is read, so the loop drains the queue;
        // requests for other services are skipped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!DbManagerService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) {
                service = Robolectric.buildService(DbManagerService.class, intent).create();
                // The binder is registered once, from the first intent; later starts, repeats
                // included, reach the same instance through startCommand.
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, DbManagerService.class), service.get().onBind(intent));
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
        return db();
    }

    public DbManagerService db() {
        return service == null ? null : service.get();
    }

    /** First start: the agent number typed on the login screen and install tapped. */
    public ActivityController<LoginActivity> install(String number) {
        // setup brings the login activity to the resumed state before the number is typed; the
        // install click queues the service start that startServices then handles.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.login_number)).setText(number);
        login.get().findViewById(R.id.login_install).performClick();
        startServices();
        return login;
    }

    /** Installs as agent 17, points the sync settings at this machine and synchronises. */
    public DbManagerService installAndSync() {
        install("17");
        db().executeSQL("update syncParam set ipinet = 'localhost', nPort = 2440");
        // Fails the test with the service's ErrMessage if synchronisation does not succeed, so
        // callers can rely on the downloaded data.
        assertTrue(db().ErrMessage, db().synchronize(null, "INET"));
        return db();
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the activity; idle then runs what it posted while
        // starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public void idle() {
        // Needed after clicks whose effects are posted to the main looper instead of running at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void waitFor(BooleanSupplier condition) {
        // Up to 400 rounds of idle, check and a 25 ms sleep, about ten seconds of sleeping; the
        // sleeps give background work time to post its result, and the condition is checked after
        // each idle.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }
}
