package com.renvozo.vchatbeauty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in its host (README): Robolectric creates the Application and launches the launcher
 * activity, or the activity named by -Dactivity=..., optionally clicks the views named by -Dclick=id1,id2,
 * then prints the visible views (id, class, text) and writes target/start-[Activity].png.
 * Not part of the test run (surefire excludes it); run it with -Dtest=StartApp.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /** Starts the stand-in servers (stubs/) before Robolectric creates the Application, which reads their settings. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws Exception {
            super(testClass);
            if (System.getProperty("account.api.host") == null) {
                System.setProperty("account.api.host", com.renvozo.standin.AccountStandInServer.start(0).baseUrl());
            }
            if (System.getProperty("stub.server") == null) {
                System.setProperty("stub.server", com.renvozo.standin.MiscStandInServer.start(0).baseUrl());
            }
            if (System.getProperty("mtsub.server.url") == null) {
                com.renvozo.standin.subscription.SubscriptionServer.start();
            }
            System.out.println("Stand-in servers: account " + System.getProperty("account.api.host") + ", analytics/gid/A-B/upload "
                    + System.getProperty("stub.server") + ", subscription " + System.getProperty("mtsub.server.url"));
        }
    }

    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // the app's log
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The device's media store, which Robolectric lacks (the album reads it).
        Robolectric.setupContentProvider(com.renvozo.standin.MediaStoreStandInProvider.class,
                com.renvozo.standin.MediaStoreStandInProvider.AUTHORITY);
        System.out.println("Application: " + app.getClass().getName());
        // The user allows each permission the app asks for (Robolectric shows no permission dialog).
        shadowOf((android.app.Application) app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            name = info.activityInfo.name;
        }
        intent = new Intent().setClassName(app, name);
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) intent.putExtra("init_url", url); // the web page's url (WebViewActivity)
        Activity activity = launch(intent);
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) continue;
            View v = activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
            System.out.println("click " + id + ": " + (v != null && v.performClick()));
            settle();
            // A click that opens another screen of the app goes on there, as a user's would.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) activity = launch(next);
        }
        Class<? extends Activity> cls = activity.getClass();
        name = cls.getName();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Visible views of " + name + ":");
        print(decor, 0);
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("Activity: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Gives the work a click started on background threads 2 s to finish and post back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }
}
