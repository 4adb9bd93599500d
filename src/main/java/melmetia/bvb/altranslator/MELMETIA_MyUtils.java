package melmetia.bvb.altranslator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shared helpers. Sizes and margins are given in design units of a 1080 x 1920 screen and scaled
 * to the real one: widths by its width, heights by its height.
 */
public class MELMETIA_MyUtils
{
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;

    /**
     * Fills the static pref and editor; both stay null until an instance is made.
     */
    public MELMETIA_MyUtils(Context cn)
    {
        pref=cn.getSharedPreferences(cn.getPackageName(),Context.MODE_PRIVATE);
        editor=pref.edit();
    }

    public static void setsize(Context cn, View view, int w, int h)
    {
        DisplayMetrics dm=cn.getResources().getDisplayMetrics();
        // Multiplying before the integer division keeps precision. For example, w 540 on a 720 px
        // wide screen gives 720*540/1080 = 360.
        view.getLayoutParams().width=dm.widthPixels*w/1080;
        view.getLayoutParams().height=dm.heightPixels*h/1920;
    }

    /** A square of the given size, scaled by the screen width, or by its height when byWidth is false. */
    public static void setsize(Context cn, View view, int size, boolean byWidth)
    {
        DisplayMetrics dm=cn.getResources().getDisplayMetrics();
        // For example, size 200 by height on a 1280 px tall screen gives 1280*200/1920 = 133,
        // truncated.
        int side=byWidth ? dm.widthPixels*size/1080 : dm.heightPixels*size/1920;
        view.getLayoutParams().width=side;
        view.getLayoutParams().height=side;
    }

    public static void setmargin(Context cn, View view, int left, int top, int right, int bottom)
    {
        DisplayMetrics dm=cn.getResources().getDisplayMetrics();
        ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Left and right scale by width, top and bottom by height. The view's layout params must
        // be MarginLayoutParams, or the cast throws.
        params.setMargins(dm.widthPixels*left/1080,dm.heightPixels*top/1920,dm.widthPixels*right/1080,dm.heightPixels*bottom/1920);
    }

    public static void Toast(Context cn, String text)
    {
        android.widget.Toast.makeText(cn,text,android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void pickImagefromGallery(Activity activity, int requestCode)
    {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI),requestCode);
    }

    /** The file path behind a picked image, or "" when the Uri can't be resolved to one. */
    public static String getRealPathFromURI(Context cn, Uri uri)
    {
        // Stays null with no cursor, no row or a null column, and then "" is returned.
        String path=null;
        Cursor cursor=cn.getContentResolver().query(uri,new String[]{MediaStore.Images.Media.DATA},null,null,null);
        if (cursor!=null)
        {
            if (cursor.moveToFirst())
            {
                path=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path==null ? "" : path;
    }

    public static Bitmap getBitmapfromPath(String path)
    {
        return MELMETIA_Util.decodeSampledBitmapFromResource(path,1080,1920);
    }

    /** The bitmap scaled to fit within maxW x maxH, its aspect kept. */
    public static Bitmap getBitmapResize(Context cn, Bitmap bitmap, int maxW, int maxH)
    {
        // Also enlarges bitmaps smaller than the box. For example, 2000 x 1000 into 1080 x 1920
        // gives scale min(0.54, 1.92) = 0.54, so 1080 x 540.
        float scale=Math.min((float) maxW/bitmap.getWidth(),(float) maxH/bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap,Math.round(bitmap.getWidth()*scale),Math.round(bitmap.getHeight()*scale),true);
    }

    public static boolean checkoverlay(Activity activity)
    {
        // Before Android 6.0 the overlay permission comes with the install, and canDrawOverlays
        // exists only from that version.
        return Build.VERSION.SDK_INT<Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    public static void getOverlayPermission(Activity activity, int requestCode)
    {
        // The package: Uri opens the settings page of this app rather than the list of all apps.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:"+activity.getPackageName())),requestCode);
    }
}
