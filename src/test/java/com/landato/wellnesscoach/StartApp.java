package com.landato.wellnesscoach;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.jobs.Steps;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: launches the app from its launcher activity, as a user would, lets it run,
 * prints the screen that shows (activity, fragment and visible texts) and draws it to
 * target/start.png. Run with: mvn -B test -Dtest=StartApp
 * With -Dstart.account=e-mail:password it first signs that account up through the app's screens
 * (which logs it in), then starts the app again, as a user with a stored login would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start();
        Activity shown = host.launch();
        String account = System.getProperty("start.account", "");
        if (account.contains(":")) {
            String[] login = account.split(":", 2);
            Steps.signUp((MainActivity) shown, "Me", login[0], login[1]);
            shown = host.launch();
        }
        System.out.println("Activity: " + shown.getClass().getSimpleName());
        if (shown instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) System.out.println("Fragment: " + f.getClass().getSimpleName());
            }
        }
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        host.stop();
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
