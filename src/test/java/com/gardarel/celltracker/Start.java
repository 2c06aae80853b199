package com.gardarel.celltracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;
import com.example.myandroid.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the real CellTracker under Robolectric, its host here: grants the permissions it asks for
 * as a user would, lets it run for a few seconds, then prints its 13 lines, its menu and the files
 * it wrote. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<CellTracker> controller = Robolectric.buildActivity(CellTracker.class).setup();
        CellTracker activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            // The permission dialog pauses the activity, which gets the answer and resumes.
            controller.pause();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            controller.resume();
        }
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        int[] lines = {R.id.txt_message_1, R.id.txt_message_2, R.id.txt_message_3, R.id.txt_message_4,
                R.id.txt_message_5, R.id.txt_message_6, R.id.txt_message_7, R.id.txt_message_8, R.id.txt_message_9,
                R.id.txt_message_10, R.id.txt_message_11, R.id.txt_message_12, R.id.txt_message_13};
        for (int i = 0; i < lines.length; i++) {
            System.out.println("line " + (i + 1) + ": " + ((TextView) activity.findViewById(lines[i])).getText());
        }
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        StringBuilder titles = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            titles.append(' ').append(menu.getItem(i).getTitle()).append(menu.getItem(i).isChecked() ? "[x]" : "");
        }
        System.out.println(titles);
        controller.pause().stop().destroy();
        try (Stream<java.nio.file.Path> files = Files.walk(new File(CellTracker.appDirPath).toPath())) {
            files.filter(Files::isRegularFile).forEach(path -> System.out.println("file: " + path + " (" + path.toFile().length() + " bytes)"));
        }
    }
}
