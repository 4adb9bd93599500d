package melmetia.bvb.altranslator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.android.gms.vision.text.TextBlock;

import java.io.IOException;
import java.util.Comparator;

/**
 * Bitmap helpers for the text-recognition flow, plus an ordering for recognised text blocks.
 */
public class MELMETIA_Util {

    /* Processes a bitmap for ML. */
    public static Bitmap decodeSampledBitmapFromResource(String file, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Read only the image bounds first so the sample size can be computed
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        try {
            ExifInterface exif = new ExifInterface(file);

            // A missing tag defaults to the normal orientation, which maps to 0 degrees below.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = exifToDegrees(orientation);

            Matrix matrix = new Matrix();
            if (orientation != 0f) {
                matrix.preRotate(rotationAngle);
            }

            // When the angle is 0 this still builds a second bitmap, through an identity matrix.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For 4000x3000 with a 1000x1000 request, the halves are 2000 and 1500, so the result is 2.
     * Images already within the request return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }  else {
            return 0;
        }
    }


    /**
     * Sorts blocks top to bottom by the bottom edge of each bounding box. The subtraction cannot
     * overflow for screen-sized pixel values.
     */
    public static Comparator<TextBlock> TextBlockComparator = new Comparator<TextBlock>() {
        @Override
        public int compare(TextBlock o1, TextBlock o2) {
            return o1.getBoundingBox().bottom - o2.getBoundingBox().bottom;
        }
    };
}
