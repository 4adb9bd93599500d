/*
 * Small working replacement for the image cropping library's CropImageView, which no registry here
 * serves, with just the members that the crop page calls. It shows the picture, turns it, lets the
 * user drag out a crop window on it (the whole picture until then), and hands the cropped picture
 * to the listener.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private final RectF window = new RectF();
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    private float downX, downY;
    private boolean showProgressBar;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.YELLOW);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        window.setEmpty();
        super.setImageBitmap(bm);
    }

    /** Turns the picture clockwise by the given degrees. */
    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
        invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Crops on the next turn of the main thread and reports the result to the listener. */
    public void getCroppedImageAsync() {
        // Crops on the main thread; the library crops in a background task.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCropImageComplete(CropImageView.this, new CropResult(getCroppedImage()));
            }
        });
    }

    private Bitmap getCroppedImage() {
        if (window.isEmpty()) {
            return bitmap;
        }
        // From view coordinates back to the picture's own pixels.
        RectF area = new RectF(window);
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapRect(area);
        Rect crop = new Rect();
        area.round(crop);
        if (!crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch draws a new window from the press point; the library instead moves and
        // resizes one window by its handles.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                window.setEmpty();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                window.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                        Math.max(downX, event.getX()), Math.max(downY, event.getY()));
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!window.isEmpty()) {
            canvas.drawRect(window, paint);
        }
        if (showProgressBar) {
            // Dims the view instead of showing the library's progress spinner.
            canvas.drawColor(0x80000000);
        }
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
