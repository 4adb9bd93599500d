/*
 * Tests the voice page. A target language is picked through the second picker, and speech is
 * driven through Robolectric's shadow recognizer. The test checks that the music stream is muted
 * only while speech is captured and that the top recognition result is translated. Text typed and
 * confirmed with the keyboard's Done action is translated too. Destroying the activity must
 * destroy its recognizer.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.idle;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.pickLanguage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MELMETIA_VoiceTranslateTest
{
    /**
     * Builds a recognition result bundle with the hypotheses in the given order, the first being
     * the best match.
     */
    static Bundle speech(String... texts)
    {
        Bundle results=new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,new ArrayList<>(Arrays.asList(texts)));
        return results;
    }

    @Test
    public void speechAndTypedTextAreTranslatedWithTheCaptureMuted()
    {
        // Set up first because languageRow, used by pickLanguage, looks positions up in this
        // page's static translateViewModel.
        Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup();
        ActivityController<MELMETIA_VoiceTranslate> controller=Robolectric.buildActivity(MELMETIA_VoiceTranslate.class).setup();
        MELMETIA_VoiceTranslate voice=controller.get();
        TextView settext=voice.findViewById(R.id.settext);
        EditText edttext=voice.findViewById(R.id.edttext);
        voice.findViewById(R.id.btndlang).performClick();
        pickLanguage(voice,MELMETIA_SelectLanguagePage2.class,"es");
        assertEquals("Spanish",((TextView) voice.findViewById(R.id.btndlang)).getText().toString());

        AudioManager audio=voice.getSystemService(AudioManager.class);
        // This is the recognizer the voice page created during setup, fetched before the click.
        ShadowSpeechRecognizer recognizer=shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        voice.findViewById(R.id.btnvoice).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The recognizer is asked for the source language, which defaults to English.
        assertEquals("en",recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnEndOfSpeech();
        // Sound comes back at end of speech, before any results arrive.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        recognizer.triggerOnResults(speech("Good night","Good light"));
        idle();
        // Only the first of the two hypotheses is put into the input field and translated.
        assertEquals("Good night",edttext.getText().toString());
        assertEquals("[es] Good night",settext.getText().toString());

        edttext.setText("Thank you");
        // The Done action on the input field translates typed text without pressing a button.
        edttext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("[es] Thank you",settext.getText().toString());

        controller.destroy();
        assertTrue(recognizer.isDestroyed());
    }
}
