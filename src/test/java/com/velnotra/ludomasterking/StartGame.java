/*
 * Builds the game's GameController activity through its full start-up under Robolectric with
 * native graphics, draws the whole window into a bitmap and writes it as a PNG. It then walks the
 * view tree from the window's root and prints each visible button's label.
 */
package com.velnotra.ludomasterking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the game the way a device would and shows its first screen: saves target/screen.png and
 * prints the labels of the buttons. Not part of the test run: mvn test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        GameController activity = Robolectric.buildActivity(GameController.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // setup() has laid the window out, so these are its real sizes; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there or
        // the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printButtons(screen);
    }

    private static void printButtons(View view) {
        // isShown is false when this view or any ancestor is hidden, so buttons on hidden panels
        // are skipped.
        if (view instanceof Button && view.isShown()) {
            System.out.println("Button: " + ((Button) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
