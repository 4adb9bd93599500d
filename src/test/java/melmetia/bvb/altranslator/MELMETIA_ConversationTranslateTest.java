/*
 * Checks the two-sided conversation page, where each half has its own language button and
 * microphone button. Speech on one half appears there and is translated into the other half's
 * language. Starting one half's recognizer destroys the other's.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.idle;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.pickLanguage;
import static melmetia.bvb.altranslator.MELMETIA_VoiceTranslateTest.speech;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class MELMETIA_ConversationTranslateTest
{
    private static String text(MELMETIA_ConversationTranslate page, int id)
    {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Speaks on one half: the recognizer listens in that half's language, and shows the start/stop art. */
    private static ShadowSpeechRecognizer speak(MELMETIA_ConversationTranslate page, int button, String language, String said)
    {
        ImageView start=page.findViewById(button);
        start.performClick();
        // Each tap builds a new recognizer, so the latest one belongs to this tap.
        ShadowSpeechRecognizer recognizer=shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer must listen in the half's language, given as a code such as en or de.
        assertEquals(language,recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Between ready and end of speech, the tapped button shows the stop image.
        assertEquals(R.drawable.stop_button,shadowOf(start.getDrawable()).getCreatedFromResId());
        recognizer.triggerOnEndOfSpeech();
        assertEquals(R.drawable.start_button4,shadowOf(start.getDrawable()).getCreatedFromResId());
        recognizer.triggerOnResults(speech(said));
        idle();
        return recognizer;
    }

    @Test
    public void eachHalfIsTranslatedOntoTheOtherInItsLanguage()
    {
        Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup();
        ActivityController<MELMETIA_ConversationTranslate> controller=Robolectric.buildActivity(MELMETIA_ConversationTranslate.class).setup();
        MELMETIA_ConversationTranslate page=controller.get();
        page.findViewById(R.id.btndownlang).performClick();
        pickLanguage(page,MELMETIA_SelectLanguagePage2.class,"de");
        // The upper half keeps English, the view model's starting source language.
        assertEquals("English",text(page,R.id.btnuplang));
        assertEquals("German",text(page,R.id.btndownlang));

        ShadowSpeechRecognizer upper=speak(page,R.id.btnupstart,"en","Good morning");
        assertEquals("Good morning",text(page,R.id.setup));
        // The speaker's words stay on their own half; the other half gets them translated into
        // German.
        assertEquals("[de] Good morning",text(page,R.id.setdown));

        ShadowSpeechRecognizer lower=speak(page,R.id.btndownstart,"de","Danke");
        // Starting the lower recognizer destroyed the upper one, so only one listens at a time.
        assertTrue(upper.isDestroyed());
        assertEquals("Danke",text(page,R.id.setdown));
        assertEquals("[en] Danke",text(page,R.id.setup));
        controller.destroy();
        // Destroying the page also destroys the recognizer it still holds.
        assertTrue(lower.isDestroyed());
    }
}
