/*
 * Main text-translation screen: it loads the saved source and target language codes from shared
 * preferences into a view model that other screens reach through the static translateViewModel
 * field, and translates the typed text when asked. onCreate must build that view model before
 * init, resize and click run, and before another screen such as the voice screen reads it. The
 * language buttons open a selection screen for a result. onActivityResult then takes the chosen
 * language from the static tmpLang, saves its code and updates both the view model and the label.
 * Other buttons open the voice, conversation, camera and web screens, or start a floating overlay
 * service once overlay permission is held.
 */
package melmetia.bvb.altranslator;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class MELMETIA_TextTranslatePage extends AppCompatActivity
{
    /**
     * Kept as a field so the anonymous listeners below can pass the activity as a Context.
     */
    Context cn=this;

    TextView btnslang,btndlang,settext;
    EditText edttext;
    ImageView btntranslate,btnvoice,btnconversation,btnimage,btnoverlay,btnweb;

    LinearLayout layprogress;

    /**
     * Request codes that route results in onActivityResult; each activity receives results only
     * for the requests it started itself.
     */
    private static final int REQ_SLANG=10;
    private static final int REQ_DLANG=11;
    private static final int REQ_OVERLAY=12;

    /**
     * Static so the voice screen can share its sourceLang and targetLang holders; it is null until
     * this activity's onCreate has run, and each new instance of this activity replaces it.
     */
    public static MELMETIA_TranslateViewModel translateViewModel;

    /**
     * Static hand-off slot for a chosen language: onActivityResult here and in the voice screen
     * read it when a selection screen returns RESULT_OK. It starts as the view model's initial
     * source language, taken before the saved preferences overwrite that value.
     */
    public static MELMETIA_TranslateViewModel.Language tmpLang;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_text_translate_page);

        translateViewModel=new MELMETIA_TranslateViewModel(this.getApplication());
        tmpLang=translateViewModel.sourceLang.getValue();

        // init must run first because resize and click use the views it looks up.
        init();
        resize();
        click();

        // Constructed before the static MyUtils.pref and MyUtils.editor are used below and in
        // onActivityResult.
        new MELMETIA_MyUtils(cn);

        // Both languages fall back to code "en" when nothing has been saved yet.
        String slang=MELMETIA_MyUtils.pref.getString("slang","en");
        String dlang=MELMETIA_MyUtils.pref.getString("dlang","en");

        translateViewModel.sourceLang.setValue(new MELMETIA_TranslateViewModel.Language(slang));
        translateViewModel.targetLang.setValue(new MELMETIA_TranslateViewModel.Language(dlang));

        btnslang.setText(translateViewModel.sourceLang.getValue().getDisplayName());
        btndlang.setText(translateViewModel.targetLang.getValue().getDisplayName());

    }

    private void click()
    {

        btnweb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(cn,MELMETIA_WebStart.class));
            }
        });
        btnoverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              popUpTranslate();
            }
        });

        btnimage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(cn,MELMETIA_CameraPage.class));
            }
        });

        btnconversation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(cn,MELMETIA_ConversationTranslate.class));
            }
        });

        btnvoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(cn,MELMETIA_VoiceTranslate.class));
            }
        });

        btnslang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the current code as the extra "code"; the answer is handled under
                // REQ_SLANG in onActivityResult.
                startActivityForResult(new Intent(cn,MELMETIA_SelectLanguagePage.class).putExtra("code",translateViewModel.sourceLang.getValue().getCode()),REQ_SLANG);
            }
        });

        btndlang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(cn,MELMETIA_SelectLanguagePage.class).putExtra("code",translateViewModel.targetLang.getValue().getCode()),REQ_DLANG);
            }
        });

        // Swallow clicks while the progress overlay is shown
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btntranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text=edttext.getText().toString();

                // Empty input shows a toast instead of calling translate.
                if (text.length()>0)
                {
                    translate(text);
                }
                else
                {
                    MELMETIA_MyUtils.Toast(cn,"Enter text");
                }

            }
        });


    }

    /**
     * Starts the floating widget service when overlay permission is held, otherwise sends the user
     * to grant it; the REQ_OVERLAY result calls this method again only if the permission is now
     * granted.
     */
    private void popUpTranslate()
    {
        if (MELMETIA_MyUtils.checkoverlay(this))
        {
            Intent floatingServiceIntent = new Intent(cn, MELMETIA_FloatingWidgetService.class);
            // On Android 8.0 and later the service is started with startForegroundService, which
            // obliges the service to call startForeground shortly after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundService(floatingServiceIntent);
            }
            else
            {
                startService(floatingServiceIntent);
            }
        }
        else
        {
            MELMETIA_MyUtils.getOverlayPermission(this,REQ_OVERLAY);
        }
    }

    /**
     * Shows the progress overlay, which also swallows clicks, sets the source text on the view
     * model and starts an asynchronous translation; both the success and the failure listener hide
     * the overlay again, so the screen stays blocked until one of them runs.
     */
    private void translate(String text)
    {

        layprogress.setVisibility(View.VISIBLE);

        translateViewModel.sourceText.setValue(text);

        translateViewModel.translate().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s)
            {
                Log.e("AAA","Translate : "+s);
                settext.setText(s);
                layprogress.setVisibility(View.GONE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                MELMETIA_MyUtils.Toast(cn,"Fail Translate");
                Log.e("AAA","Fail Translate");

                layprogress.setVisibility(View.GONE);
            }
        });

        Log.e("AAA","");

    }

    private void resize()
    {

        MELMETIA_MyUtils.setsize(cn,edttext,1080,300);
        MELMETIA_MyUtils.setsize(cn,settext,1080,300);

        MELMETIA_MyUtils.setsize(cn,btnvoice,464,246);
        MELMETIA_MyUtils.setsize(cn,btnconversation,464,246);
        MELMETIA_MyUtils.setsize(cn,btnimage,464,246);
        MELMETIA_MyUtils.setsize(cn,btnoverlay,464,246);

        MELMETIA_MyUtils.setsize(cn,btntranslate,116,true);

        // Scales the label height from a 1920-pixel-tall design; the multiplication comes first,
        // so on a 2400-pixel screen 2400*78/1920 = 187200/1920 gives 97 pixels after integer
        // division.
        btnslang.getLayoutParams().height=cn.getResources().getDisplayMetrics().heightPixels*78/1920;
        btndlang.getLayoutParams().height=cn.getResources().getDisplayMetrics().heightPixels*78/1920;

        ConstraintLayout layslang=findViewById(R.id.layslang);
        ConstraintLayout laydlang=findViewById(R.id.laydlang);

        MELMETIA_MyUtils.setsize(cn,layslang,986,514);
        MELMETIA_MyUtils.setsize(cn,laydlang,986,514);

        MELMETIA_MyUtils.setmargin(cn,laydlang,0,20,0,0);

    }

    private void init()
    {

        btnslang=findViewById(R.id.btnslang);
        btndlang=findViewById(R.id.btndlang);

        settext=findViewById(R.id.settext);
        edttext=findViewById(R.id.edttext);

        btntranslate=findViewById(R.id.btntranslate);

        layprogress=findViewById(R.id.layprogress);

        btnvoice=findViewById(R.id.btnvoice);
        btnconversation=findViewById(R.id.btnconversation);

        btnimage=findViewById(R.id.btnimage);
        btnoverlay=findViewById(R.id.btnoverlay);

        btnweb=findViewById(R.id.btnweb);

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

        // A language change is applied only when the selection screen returns RESULT_OK; a
        // cancelled selection leaves the language as it was.
        if (REQ_SLANG==requestCode && resultCode==RESULT_OK)
        {

            // commit writes the code synchronously, so onCreate restores this choice the next time
            // the screen opens.
            MELMETIA_MyUtils.editor.putString("slang",tmpLang.getCode());
            MELMETIA_MyUtils.editor.commit();

            translateViewModel.sourceLang.setValue(tmpLang);
            btnslang.setText(tmpLang.getDisplayName());

        }
        else if (REQ_DLANG==requestCode && resultCode==RESULT_OK)
        {
            MELMETIA_MyUtils.editor.putString("dlang",tmpLang.getCode());
            MELMETIA_MyUtils.editor.commit();

            translateViewModel.targetLang.setValue(tmpLang);
            btndlang.setText(tmpLang.getDisplayName());

        }
        else if (requestCode==REQ_OVERLAY)
        {
            // Overlay results are judged by checking the permission again, not by resultCode.
            if (MELMETIA_MyUtils.checkoverlay(this))
            {
                popUpTranslate();
            }
        }
    }

}
