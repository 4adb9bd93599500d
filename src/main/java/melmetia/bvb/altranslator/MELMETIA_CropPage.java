/*
 * On create, the captured bitmap is scaled to the view once the view has been laid out. Rotate
 * turns the image by 90 degrees; crop shows a loaded interstitial first and starts the
 * asynchronous crop only after the ad closes, otherwise at once. The completion listener stores
 * the cropped bitmap and closes with RESULT_OK. Back uses the default behaviour, so leaving that
 * way returns no RESULT_OK and leaves the shared bitmap unchanged.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Crop step for the camera image: reads MELMETIA_CameraPage.bitmap, lets the user rotate and crop,
 * and writes the result back to that same static field.
 */
public class MELMETIA_CropPage extends AppCompatActivity {
    Context cn=this;
    CropImageView cropImageView;
    ImageView btncrop,btnrotate;
    InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_crop_page);
        init();
        resize();
        click();
        loadInterstitial();
        // Fit the captured bitmap into the view once it has been laid out
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays this until after layout, when the view's real size is known; read
                // in onCreate, both would still be zero.
                int maxw= cropImageView.getWidth(),maxh=cropImageView.getHeight();

                // The view's current size is passed as the bounds for scaling the camera bitmap.
                Bitmap imgbit = MELMETIA_MyUtils.getBitmapResize(cn,MELMETIA_CameraPage.bitmap,maxw,maxh);
                int w=imgbit.getWidth(),h=imgbit.getHeight();
                // The view is resized to the scaled image so the crop frame covers the picture and
                // no empty margin.
                cropImageView.getLayoutParams().width=w;
                cropImageView.getLayoutParams().height=h;
                cropImageView.setImageBitmap(imgbit);
            }
        });


        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // Hides the progress bar that the crop button turned on.
                cropImageView.setShowProgressBar(false);
                // The result is passed back through the shared static field rather than the
                // Intent.
                MELMETIA_CameraPage.bitmap=result.getBitmap();
                // RESULT_OK tells the caller that MELMETIA_CameraPage.bitmap now holds the cropped
                // image.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    private void click(){
        btnrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press adds 90 degrees, so four presses bring the image back upright.
                cropImageView.rotateImage(90);
            }
        });
        btncrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            cropImageView.setShowProgressBar(true);
                            // The crop result arrives in the completion listener registered in
                            // onCreate, which finishes the activity.
                            cropImageView.getCroppedImageAsync();
                        }
                    });
                    interstitialAd.show();
                }
                else{
                    cropImageView.setShowProgressBar(true);
                    cropImageView.getCroppedImageAsync();
                }
            }
        });
    }
    private void resize(){
        MELMETIA_MyUtils.setsize(cn,btncrop,330,true);
        MELMETIA_MyUtils.setsize(cn,btnrotate,330,true);
    }
    private void init(){
        cropImageView = findViewById(R.id.cropImageView);
        btncrop = findViewById(R.id.btncrop);
        btnrotate = findViewById(R.id.btnrotate);
        ImageView btnback = findViewById(R.id.btnback);
        MELMETIA_MyUtils.setsize(cn,btnback,80,true);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void loadInterstitial(){
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_melmetia_crop_page_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
