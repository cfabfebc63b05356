package jp.solleria.android.hec.drone.dji;


import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host (Robolectric) as Android's launcher would, prints what the
 * start screen shows and writes a picture of it to target/start-screen.png.
 * Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        // -Dlink=URL: the app opened with a link, as a browser hands it (a VIEW intent's data).
        final String link = System.getProperty("link");
        // With no link this is the launcher's MAIN intent. With a link it is a VIEW intent
        // carrying it as data.
        final StartActivity activity = Host.launch(link == null ? new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER) : new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        // Linking from a link completes over several rounds. Up to 30 rounds are given, and the
        // screen is printed whether or not it became linked.
        for (int i = 0; link != null && i < 30 && activity.findViewById(R.id.linked).getVisibility() != View.VISIBLE; i++) {
            Host.settle();
        }

        final View root = activity.getWindow().getDecorView();
        System.out.println("---- start screen ----");
        System.out.print(Host.texts(root));
        System.out.println("----------------------");

        // The size comes from the laid-out root, 800 by 480 dp in landscape. NATIVE graphics mode
        // is what makes draw produce real pixels.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        final File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

}
