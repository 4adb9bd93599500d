/*
 * Camera screen that turns a photo into translated text. A picture from the camera or the gallery
 * is stored in the static bitmap and sent to the crop page. When cropping returns OK, OCR reads
 * that bitmap, and the detected text goes into an editable field. Each change to the field
 * translates it from English into the target language, which is shared with
 * MELMETIA_TextTranslatePage's view model. Back shows a loaded interstitial ad before the activity
 * finishes.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;

public class MELMETIA_CameraPage extends AppCompatActivity {

    Context cn=this;
    CameraView cameraView;
    LinearLayout layprogress;
    ImageView btncapture,btnswitch,btngallery,btnclose;
    TextView btnslang,btndlang,settext;
    /**
     * These request codes tell the three kinds of result apart in onActivityResult.
     */
    private static final int REQ_IMAGEPICK=10;
    private static final int REQ_CROP=11;
    private static final int REQ_DLANG=12;

    private MELMETIA_TranslateViewModel translateViewModel;
    /**
     * Static, so it outlives this activity instance. It carries the latest image from capture or
     * gallery, through cropping, to OCR.
     */
    public static Bitmap bitmap;
    ConstraintLayout laytranslate;
    EditText edttext;

    InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_camera_page);
        // init must run first, because resize and click use the views it looks up.
        init();
        resize();
        click();
        loadInterstitial();

        translateViewModel = new MELMETIA_TranslateViewModel(getApplication());

        // The source language is fixed to English on this page.
        translateViewModel.sourceLang.setValue(new MELMETIA_TranslateViewModel.Language("en"));

        // Shares the target-language LiveData with the text translate page, so a change made here
        // also changes that page. Its static view model and target value must already be set, or
        // the next line throws.
        translateViewModel.targetLang = MELMETIA_TextTranslatePage.translateViewModel.targetLang;
        btndlang.setText(translateViewModel.targetLang.getValue().getDisplayName());

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                super.onPictureTaken(result);

                // The bitmap arrives later in this callback. If decoding fails, takenImage is
                // null, and the null check after cropping then skips OCR.
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(@Nullable Bitmap takenImage) {
                        bitmap=takenImage;
                        // Hides the overlay shown when capture was tapped, then goes straight to
                        // the crop page.
                        layprogress.setVisibility(View.GONE);
                        jumpCropper();
                    }
                });
            }
        });


        edttext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String txt=editable.toString();
                // Every edit starts a new translation; a reply for older text is not shown. Empty
                // text hides the result panel instead.
                if (txt.length()>0)
                {
                    translateMyText(txt);
                }
                else
                {
                    laytranslate.setVisibility(View.GONE);
                    settext.setText("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on resume and closed before super.onPause, so it is held only while
        // this activity is in the foreground.
        cameraView.open();
    }

    @Override
    protected void onPause() {
        cameraView.close();
        super.onPause();
    }

    private void click() {

        btndlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current target code as the "code" extra. The picked language comes
                // back through MELMETIA_TextTranslatePage.tmpLang, not through the result intent.
                startActivityForResult(new Intent(cn,MELMETIA_SelectLanguagePage2.class).putExtra("code",translateViewModel.targetLang.getValue().getCode()),REQ_DLANG);
            }
        });

        btngallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MELMETIA_MyUtils.pickImagefromGallery(MELMETIA_CameraPage.this,REQ_IMAGEPICK);
            }
        });

        btnswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraView.toggleFacing();
            }
        });
        btncapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay stays up until onBitmapReady hides it.
                layprogress.setVisibility(View.VISIBLE);
                cameraView.takePicture();
            }
        });
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the panel but keeps the field's text and the last translation.
                laytranslate.setVisibility(View.GONE);
            }
        });

        // Swallows taps while the progress overlay is shown
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void resize() {
        MELMETIA_MyUtils.setsize(cn,laytranslate,1080,394);
        MELMETIA_MyUtils.setsize(cn,edttext,864,124);
        LinearLayout laytext=findViewById(R.id.laytext);
        MELMETIA_MyUtils.setsize(cn,laytext,864,124);
        MELMETIA_MyUtils.setsize(cn,btnclose,50,true);
        MELMETIA_MyUtils.setmargin(cn,btnclose,0,30,30,0);

        ConstraintLayout laytop=findViewById(R.id.laytop);
        ImageView btnswap=findViewById(R.id.btnswap);

        MELMETIA_MyUtils.setsize(cn,laytop,1080,182);
        MELMETIA_MyUtils.setsize(cn,btnswap,100,true);

        MELMETIA_MyUtils.setsize(cn,btngallery,150,true);
        MELMETIA_MyUtils.setsize(cn,btncapture,200,true);
        MELMETIA_MyUtils.setsize(cn,btnswitch,150,true);

        MELMETIA_MyUtils.setmargin(cn,btncapture,0,0,0,70);

    }

    private void init() {
        cameraView=findViewById(R.id.cameraView);
        layprogress=findViewById(R.id.layprogress);
        btncapture=findViewById(R.id.btncapture);
        btnswitch=findViewById(R.id.btnswitch);
        btngallery=findViewById(R.id.btngallery);
        btnslang=findViewById(R.id.btnslang);
        btndlang=findViewById(R.id.btndlang);

        laytranslate=findViewById(R.id.laytranslate);
        edttext=findViewById(R.id.edttext);
        settext=findViewById(R.id.settext);

        btnclose=findViewById(R.id.btnclose);
        // The result panel stays hidden until OCR finds text.
        laytranslate.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQ_IMAGEPICK == requestCode && resultCode == RESULT_OK) {

            if (data != null) {
                Uri uri = data.getData();

                // Below KITKAT, a picked image is ignored.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    String path = MELMETIA_MyUtils.getRealPathFromURI(cn, uri);

                    // getRealPathFromURI must return a non-null path. An empty path means no
                    // usable file, so the user is asked for another image.
                    if (path.length()>0)
                    {

                        Log.e("AAA","selected path : "+path);

                        // The decoded file takes the place of any earlier capture before cropping
                        // starts.
                        bitmap=MELMETIA_MyUtils.getBitmapfromPath(path);
                        jumpCropper();
                    }
                    else
                    {
                        MELMETIA_MyUtils.Toast(cn,"please select another image");
                    }


                }
            }

        }
        else if (requestCode==REQ_CROP && resultCode == RESULT_OK)
        {
            layprogress.setVisibility(View.VISIBLE);
            if (bitmap!=null)
            {
                // Reads text from the bitmap as it stands after the crop page returns. The result
                // must be non-null, and an empty result shows "No Text Found".
                String text = MELMETIA_OCRCapture.Builder(this).getTextFromBitmap(bitmap);
                Log.e("AAA","detected text : "+text);

                if (text.length()>0)
                {
                    laytranslate.setVisibility(View.VISIBLE);
                    // setText fires afterTextChanged, which itself starts a translation of this
                    // text.
                    edttext.setText(text);
                    translateMyText(text);
                }
                else
                {
                    MELMETIA_MyUtils.Toast(cn,"No Text Found");
                }
            }
            // The overlay is hidden even when the bitmap is null and OCR is skipped.
            layprogress.setVisibility(View.GONE);
        }
        else if (REQ_DLANG==requestCode && resultCode==RESULT_OK)
        {
            // The picked language is read from the static tmpLang and written into the shared
            // target LiveData.
            translateViewModel.targetLang.setValue(MELMETIA_TextTranslatePage.tmpLang);
            btndlang.setText(MELMETIA_TextTranslatePage.tmpLang.getDisplayName());

            String text=edttext.getText().toString();
            // Text already in the field is translated again into the new target language.
            if (text.length()>0)
            {
                translateMyText(text);
            }
        }

    }

    private void translateMyText(String txt) {

        // Both the success listener and the failure listener hide this overlay again.
        layprogress.setVisibility(View.VISIBLE);

        translateViewModel.sourceText.setValue(txt);

        translateViewModel.translate().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                layprogress.setVisibility(View.GONE);
                // Example: a reply for "hel" that arrives after the field holds "hello" fails this
                // equals check and leaves settext unchanged.
                if (txt.equals(edttext.getText().toString())) {
                    settext.setText(s);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the previous translation stays on screen.
                layprogress.setVisibility(View.GONE);
            }
        });

    }

    private void jumpCropper() {
        // No extras are sent, because the image goes through the static bitmap.
        startActivityForResult(new Intent(cn, MELMETIA_CropPage.class), REQ_CROP);
    }

    @Override
    public void onBackPressed() {
        // When an ad is loaded, finish waits until the ad is closed. Otherwise the activity
        // finishes at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        }
        else {
            finish();
        }
    }


    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_melmetia_camera_page_id));
        // Loaded once in onCreate, with the request built by ConsentSDK.getAdRequest.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
