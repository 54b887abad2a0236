/*
 * Builds the app's launcher activity from its own manifest, then runs ten rounds. Each round idles
 * the main looper for 500 ms, calls Host.settle, and switches to any activity the current one
 * asked to start. After one more idle, start hands the final activity to print and collect, which
 * walk its view tree. The tree is measured and laid out at 480x800 first, so the text output and
 * the drawn bitmap share the same layout.
 */
package com.cyvivik.digischool.bac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyvivik.digischool.bac.provider.learning.BacLearningContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: mvn test -Dtest=StartApp); not part of the test run.
 * Android starts the launcher activity of the manifest; here Robolectric does, lets the splash's 3 s
 * pass, runs the services and starts the activities the app asks for, then prints the screen and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The intent is limited to the app's own package so that resolveActivity picks this app's
        // launcher entry. If nothing matches, resolveActivity returns null and the next line
        // throws a NullPointerException.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // This gives the intent an explicit component, which start needs because it reads
        // getComponent().getClassName().
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = start(launch);
        // Ten rounds of 500 ms advance the main looper by 5 s in all. Each round follows at most
        // one newly started activity, so a chain of up to ten hand-offs is followed.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Host.settle();
            // Only the activity currently held is asked for a started intent. The returned intent
            // is taken off its queue, so the same start is not followed twice.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
        }
        // This final second lets delayed work posted by the last activity run before anything is
        // printed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.settle();
        System.out.println("App: " + activity.getPackageName() + ", content from " + BacLearningContract.CONTENT_AUTHORITY);
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        // An activity that is not a SherlockFragmentActivity, or that has no support action bar,
        // prints no title line.
        if (activity instanceof SherlockFragmentActivity
                && ((SherlockFragmentActivity) activity).getSupportActionBar() != null) {
            System.out.println("Action bar: " + ((SherlockFragmentActivity) activity).getSupportActionBar().getTitle());
        }
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out are both needed. Without a layout pass a ListView has no row
        // children, and print would find no entries.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        print(decor, "");
        // The latest dialog may already be dismissed, so isShowing decides whether it is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // Only the activity's decor view is drawn, so a dialog in its own window does not appear
        // in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * A component-less (implicit) intent has a null getComponent() and throws here. setup() drives
     * the activity through create, start, resume and visible before it is returned.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("Start: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. A TextView subclass
     * with non-empty text, such as a Button, is printed too, and children keep the parent's
     * indent.
     */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only rows laid out as children are printed, not every adapter item, and "entry i" is the
        // child index. For example, a 30-item list with 8 rows on screen prints entries 0 to 7.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder text = new StringBuilder();
                collect(list.getChildAt(i), text);
                System.out.println(indent + "entry " + i + ": " + text.toString().trim());
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Every TextView text in the row is appended with a trailing space, depth first and regardless
     * of visibility. For example, "Maths" and "12" give "Maths 12 ", which the trim in print turns
     * into "Maths 12".
     */
    private void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
