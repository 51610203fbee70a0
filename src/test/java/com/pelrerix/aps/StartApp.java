package com.pelrerix.aps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrerix.util.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as the phone: the manifest's launcher activity, the services the
 * app starts or binds, and what each screen shows, printed. With -Dagent=NUMBER it installs as
 * that agent and goes on to the main screen.
 */
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void run() {
            Phone phone = new Phone();
            Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
            print(screen);
            String agent = System.getProperty("agent");
            if (agent == null || agent.isEmpty()) return;
            ((EditText) screen.findViewById(R.id.login_number)).setText(agent);
            screen.findViewById(R.id.login_install).performClick();
            phone.startServices();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) print(phone.start(AgentPreSaleActivity.class, next));
        }

        static void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        }

        static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            if (view.getId() != View.NO_ID || !text.isEmpty()) {
                String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                        ? view.getResources().getResourceEntryName(view.getId()) : "";
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
