/*
 * Drives the text translation page with Robolectric: picks a target language through the picker,
 * translates, checks the picker's marks and checks that the choice outlives the page. It also
 * covers empty input and a translation that fails. Pages share state through the static
 * translateViewModel and the preferences behind MELMETIA_MyUtils.editor, so a page built later
 * sees what an earlier one stored.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.idle;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.languageRow;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.next;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.pickLanguage;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.nl.translate.TranslateLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MELMETIA_TextTranslatePageTest
{
    private static String text(android.app.Activity activity, int id)
    {
        // Buttons such as btnslang work here too because Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedTargetIsShownMarkedKeptAndTranslatedInto()
    {
        MELMETIA_TextTranslatePage page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        // The source language starts out as English.
        assertEquals("English",text(page,R.id.btnslang));

        page.findViewById(R.id.btndlang).performClick();
        // Opens the picker from the intent the click started, taps the "fr" row and feeds the
        // picker's result back to this page.
        pickLanguage(page,MELMETIA_SelectLanguagePage.class,"fr");
        assertEquals("French",text(page,R.id.btndlang));

        ((EditText) page.findViewById(R.id.edttext)).setText("Good morning");
        page.findViewById(R.id.btntranslate).performClick();
        // The translator's tasks are already complete, but their listeners run on the main looper,
        // so it must be idled before checking.
        idle();
        // The translator returns the text prefixed with the target code whenever source and target
        // differ, so English to French gives "[fr] Good morning".
        assertEquals("[fr] Good morning",text(page,R.id.settext));
        assertEquals(View.GONE,page.findViewById(R.id.layprogress).getVisibility());

        page.findViewById(R.id.btndlang).performClick();
        RecyclerView list=next(page,MELMETIA_SelectLanguagePage.class).findViewById(R.id.recyclerView);
        // The picker shows one row per code in TranslateLanguage.getAllLanguages().
        assertEquals(TranslateLanguage.getAllLanguages().size(),list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE,languageRow(list,"fr").findViewById(R.id.btndone).getVisibility());
        // Rows that are not the current target keep the check's space as INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE,languageRow(list,"en").findViewById(R.id.btndone).getVisibility());

        // A fresh page instance still shows French, and the shared view model still holds "fr".
        MELMETIA_TextTranslatePage again=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        assertEquals("French",text(again,R.id.btndlang));
        assertEquals("fr",MELMETIA_TextTranslatePage.translateViewModel.targetLang.getValue().getCode());
    }

    @Test
    public void emptyTextAndFailedTranslationAreReported()
    {
        MELMETIA_TextTranslatePage page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        // With the input field left empty, the click only raises a toast and never shows the
        // progress overlay.
        page.findViewById(R.id.btntranslate).performClick();
        idle();
        assertEquals("Enter text",ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE,page.findViewById(R.id.layprogress).getVisibility());

        // A stored target language that the engine has no model for makes the translation fail.
        MELMETIA_MyUtils.editor.putString("dlang","xx").commit();
        page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        ((EditText) page.findViewById(R.id.edttext)).setText("Good morning");
        page.findViewById(R.id.btntranslate).performClick();
        idle();
        // downloadModelIfNeeded rejects codes missing from getAllLanguages, so the page reports
        // the failure and leaves the output empty.
        assertEquals("Fail Translate",ShadowToast.getTextOfLatestToast());
        assertEquals("",text(page,R.id.settext));
        assertEquals(View.GONE,page.findViewById(R.id.layprogress).getVisibility());
    }
}
