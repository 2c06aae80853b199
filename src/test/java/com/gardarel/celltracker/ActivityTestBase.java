package com.gardarel.celltracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starts the real activity as a user would; each test begins with the class's first static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTestBase {
    private static Map<Field, Object> firstStatics;
    ActivityController<CellTracker> controller;
    CellTracker activity;

    @Before
    public void restoreStatics() throws Exception {
        if (firstStatics == null) {
            firstStatics = new HashMap<>();
            for (Field field : CellTracker.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    firstStatics.put(field, field.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> entry : firstStatics.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    @After
    public void finish() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Creates and resumes the activity and grants what it asks for, as the permission dialog would. */
    CellTracker start() {
        controller = Robolectric.buildActivity(CellTracker.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    String line(int number) {
        int id = activity.getResources().getIdentifier("txt_message_" + number, "id", activity.getPackageName());
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
