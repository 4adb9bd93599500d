/*
 * Voice translation screen: speech captured by the platform SpeechRecognizer, or text confirmed
 * with the keyboard's Done action, goes into a local view model and is translated, and the result
 * is shown below. The view model's language holders are the same LiveData objects as those of the
 * text screen's static view model, so language changes made here set values on that shared state,
 * while saved preferences stay untouched. The music stream is muted when listening starts and
 * unmuted when speech ends, fails or is stopped by the user. Leaving the screen first shows an
 * interstitial ad if one has finished loading.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class MELMETIA_VoiceTranslate extends AppCompatActivity
{

    Context cn=this;

    TextView btnslang,btndlang,settext;
    EditText edttext;

    LinearLayout layprogress;

    ImageView btnvoice;

    /**
     * A local instance whose language holders are replaced in onCreate by those of the text
     * screen; its sourceText stays local.
     */
    MELMETIA_TranslateViewModel translateViewModel;

    private static final int REQ_SLANG=10;
    private static final int REQ_DLANG=11;

    private SpeechRecognizer speechRecognizer;
    private Intent speechRecognizerIntent;
    private AudioManager audioManager;
    /**
     * Set to true when the recogniser is ready and false at end of speech. The mic button uses it
     * to choose between stop and start. onError resets it too.
     */
    Boolean isrecording=false;


    /**
     * Loading starts in onCreate; onBackPressed shows the ad only if loading has finished.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_voice_translate);

        init();
        resize();
        click();
        loadInterstitial();

        audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);

        translateViewModel=new MELMETIA_TranslateViewModel(this.getApplication());

        // Requires the text screen's onCreate to have run already in this process, because its
        // static view model is read here; the holders are shared objects, not copies.
        translateViewModel.sourceLang=MELMETIA_TextTranslatePage.translateViewModel.sourceLang;
        translateViewModel.targetLang=MELMETIA_TextTranslatePage.translateViewModel.targetLang;

        btnslang.setText(translateViewModel.sourceLang.getValue().getDisplayName());
        btndlang.setText(translateViewModel.targetLang.getValue().getDisplayName());


        // Created once here and released in onDestroy.
        speechRecognizer=SpeechRecognizer.createSpeechRecognizer(cn);
        speechRecognizerIntent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // A source language changed later on this screen is put on this intent in onActivityResult.
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,translateViewModel.sourceLang.getValue().getCode());
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getPackageName());

        speechRecognizer.setRecognitionListener(new RecognitionListener()
        {
            @Override
            public void onReadyForSpeech(Bundle params) {
                isrecording=true;
            }

            @Override
            public void onBeginningOfSpeech()
            {

            }

            @Override
            public void onRmsChanged(float rmsdB)
            {

            }

            @Override
            public void onBufferReceived(byte[] buffer)
            {

            }

            @Override
            public void onEndOfSpeech()
            {
                // Restores the music stream muted when listening started; onError also ends up
                // here.
                isrecording=false;
                unmute();
            }

            @Override
            public void onError(int error)
            {
                // An error is handled as end of speech, so the flag is cleared and the stream
                // unmuted.
                onEndOfSpeech();
            }

            @Override
            public void onResults(Bundle results)
            {

                // The list holds the recogniser's hypotheses; only the first one is used.
                ArrayList<String> texts=results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                if (texts.size()>0)
                {
                    layprogress.setVisibility(View.VISIBLE);

                    String spokenText=texts.get(0);
                    edttext.setText(spokenText);

                    // Moves the cursor to the end of the inserted text.
                    edttext.setSelection(spokenText.length());

                    // The recognised text replaces the source text and the translation runs
                    // asynchronously; both listeners hide the progress overlay shown above.
                    translateViewModel.sourceText.setValue(spokenText);

                    translateViewModel.translate().addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s)
                        {
                            layprogress.setVisibility(View.GONE);
                            settext.setText(s);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e)
                        {
                            layprogress.setVisibility(View.GONE);
                            MELMETIA_MyUtils.Toast(cn,"fail Translate");
                        }
                    });

                }

            }

            @Override
            public void onPartialResults(Bundle partialResults)
            {

            }

            @Override
            public void onEvent(int eventType, Bundle params)
            {

            }
        });

        edttext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action translates, and only when the field holds some text.
                if(actionId== EditorInfo.IME_ACTION_DONE)
                {
                    String typedText=edttext.getText().toString();

                    if (typedText.length()>0)
                    {
                        translateViewModel.sourceText.setValue(typedText);

                        translateViewModel.translate().addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String s)
                            {
                                layprogress.setVisibility(View.GONE);
                                settext.setText(s);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e)
                            {
                                layprogress.setVisibility(View.GONE);
                                MELMETIA_MyUtils.Toast(cn,"fail Translate");
                            }
                        });

                    }

                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for Done still runs.
                return false;
            }
        });

    }

    private void click()
    {
        btnslang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the second selection screen; its result arrives in onActivityResult, which
                // reads the chosen language from the text screen's static tmpLang.
                startActivityForResult(new Intent(cn,MELMETIA_SelectLanguagePage2.class).putExtra("code",translateViewModel.sourceLang.getValue().getCode()),REQ_SLANG);
            }
        });

        btndlang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(cn,MELMETIA_SelectLanguagePage2.class).putExtra("code",translateViewModel.targetLang.getValue().getCode()),REQ_DLANG);
            }
        });

        // Swallow clicks while the progress overlay is shown
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

            }
        });

        btnvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Toggles listening by the isrecording flag; the flag is cleared later by
                // onEndOfSpeech, not here.
                if (isrecording)
                {
                    speechRecognizer.stopListening();
                    unmute();
                }
                else
                {
                    // Muting before startListening keeps the music stream silent for the whole
                    // listening session.
                    mute();
                    speechRecognizer.startListening(speechRecognizerIntent);
                }
            }
        });

    }

    private void resize()
    {

        ImageView btnswap=findViewById(R.id.btnswap);

        MELMETIA_MyUtils.setsize(cn,btnswap,114,64);

        MELMETIA_MyUtils.setsize(cn,edttext,986,514);
        MELMETIA_MyUtils.setsize(cn,settext,986,514);

        MELMETIA_MyUtils.setsize(cn,btnvoice,220,true);

        MELMETIA_MyUtils.setmargin(cn,settext,0,20,0,0);

        MELMETIA_MyUtils.setmargin(cn,btnvoice,0,50,0,0);
    }

    private void init()
    {

        btnslang=findViewById(R.id.btnslang);
        btndlang=findViewById(R.id.btndlang);

        settext=findViewById(R.id.settext);
        edttext=findViewById(R.id.edttext);

        layprogress=findViewById(R.id.layprogress);

        btnvoice=findViewById(R.id.btnvoice);

        ImageView btnback=findViewById(R.id.btnback);
        MELMETIA_MyUtils.setsize(cn,btnback,80,true);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK changes a language; unlike on the text screen, the choice is not written
        // to preferences.
        if (REQ_SLANG==requestCode && resultCode==RESULT_OK)
        {
            translateViewModel.sourceLang.setValue(MELMETIA_TextTranslatePage.tmpLang);
            btnslang.setText(MELMETIA_TextTranslatePage.tmpLang.getDisplayName());
            // Replaces the recogniser's language extra so the next startListening uses the new
            // source language; a session that is already listening keeps the old one.
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,MELMETIA_TextTranslatePage.tmpLang.getCode());

        }
        else if (REQ_DLANG==requestCode && resultCode==RESULT_OK)
        {

            // Only the source language affects recognition, so a target change leaves the
            // recogniser intent as it is.
            translateViewModel.targetLang.setValue(MELMETIA_TextTranslatePage.tmpLang);
            btndlang.setText(MELMETIA_TextTranslatePage.tmpLang.getDisplayName());
        }

    }

    @Override
    public void onBackPressed()
    {
        // With a loaded ad the activity finishes when the ad is closed; otherwise it leaves at
        // once.
        if (interstitialAd.isLoaded())
        {
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    finish();
                }
            });
            interstitialAd.show();
        }
        else
        {
            super.onBackPressed();
            finish();
        }
    }

    private void loadInterstitial()
    {
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_melmetia_voice_translate_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the recogniser created in onCreate; it cannot be used after this call.
        speechRecognizer.destroy();
    }

    /**
     * Affects only the music stream; flag 0 means no volume panel is shown.
     */
    private void mute()
    {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_MUTE,0);
    }

    private void unmute()
    {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_UNMUTE,0);
    }


}
