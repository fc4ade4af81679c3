/*
 * Resolves the app's launcher entry through the package manager, expecting exactly one. It then
 * builds and shows that activity through Robolectric's create-start-resume cycle and walks its
 * window's view tree into a text outline. The assertions look for view ids, class names and quoted
 * texts in that outline, so renaming an id or changing a label breaks them.
 */
package com.jalbeza.app.balloons_lock_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app as the launcher would: the manifest's MAIN/LAUNCHER activity, and prints what its
 * screen shows. Run alone with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherEntryShowsItsScreen() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // If there is not exactly one launcher activity, the test fails here before anything is
        // built.
        assertEquals(1, entries.size());
        Class<? extends Activity> entry = Class.forName(entries.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(entry, launch).setup().get();

        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", screen);
        System.out.println(entry.getSimpleName() + " shows:\n" + screen);

        String shown = screen.toString();
        assertTrue(shown.contains("bannerContainer"));
        assertTrue(shown.contains("list_view_box"));
        assertTrue(shown.contains("InitializeListViewAds"));
        assertTrue(shown.contains("\"Recommended apps\""));
        assertTrue(shown.contains("buttonPickLockScreen \"Pick lock screen\""));
        assertTrue(shown.contains("\"GDPR\""));
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A gone view is left out together with all its children. An invisible view stays in the
        // outline but is marked.
        if (view.getVisibility() == View.GONE) return;
        out.append(indent).append(view.getClass().getSimpleName());
        // A view without an id, or whose id is not above the threshold, is printed by class name
        // alone.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Buttons extend TextView, so their labels appear too, as the pick-lock-screen check
        // relies on.
        if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
        if (view.getVisibility() == View.INVISIBLE) out.append(" (invisible)");
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level indents its children by two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), indent + "  ", out);
        }
    }
}
