/*
 * Runs a two-sided spoken conversation translator: each half of the screen has a language button,
 * a text box and a start button. Pressing a side's start button sets isUp, rebuilds the speech
 * recognizer for that side's language and starts listening. The first recognized phrase is shown
 * on the speaking side, translated through this activity's view model, and the translation is
 * shown on the other side. Language picks come back through onActivityResult via the static
 * tmpLang field. Leaving shows a loaded interstitial first, then finishes.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public class MELMETIA_ConversationTranslate extends AppCompatActivity {
    TextView btndownlang,btnuplang;
    TextView setdown,setup;
    ImageView btnupstart,btndownstart;
    Context cn=this;
    LinearLayout layprogress;
    private static final int REQ_UPLANG=10;
    private static final int REQ_DOWNLANG=11;
    private SpeechRecognizer speechRecognizer;
    private Intent speechRecognizerIntent;
    /**
     * Set true when the recognizer is ready for speech and false on end of speech or error; a
     * start press uses it to stop the current session before rebuilding.
     */
    private boolean isrecording=false;
    /**
     * Which side is speaking, set by the start buttons before speechInit; speechInit and every
     * recognition callback read the current value when they run, not the value at creation time.
     */
    private boolean isUp=false;
    private MELMETIA_TranslateViewModel translateViewModel;
    /**
     * Each side's chosen language; speechInit maps them onto source and target, so a new pick only
     * matters from the next start press.
     */
    MELMETIA_TranslateViewModel.Language langUp,langDown;
    InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_conversation_translate);
        init();
        resize();
        click();
        loadInterstitial();
        // This activity uses its own view model, so changing its languages never alters the text
        // page's selection; only the starting languages are read from MELMETIA_TextTranslatePage.
        translateViewModel = new MELMETIA_TranslateViewModel(getApplication());
        // Reads the static view model of MELMETIA_TextTranslatePage, so that page must have been
        // created first; a null value here fails at getDisplayName below.
        langUp = MELMETIA_TextTranslatePage.translateViewModel.sourceLang.getValue();
        langDown = MELMETIA_TextTranslatePage.translateViewModel.targetLang.getValue();
        btnuplang.setText(langUp.getDisplayName());
        btndownlang.setText(langDown.getDisplayName());
        // isUp is still false here, so the first recognizer listens in langDown; any start press
        // rebuilds it anyway.
        speechInit();
    }
    /**
     * Rebuilt on every start press so the recognizer's language follows the side that
     * is speaking. A new SpeechRecognizer is created each time, and the previous one is
     * destroyed.
     */
    private void speechInit(){
        // The speaking side's language is the source, the other side's is the target
        if (isUp) {
            translateViewModel.sourceLang.setValue(langUp);
            translateViewModel.targetLang.setValue(langDown);

        } else {
            translateViewModel.targetLang.setValue(langUp);
            translateViewModel.sourceLang.setValue(langDown);

        }
        // The previous recognizer is released before a new one replaces it; without this each
        // start press would leave an old recognizer and its listener alive.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(cn);
        speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer listens in the speaking side's language: for example, with isUp true it
        // gets langUp's code, because the branch above made langUp the source.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, translateViewModel.sourceLang.getValue().getCode());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,getPackageName());
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                isrecording=true;
                if(isUp){
                    btnupstart.setImageResource(R.drawable.stop_button);
                }
                else{
                    btndownstart.setImageResource(R.drawable.stop_button);
                }

            }

            @Override
            public void onBeginningOfSpeech() {

            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
                isrecording=false;
                if(isUp){
                btnupstart.setImageResource(R.drawable.start_button4);
                }
                else{
                    btndownstart.setImageResource(R.drawable.start_button4);
                }

            }

            @Override
            public void onError(int error) {
                // Errors reuse the end-of-speech handling to clear isrecording and restore the
                // start icon; no text is shown or translated.
                onEndOfSpeech();
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the first hypothesis is used; an empty list leaves both text boxes and the
                // progress overlay unchanged.
                if (text.size() > 0) {
                    layprogress.setVisibility(View.VISIBLE);
                    final String spokenText = text.get(0);
                    if(isUp){
                        setup.setText(spokenText);
                    }
                    else{
                        setdown.setText(spokenText);
                    }

                    // translate() works from sourceText together with the source and target
                    // languages set in speechInit for this side.
                    translateViewModel.sourceText.setValue(spokenText);
                    translateViewModel.translate()
                            .addOnSuccessListener(new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    layprogress.setVisibility(View.GONE);
                                    // The translation goes to the side opposite isUp as it stands
                                    // when the task completes, not necessarily when the speech
                                    // ended.
                                    if(isUp){
                                        setdown.setText(s);
                                    }
                                    else{
                                        setup.setText(s);
                                    }

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    layprogress.setVisibility(View.GONE);
                                    MELMETIA_MyUtils.Toast(cn,"fail Translate");
                                }
                            });

                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        });
    }
    private void click(){
        btnupstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUp=true;
                // An active session is stopped before speechInit destroys that recognizer and
                // builds a new one.
                if(isrecording){
                    speechRecognizer.stopListening();
                }
                speechInit();
                // Listening starts only after speechInit, so the intent already carries the
                // language of the side just pressed.
                speechRecognizer.startListening(speechRecognizerIntent);
            }
        });
        btndownstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUp=false;
                if(isrecording){
                    speechRecognizer.stopListening();
                }
                speechInit();
                speechRecognizer.startListening(speechRecognizerIntent);
            }
        });
        btnuplang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current code is passed so the picker can mark it; the picker writes its
                // choice to MELMETIA_TextTranslatePage.tmpLang.
                startActivityForResult(new Intent(cn,MELMETIA_SelectLanguagePage2.class).putExtra("code",langUp.getCode()),REQ_UPLANG);
            }
        });
        btndownlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current lower-side code is passed so the picker can mark it; the answer
                // comes back under REQ_DOWNLANG.
                startActivityForResult(
                        new Intent(cn, MELMETIA_SelectLanguagePage2.class)
                                .putExtra("code", langDown.getCode()),
                        REQ_DOWNLANG
                );
            }
        });
        // Swallows clicks while the progress overlay is shown
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
    private void resize(){
        ImageView btnswap = findViewById(R.id.btnswap);
        // Sizes are passed in design units to MELMETIA_MyUtils.setsize, which scales them for the
        // screen.
        MELMETIA_MyUtils.setsize(cn,btnswap,114,64);
        MELMETIA_MyUtils.setsize(cn,setup,986,514);
        MELMETIA_MyUtils.setsize(cn,setdown,986,514);
        MELMETIA_MyUtils.setsize(cn,btnupstart,394,152);
        MELMETIA_MyUtils.setsize(cn,btndownstart,394,152);

    }
    private void init(){
        setup=findViewById(R.id.setup);
        setdown=findViewById(R.id.setdown);
        btnuplang=findViewById(R.id.btnuplang);
        btndownlang=findViewById(R.id.btndownlang);
        btnupstart=findViewById(R.id.btnupstart);
        btndownstart=findViewById(R.id.btndownstart);
        layprogress=findViewById(R.id.layprogress);
        ImageView btnback = findViewById(R.id.btnback);
        MELMETIA_MyUtils.setsize(cn,btnback,80,true);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK applies a pick; a cancelled picker leaves the side's language and label
        // unchanged.
        if(REQ_UPLANG == requestCode && resultCode == RESULT_OK){
            langUp = MELMETIA_TextTranslatePage.tmpLang;
            btnuplang.setText(MELMETIA_TextTranslatePage.tmpLang.getDisplayName());
        }
        else if(REQ_DOWNLANG == requestCode && resultCode == RESULT_OK){
            langDown = MELMETIA_TextTranslatePage.tmpLang;
            btndownlang.setText(MELMETIA_TextTranslatePage.tmpLang.getDisplayName());
        }
    }

    @Override
    public void onBackPressed() {
        // With a loaded ad, finishing waits for the ad to close; otherwise the normal back
        // handling runs.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            super.onBackPressed();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // speechInit runs in onCreate, so a recognizer exists here to release.
        speechRecognizer.destroy();
    }
    private void loadInterstitial(){
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_melmetia_conversion_translate_id));
        // The ad request comes from ConsentSDK; if it has not loaded by the time the user leaves,
        // onBackPressed skips the ad.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
