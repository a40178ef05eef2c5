package com.calmeto.medoclock.light;

import static com.calmeto.medoclock.Screens.next;
import static com.calmeto.medoclock.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the launcher activity named by the manifest, prints what the main menu shows, and opens
 * each of its six sections. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void launcherShowsMainMenuAndOpensEachSection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity menu = open(launch).get();

        ViewGroup root = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Main menu (" + menu.getClass().getSimpleName() + "):");
        for (int i = 0; i < root.getChildCount(); i++) {
            System.out.println("  [" + ((Button) root.getChildAt(i)).getText() + "]");
        }
        assertEquals(7, root.getChildCount());

        // First start: nobody is registered, so registration opens.
        assertEquals("com.calmeto.medoclock.MyMedClock.RegisterUserActivity",
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        int[] sections = {R.id.menu_clock_image, R.id.menu_app_image, R.id.menu_notes_image,
                R.id.menu_cont_image, R.id.menu_emer_image, R.id.menu_list_image};
        for (int id : sections) {
            menu.findViewById(id).performClick();
            ActivityController<Activity> controller = next(menu);
            assertNotNull(controller.get().getWindow().getDecorView());
            System.out.println("  " + ((Button) menu.findViewById(id)).getText() + " -> " + controller.get().getClass().getSimpleName());
            controller.pause().stop().destroy();
        }
    }
}
