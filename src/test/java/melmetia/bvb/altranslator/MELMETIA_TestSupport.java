package melmetia.bvb.altranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.List;

/** Moves between screens the way the system would, for the tests. */
final class MELMETIA_TestSupport
{
    private MELMETIA_TestSupport()
    {
    }

    static void idle()
    {
        // Runs everything queued on the main looper, so effects that are posted, such as task
        // results and view posts, take place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that the given one started last, with the Intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> type)
    {
        // This consumes the Intent, so a second call sees the one started after it; null here
        // fails with a NullPointerException below.
        Intent intent=shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(),intent.getComponent().getClassName());
        T activity=Robolectric.buildActivity(type,intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void returnResult(Activity caller, Activity finished)
    {
        assertTrue(finished.isFinishing());
        // finished.getIntent() identifies the request, so receiveResult can match it to the
        // caller's start for result and its request code.
        shadowOf(caller).receiveResult(finished.getIntent(),shadowOf(finished).getResultCode(),shadowOf(finished).getResultIntent());
        idle();
    }

    /** The row of the language with the given code in a list of languages. */
    static View languageRow(RecyclerView list, String code)
    {
        List<MELMETIA_TranslateViewModel.Language> languages=MELMETIA_TextTranslatePage.translateViewModel.getAvailableLanguages();
        int position=0;
        // Runs past the end and throws if the code is not in the list.
        while (!languages.get(position).getCode().equals(code))
        {
            position++;
        }
        // A row that is off screen has no view holder until it is scrolled to and laid out by
        // idle().
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a language on a picker opened by the caller, and returns to the caller. */
    static void pickLanguage(Activity caller, Class<? extends Activity> picker, String code)
    {
        Activity page=next(caller,picker);
        // This assumes the picker's rows follow the order of getAvailableLanguages.
        languageRow(page.findViewById(R.id.recyclerView),code).performClick();
        returnResult(caller,page);
    }
}
