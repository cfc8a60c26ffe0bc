/*
 * Starts the app once under Robolectric with native graphics, draws the window's decor view into a
 * bitmap and saves it as PNG. The document store stub reads the firestore.root property on every
 * file access, so pointing it at a temporary folder before LaunchSupport.start() keeps documents
 * written during the run out of the working directory.
 */
package com.myApp.mazala.quarterlyLesson;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (mvn test -Dtest=StartApp): starts the app at LauncherActivity, lets the splash
 * pass and writes a picture of the screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * JUnit deletes this folder after the test, so no documents carry over to the next run.
     */
    @Rule
    public TemporaryFolder firestoreFolder = new TemporaryFolder();

    @Test
    public void start() throws IOException {
        System.setProperty("firestore.root", firestoreFolder.getRoot().getAbsolutePath());
        LauncherActivity activity = LaunchSupport.start();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Resolved against the working directory so the printed path is complete.
        File png = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is at " + png);
        LaunchSupport.destroyAll();
    }
}
