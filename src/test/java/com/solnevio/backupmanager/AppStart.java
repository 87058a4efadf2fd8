/*
 * Drives the app from its launcher screen to the main screen in one Robolectric run, capturing
 * each screen on the way. start installs four user apps, builds WelcomeActivity, lets the main
 * looper run for a second and then reads which activity the welcome screen started. When that is
 * GuideActivity, it renders every pager page, clicks each pager child that has a click listener
 * and takes the guide's next started activity instead. MainActivity is then built from whichever
 * intent was last started. show needs a laid-out window, which setup() provides, because it draws
 * the decor view at its measured size.
 */
package com.solnevio.backupmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): opens the launcher activity as a phone would, follows the screens
 * it leads to, and prints each screen's texts and writes it to target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // the user apps on this phone
        Phone.install("com.example.game.tetris", "俄罗斯方块", "2.3.1");
        Phone.install("com.example.game.mahjong", "欢乐麻将", "4.1.0");
        Phone.install("com.example.tool.cleaner", "清理大师", "1.0");
        Phone.install("com.example.app.notes", "记事本", "3.2");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, "welcome");
        // The welcome screen's next activity is only read after one second of posted main-looper
        // work has run. next must not be null here, since getComponent is called on it right away.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Any target other than the guide is taken to be the main screen, and next is passed on to
        // MainActivity's controller unchanged.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = guide.findViewById(R.id.act_guide_viewpager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                // Passing false switches the page without scrolling. Idling the looper lets the
                // new page lay out before it is drawn.
                pager.setCurrentItem(page, false);
                ShadowLooper.idleMainLooper();
                show(guide, "guide-" + (page + 1));
            }
            System.out.println("tap the guide's last page");
            // The last page's button is found as the pager child that has a click listener, so
            // pages without listeners are passed over.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                }
            }
            next = shadowOf(guide).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the game scan runs on its own thread and reports through the main looper
        View list = main.findViewById(R.id.control_game_list);
        View status = main.findViewById(R.id.list_status);
        // && binds tighter than ||, so this holds when the list is shown, or when the status view
        // is shown while the loading view is not.
        Phone.waitFor(() -> list.isShown() || status.isShown() && !main.findViewById(R.id.loading_view).isShown());
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist or
        // FileOutputStream throws.
        String file = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screen written to " + file + ")");
    }

    private static void printTexts(View view) {
        // isShown is false for a view whose parent is hidden too, so a hidden subtree is skipped
        // whole. Empty texts are not printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
