package com.gardarel.celltracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the real CellTracker under Robolectric, its host here: grants the permissions it asks for
 * as a user would, lets it run for a few seconds, then prints its 13 lines, its menu and the files
 * it wrote. Run with: mvn -q test-compile exec:java
 */
public class Start extends ActivityTestBase {

    public static void main(String[] args) {
        // Set before runClasses so Robolectric reads it when it loads the Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start();
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
        }
        for (int number = 1; number <= 13; number++) {
            System.out.println("line " + number + ": " + line(number));
        }
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        StringBuilder titles = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            titles.append(' ').append(menu.getItem(i).getTitle()).append(menu.getItem(i).isChecked() ? "[x]" : "");
        }
        System.out.println(titles);
        // The files are listed only after destroy(), so the sizes reflect what the activity wrote
        // by shutdown.
        controller.pause().stop().destroy();
        try (Stream<java.nio.file.Path> files = Files.walk(new File(CellTracker.appDirPath).toPath())) {
            files.filter(Files::isRegularFile).forEach(path -> System.out.println("file: " + path + " (" + path.toFile().length() + " bytes)"));
        }
    }
}
