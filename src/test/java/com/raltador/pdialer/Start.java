/*
 * Reaches the launcher activity through the package manager's launch intent for this package, then
 * renders that activity's decor view into a bitmap.
 */
package com.raltador.pdialer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's launcher activity, with SocketContainer as the
 * application, then saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null if the manifest declares no launcher activity.
        Activity activity = App.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on the decor view already
        // being laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + "; screen saved to target/screen.png");
    }
}
