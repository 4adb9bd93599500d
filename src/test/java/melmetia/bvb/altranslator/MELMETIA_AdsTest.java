/*
 * Checks that opening the app brings the process to the foreground, which leaves an app-open ad
 * request pending. It also checks that backing out of the source language picker keeps English.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.next;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MELMETIA_AdsTest
{
    @Test
    public void foregroundRequestsAppOpenAdAndBackWithoutAdCancelsPicker()
    {
        // Robolectric installs no manifest provider; a phone starts lifecycle-process's one with the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,"melmetia.bvb.altranslator.lifecycle-process");
        MELMETIA_TextTranslatePage page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        // RESUMED means the observer has already seen ON_START.
        assertEquals(Lifecycle.State.RESUMED,ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // No ad was loaded yet, so onStart fetched, and the callback stays set while the request
        // is pending.
        assertNotNull(((MELMETIA_MyApplication) RuntimeEnvironment.getApplication()).appOpenManager.loadCallback);

        page.findViewById(R.id.btnslang).performClick();
        MELMETIA_SelectLanguagePage picker=next(page,MELMETIA_SelectLanguagePage.class);
        picker.findViewById(R.id.btnback).performClick();
        // The back button cancels instead of returning a language.
        assertEquals(Activity.RESULT_CANCELED,shadowOf(picker).getResultCode());
        returnResult(page,picker);
        // English is the view model's starting source language, unchanged by the cancelled pick.
        assertEquals("English",((TextView) page.findViewById(R.id.btnslang)).getText().toString());
    }
}
