/*
 * Drives the camera page through a gallery pick, the crop page and text recognition, then a
 * translation of the read text. Each test opens the text page first and saves a picture from
 * src/test/resources into the media store. It answers the page's pick request with that picture's
 * Uri and returns the crop page's result to the camera page.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.idle;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.next;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.pickLanguage;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Native graphics give decoded bitmaps real pixels to read. At xxhdpi (density 3), a 360 x 640 dp
 * screen is 1080 x 1920 pixels, the same size the app's layout helpers scale from, so each design
 * unit is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers="w360dp-h640dp-xxhdpi")
public class MELMETIA_CameraPageTest
{
    /** Saves the test picture into the gallery, then picks it there; a null name picks a missing item. */
    private static void pick(MELMETIA_CameraPage camera, String name) throws Exception
    {
        // No row is inserted at this Uri, so the page gets a picture it cannot resolve.
        Uri picture=Uri.parse("content://media/external/images/media/999");
        if (name!=null)
        {
            ContentValues values=new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME,name);
            values.put(MediaStore.Images.Media.MIME_TYPE,"image/png");
            picture=camera.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
            try (OutputStream out=camera.getContentResolver().openOutputStream(picture))
            {
                out.write(Files.readAllBytes(Paths.get("src/test/resources",name)));
            }
        }
        camera.findViewById(R.id.btngallery).performClick();
        Intent pick=shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK,pick.getAction());
        // Replies to the pick request as the gallery would, with the picture's Uri as data.
        shadowOf(camera).receiveResult(pick,Activity.RESULT_OK,new Intent().setData(picture));
        idle();
    }

    private static MELMETIA_CameraPage openCamera()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup();
        return Robolectric.buildActivity(MELMETIA_CameraPage.class).setup().get();
    }

    /**
     * A down, one move straight to the end point, then an up, 10 ms apart.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN,fromX,fromY,0));
        view.dispatchTouchEvent(MotionEvent.obtain(0,10,MotionEvent.ACTION_MOVE,toX,toY,0));
        view.dispatchTouchEvent(MotionEvent.obtain(0,20,MotionEvent.ACTION_UP,toX,toY,0));
    }

    @Test
    public void pickedPictureIsTurnedCroppedReadAndTranslated() throws Exception
    {
        MELMETIA_CameraPage camera=openCamera();
        // The picture holds "Hello world", "Good morning" and, lower down, "Discard", turned on its side.
        pick(camera,"two_lines.png");

        MELMETIA_CropPage crop=next(camera,MELMETIA_CropPage.class);
        // Turns the sideways picture upright before the crop window is moved.
        crop.findViewById(R.id.btnrotate).performClick();
        idle();
        CropImageView cropImageView=crop.findViewById(R.id.cropImageView);
        RectF shown=new RectF(cropImageView.getDrawable().getBounds());
        // Maps the drawable's bounds into view coordinates, giving where the image appears on
        // screen.
        cropImageView.getImageMatrix().mapRect(shown);
        // Drags from the shown image's top-left corner to its right edge, 60 percent of the way
        // down. For an image shown 1000 pixels tall from y 100, the drag ends at y 700. The
        // expected text then holds only the two upper lines.
        drag(cropImageView,shown.left,shown.top,shown.right,shown.top+shown.height()*0.6f);
        crop.findViewById(R.id.btncrop).performClick();
        idle();
        returnResult(camera,crop);

        assertEquals(View.VISIBLE,camera.findViewById(R.id.laytranslate).getVisibility());
        assertEquals("Hello world\nGood morning",((TextView) camera.findViewById(R.id.edttext)).getText().toString());
        // No target language is picked yet, so the result field holds the read text unchanged.
        assertEquals("Hello world\nGood morning",((TextView) camera.findViewById(R.id.settext)).getText().toString());

        camera.findViewById(R.id.btndlang).performClick();
        pickLanguage(camera,MELMETIA_SelectLanguagePage2.class,"it");
        assertEquals("Italian",((TextView) camera.findViewById(R.id.btndlang)).getText().toString());
        assertEquals("[it] Hello world\nGood morning",((TextView) camera.findViewById(R.id.settext)).getText().toString());
    }

    @Test
    public void unknownPictureAndPictureWithoutTextAreReported() throws Exception
    {
        MELMETIA_CameraPage camera=openCamera();
        pick(camera,null);
        assertEquals("please select another image",ShadowToast.getTextOfLatestToast());
        // No crop page follows a picture that can't be read.
        assertNull(shadowOf(camera).peekNextStartedActivity());

        pick(camera,"no_text.png");
        MELMETIA_CropPage crop=next(camera,MELMETIA_CropPage.class);
        crop.findViewById(R.id.btncrop).performClick();
        idle();
        returnResult(camera,crop);
        assertEquals("No Text Found",ShadowToast.getTextOfLatestToast());
        // The translation area stays hidden when nothing was recognised.
        assertEquals(View.GONE,camera.findViewById(R.id.laytranslate).getVisibility());
    }
}
