/*
 * Checks the floating translator. The text page starts the overlay service once drawing over other
 * apps is allowed. The service runs in the foreground and adds a bubble, a panel and a remove
 * target to the window manager. The panel translates typed and copied text into a chosen language.
 * The service stops when the bubble is dropped on the target or its notification is tapped.
 */
package melmetia.bvb.altranslator;

import static melmetia.bvb.altranslator.MELMETIA_TestSupport.idle;
import static melmetia.bvb.altranslator.MELMETIA_TestSupport.pickLanguage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MELMETIA_FloatingWidgetServiceTest
{
    /** Creates and starts the service that the page started last. */
    private static ServiceController<MELMETIA_FloatingWidgetService> startedService(Activity page)
    {
        Intent intent=shadowOf(page.getApplication()).getNextStartedService();
        assertEquals(MELMETIA_FloatingWidgetService.class.getName(),intent.getComponent().getClassName());
        // Delivers the intent as a start command with no flags and start id 1.
        ServiceController<MELMETIA_FloatingWidgetService> controller=Robolectric.buildService(MELMETIA_FloatingWidgetService.class,intent).create().startCommand(0,1);
        idle();
        return controller;
    }

    private static View overlayWith(MELMETIA_FloatingWidgetService service, int id)
    {
        // Searches the overlay roots the service added to the window manager and returns the one
        // holding the id, or null once it has been removed.
        for (View view:((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews())
        {
            if (view.findViewById(id)!=null)
            {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x)
    {
        // Every touch is at y 10, so only x changes between events.
        view.dispatchTouchEvent(MotionEvent.obtain(0,0,action,x,10,0));
        idle();
    }

    @Test
    public void bubbleOpensPanelThatTranslatesTypedAndCopiedTextAndDropOnRemoveStopsIt()
    {
        // With drawing allowed, the overlay button starts the service at once instead of asking.
        ShadowSettings.setCanDrawOverlays(true);
        MELMETIA_TextTranslatePage page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        // A translation into French puts the French model on the device.
        page.findViewById(R.id.btndlang).performClick();
        pickLanguage(page,MELMETIA_SelectLanguagePage.class,"fr");
        ((EditText) page.findViewById(R.id.edttext)).setText("Hi");
        page.findViewById(R.id.btntranslate).performClick();
        idle();

        page.findViewById(R.id.btnoverlay).performClick();
        ServiceController<MELMETIA_FloatingWidgetService> controller=startedService(page);
        MELMETIA_FloatingWidgetService service=controller.get();
        // The service has gone foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        View bubble=overlayWith(service,R.id.btnround).findViewById(R.id.btnround);
        touch(bubble,MotionEvent.ACTION_DOWN,10);
        // Down and up at the same x count as a tap, which opens the panel.
        touch(bubble,MotionEvent.ACTION_UP,10);

        View panel=overlayWith(service,R.id.settitle);
        EditText edttext=panel.findViewById(R.id.edttext);
        TextView settext=panel.findViewById(R.id.settext);
        edttext.setText("Good evening");
        edttext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Before a target is picked on the panel, the result repeats the input unchanged.
        assertEquals("Good evening",settext.getText().toString());

        TextView btndlang=panel.findViewById(R.id.btndlang);
        btndlang.performClick();
        idle();
        RecyclerView list=panel.findViewById(R.id.recyclerView);
        // The language button shows the list over the panel.
        assertEquals(View.VISIBLE,panel.findViewById(R.id.laylang).getVisibility());
        for (int position=0;position<list.getAdapter().getItemCount();position++)
        {
            // Only rows near the screen are bound, so each position is scrolled into view before
            // its holder is looked up.
            list.scrollToPosition(position);
            idle();
            View row=list.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) row.findViewById(R.id.setlang)).getText().toString().equals("French"))
            {
                row.performClick();
                break;
            }
        }
        idle();
        assertEquals("French",btndlang.getText().toString());
        assertEquals(View.GONE,panel.findViewById(R.id.laylang).getVisibility());
        // Choosing French hides the list, labels the button and translates the current input
        // again.
        assertEquals("[fr] Good evening",settext.getText().toString());

        ((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied","See you"));
        idle();
        // A new clipboard clip is copied into the input and translated without pressing done.
        assertEquals("See you",edttext.getText().toString());
        assertEquals("[fr] See you",settext.getText().toString());

        // A drag of the panel to the right leaves a tapped bubble on the left.
        View title=panel.findViewById(R.id.settitle);
        touch(title,MotionEvent.ACTION_DOWN,10);
        touch(title,MotionEvent.ACTION_MOVE,310);
        // A 300 pixel drag, from x 10 to 310.
        touch(title,MotionEvent.ACTION_UP,310);
        touch(bubble,MotionEvent.ACTION_DOWN,10);
        touch(bubble,MotionEvent.ACTION_UP,10);
        assertEquals(0,((WindowManager.LayoutParams) overlayWith(service,R.id.btnround).getLayoutParams()).x);

        // Dragged onto the remove target, which sits mid-screen, the bubble turns it red and stops the service.
        int target=service.getResources().getDisplayMetrics().widthPixels/2-100;
        touch(bubble,MotionEvent.ACTION_DOWN,10);
        // On a 1080 pixel wide screen the target is 440, so the move goes from x 10 to 465, which
        // is 455 pixels on.
        touch(bubble,MotionEvent.ACTION_MOVE,10+target+15);
        View remove=overlayWith(service,R.id.btnremove).findViewById(R.id.btnremove);
        assertEquals(R.drawable.rounded_red,shadowOf(remove.getBackground()).getCreatedFromResId());
        // Hovering alone does not stop the service; only the release over the target does.
        assertFalse(shadowOf(service).isStoppedBySelf());
        touch(bubble,MotionEvent.ACTION_UP,10+target+15);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Destroying the service removed the bubble and the panel from the window manager.
        assertNull(overlayWith(service,R.id.btnround));
        assertNull(overlayWith(service,R.id.settitle));
    }

    @Test
    public void withoutPermissionAskedForThenStartedAndStoppedFromItsNotification()
    {
        // Without the permission, the overlay button opens the system screen for this package
        // instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false);
        MELMETIA_TextTranslatePage page=Robolectric.buildActivity(MELMETIA_TextTranslatePage.class).setup().get();
        page.findViewById(R.id.btnoverlay).performClick();
        Intent ask=shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,ask.getAction());
        assertEquals("package:melmetia.bvb.altranslator",ask.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Permission is granted before the result returns. The service starts even though the
        // result is RESULT_CANCELED, so the allowed state decides, not the result code.
        shadowOf(page).receiveResult(ask,Activity.RESULT_CANCELED,null);
        ServiceController<MELMETIA_FloatingWidgetService> controller=startedService(page);

        Notification notification=shadowOf(controller.get()).getLastForegroundNotification();
        // Sends the notification's saved content intent back as a second start command, id 2,
        // which makes the service stop itself.
        controller.withIntent(shadowOf(notification.contentIntent).getSavedIntent()).startCommand(0,2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
