/*
 * Sets Japanese as the target on the text page, then opens the web entry page through the Web
 * button. Confirming an empty link field starts nothing. A typed link opens the web page, whose
 * WebView loads Google Translate's page proxy with automatic source detection, the chosen target
 * and the link encoded as a query value.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.next;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.pickLanguage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MELMETIA_WebTraslateTest
{
    @Test
    public void typedLinkOpensThePageTranslatedAndEmptyFieldOpensNothing()
    {
        MELMETIA_TextTranslatePage page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        page.findViewById(R.id.btndlang).performClick();
        pickLanguage(page,MELMETIA_SelectLanguagePage.class,"ja");

        page.findViewById(R.id.btnweb).performClick();
        MELMETIA_WebStart start=next(page,MELMETIA_WebStart.class);
        EditText link=start.findViewById(R.id.edttext);
        link.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // peekNextStartedActivity leaves the queue untouched, and null means no activity was
        // started.
        assertNull(shadowOf(start).peekNextStartedActivity());

        link.setText("https://example.com/news?id=1");
        link.onEditorAction(EditorInfo.IME_ACTION_DONE);
        WebView webView=next(start,MELMETIA_WebTraslate.class).findViewById(R.id.webView);
        // The link is URL-encoded before being placed in u: ":" becomes %3A, "/" %2F, "?" %3F and
        // "=" %3D, while tl carries the picked "ja".
        assertEquals("https://translate.google.com/translate?sl=auto&tl=ja&u=https%3A%2F%2Fexample.com%2Fnews%3Fid%3D1",
                shadowOf(webView).getLastLoadedUrl());
    }
}
