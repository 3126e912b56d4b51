/*
 * Walks the app from the manifest's launcher activity, through setting a first password, to the
 * main window and then the window of the other mode. It builds each next activity from the intent
 * the previous one started. Between steps it draws each window's decor view into a PNG file under
 * the build output folder. In admin mode it first creates a mandant and waits for the list to show
 * it, so that screenshot is not empty.
 */
package com.zenlelio.app.a1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program the way the phone does: the launcher activity of the manifest, through the
 * password screen to the window it opens; writes a screenshot of each screen to target/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent comes from the manifest, so whatever activity is declared there is the
        // one tested.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity password = ShellTestUtil.build(launch).get();
        screenshot(password, "1-" + password.getClass().getSimpleName());

        // first start: set a password and go on
        ((EditText) password.findViewById(R.id.act_app_pswd_new_password)).setText("1234");
        ((EditText) password.findViewById(R.id.act_app_pswd_confirm_password)).setText("1234");
        // Matching entries in both fields are confirmed with OK, which should start the next
        // window.
        password.findViewById(R.id.button_ok).performClick();

        // next_started() returns null if the OK click started nothing, and build() would then
        // fail.
        Activity main = ShellTestUtil.build(ShellTestUtil.next_started()).get();
        screenshot(main, "2-" + main.getClass().getSimpleName());

        // the menu switches to the other mode
        shadowOf(main).clickMenuItem(main instanceof AdminMainActivity ? R.id.action_key_mode : R.id.action_admin_mode);
        // The menu item chosen depends on the current window's class, so the test works whichever
        // mode the app opens in first.
        Activity other = ShellTestUtil.build(ShellTestUtil.next_started()).get();
        if (other instanceof AdminMainActivity) {
            // a first mandant, made with the FAB's dialog
            ShellTestUtil.create_mandant((AdminMainActivity) other, "Home");
            RecyclerView list = other.findViewById(R.id.mandants_list);
            // The mandant list fills from a loader, so the main looper is run until a row appears.
            ShellTestUtil.idle_until(() -> list.getChildCount() > 0);
        }
        screenshot(other, "3-" + other.getClass().getSimpleName());
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix at 360 by 640
        // dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // target/test-classes/robolectric.properties -> target/
        File target = new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        File file = new File(target, "screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
