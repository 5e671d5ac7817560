/*
 * Renders MainActivity, after its lifecycle setup, into a bitmap the size of its decor view and
 * writes that bitmap as a PNG file.
 */
package com.priravex.horariodeclases;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=AppLauncher): Robolectric, the app's host, builds
 * MainActivity through its lifecycle and saves its window to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the controller once the file is written.
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            View root = c.get().getWindow().getDecorView();
            // createBitmap throws when the width or height is 0, so the decor view must already be
            // laid out by setup.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screenshots/main.png");
            // mkdirs creates the folder when it is missing. Its result is ignored, so a folder
            // that cannot be created only shows up when FileOutputStream fails.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        }
    }
}
