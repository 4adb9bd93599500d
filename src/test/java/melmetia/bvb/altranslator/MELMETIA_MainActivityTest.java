/*
 * Boots the app through its manifest launch intent the way a launcher would, then checks which
 * activity and application classes came up. It renders the started screen into a PNG file and
 * clicks the start button. It then verifies that the intent the click started points at the text
 * page and that the page can be built from that exact intent.
 */
package melmetia.bvb.altranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes drawing fill the bitmap with real pixels, which the screenshot below
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MELMETIA_MainActivityTest
{
    /** Starts the manifest's launcher activity, draws its screen to target/start.png and opens the text page. */
    @Test
    public void appStartsAndOpensTextPage() throws Exception
    {
        // The launch intent comes from the manifest's launcher entry; with no such entry it is
        // null and the next line throws.
        Intent launch=RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("melmetia.bvb.altranslator");
        // asSubclass fails with ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher=Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the lifecycle through resume and makes the window visible, so the decor
        // view has been laid out with a real size.
        ActivityController<? extends Activity> controller=Robolectric.buildActivity(launcher,launch).setup();
        Activity main=controller.get();
        assertTrue(main instanceof MELMETIA_MainActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MELMETIA_MyApplication);

        View root=main.getWindow().getDecorView();
        // createBitmap throws if the laid-out width or height is zero.
        Bitmap screen=Bitmap.createBitmap(root.getWidth(),root.getHeight(),Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails.
        try (FileOutputStream out=new FileOutputStream(new File("target","start.png")))
        {
            screen.compress(Bitmap.CompressFormat.PNG,100,out);
        }

        main.findViewById(R.id.btnstart).performClick();
        // getNextStartedActivity removes the intent from the queue and returns null if the click
        // started nothing.
        Intent next=shadowOf(main).getNextStartedActivity();
        assertEquals(MELMETIA_TextTranslatePage.class.getName(),next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MELMETIA_TextTranslatePage.class,next).setup().get());
    }
}
