package xyz.sydavan.swiftplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.Device;

/** What the tests do as the user: open a drawer screen, follow a started activity, read rows. */
public final class Screens {

    private Screens() {
    }

    /** Starts the app and opens this drawer item, answering the storage prompts. */
    public static ActivityController<NavigationActivity> start(int drawerItem) {
        ActivityController<NavigationActivity> app = Robolectric.buildActivity(NavigationActivity.class).setup();
        Device.grantStoragePermission();
        ((NavigationView) app.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        Device.grantStoragePermission();
        return app;
    }

    public static NavigationActivity open(int drawerItem) {
        return start(drawerItem).get();
    }

    /** Follows the activity that the last tap started, as the system would. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        Device.grantStoragePermission();
        return activity;
    }

    /** The texts of the views with this id inside each shown row, in order. */
    public static List<String> column(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
