/*
 * Runs a foreground service that draws a draggable floating bubble over other apps and, when the
 * bubble is tapped, a translation panel with an input field, an output field and language pickers.
 * Clipboard changes feed the copied text into the panel and translate it through the view model,
 * and the result is written into the output view. Dragging the bubble adds a temporary remove
 * target near the horizontal centre. Releasing the bubble over it stops the service; otherwise the
 * bubble snaps to the nearest side edge. onCreate must set the window manager and inflater before
 * the bubble is added, and onDestroy detaches every overlay still attached.
 */
package melmetia.bvb.altranslator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melmetia.bvb.altranslator.InterfaceFol.MELMETIA_OnMyCommonItem;

public class MELMETIA_FloatingWidgetService extends Service {

    /**
     * Notification id passed to startForeground.
     */
    private static final int NOTIF_ID = 1;
    /**
     * Action set on the notification's PendingIntent; onStartCommand compares it ignoring case and
     * stops the service.
     */
    private static final String OFF = "OFF";

    /**
     * The three overlay roots. MovableView exists from onCreate on, TranslateView is null while
     * the panel is closed, and RemoveView is non-null only during a bubble gesture;
     * RoundButtonClick and onDestroy test these null states.
     */
    private View MovableView;
    private View TranslateView;
    private View RemoveView;
    private WindowManager mWindowManager;
    private LayoutInflater inflater;
    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    private ImageView btnremove;
    private ImageView btnround;
    private ClipboardManager clipboardManager;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance.
     */
    TextCopyListener textCopyListener;
    /**
     * Screen size in pixels, read once in onCreate; it places the panel and the remove target and
     * decides which edge the bubble snaps to.
     */
    int screenW;
    int screenH;
    /**
     * Panel input and output views, assigned only when the panel is first built; they stay null
     * until then, and the clipboard and language callbacks check this before translating.
     */
    private EditText edttext;
    private TextView settext;
    // drag state shared by both touch listeners
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Latest position computed during a drag; ACTION_DOWN seeds it with the current position, so a
     * tap without movement snaps from where the bubble already is.
     */
    int x_cord_Destination = 0;
    int y_cord_Destination = 0;
    /**
     * Holds the source language, the target language and the text to translate; translate() reads
     * them from here.
     */
    MELMETIA_TranslateViewModel translateViewModel;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The view model gets its default languages before the clipboard listener is registered,
        // because any clipboard change after that may call translate.
        translateViewModel = new MELMETIA_TranslateViewModel(getApplication());
        translateViewModel.sourceLang.setValue(new MELMETIA_TranslateViewModel.Language("en"));
        translateViewModel.targetLang.setValue(new MELMETIA_TranslateViewModel.Language("en"));
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        textCopyListener = new TextCopyListener();
        clipboardManager.addPrimaryClipChangedListener(textCopyListener);
        // Read before any overlay is built, because addRemoveView and addTranslateView position
        // themselves from these values.
        screenW = getResources().getDisplayMetrics().widthPixels;
        screenH = getResources().getDisplayMetrics().heightPixels;
        setUpNotification();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The window manager and inflater must already be assigned here: addMovableView calls
        // addView, and the touch handlers later reuse the stored inflater.
        addMovableView(inflater);
    }

    private View addMovableView(LayoutInflater inflater) {
        MovableView = inflater.inflate(R.layout.melmetia_pop_round, null);
        int LAYOUT_FLAG;

        // Overlay window type: TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With TOP|LEFT gravity, params.x and params.y are offsets from the top-left corner, which
        // the drag arithmetic in MoveTouch relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        btnround = MovableView.findViewById(R.id.btnround);
        MELMETIA_MyUtils.setsize(this, btnround, 200, true);
        btnround.setOnTouchListener(new MoveTouch());
        mWindowManager.addView(MovableView, params);
        // The caller in onCreate ignores the returned button.
        return btnround;
    }

    private View addTranslateView(LayoutInflater inflater) {
        int LAYOUT_FLAG;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts the panel halfway down the screen: on a 1920-pixel-high screen its top edge is at
        // y 960.
        params.y = screenH / 2;
        TranslateView = inflater.inflate(R.layout.melmetia_pop_translate, null);
        ConstraintLayout layMain = TranslateView.findViewById(R.id.laymain);
        edttext = TranslateView.findViewById(R.id.edttext);
        settext = TranslateView.findViewById(R.id.settext);
        ImageView btnclose = TranslateView.findViewById(R.id.btnclose);
        ImageView btnswap = TranslateView.findViewById(R.id.btnswap);
        MELMETIA_MyUtils.setsize(this, btnclose, 60, true);
        MELMETIA_MyUtils.setsize(this, btnswap, 90, true);
        MELMETIA_MyUtils.setsize(this, layMain, 796, 730);
        MELMETIA_MyUtils.setsize(this, edttext, 708, 156);
        MELMETIA_MyUtils.setsize(this, settext, 708, 156);
        MELMETIA_MyUtils.setmargin(this, edttext, 0, 40, 0, 0);
        ConstraintLayout laytop = TranslateView.findViewById(R.id.laytop);
        MELMETIA_MyUtils.setsize(this, laytop, 796, 128);
        TextView settitle = TranslateView.findViewById(R.id.settitle);
        // Only the title acts as a drag handle, so taps on the input and the buttons are not
        // turned into drags.
        settitle.setOnTouchListener(new MoveTouchTranslate());
        TextView btnslang = TranslateView.findViewById(R.id.btnslang);
        TextView btndlang = TranslateView.findViewById(R.id.btndlang);
        ConstraintLayout laylang = TranslateView.findViewById(R.id.laylang);

        edttext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Translates only on the Done action and only for non-empty text; returning false
                // lets the editor's default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String query = edttext.getText().toString();
                    if (query.length() > 0) {
                        translate(query);
                    }
                }
                return false;
            }
        });
        // One list serves both pickers; selectLangDialog sets a new adapter each time, and its
        // boolean argument decides which language is changed.
        RecyclerView recyclerView = TranslateView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        btnslang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLangDialog(btnslang, laylang, true, recyclerView);
            }
        });
        btndlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLangDialog(btndlang, laylang, false, recyclerView);
            }
        });
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared after removal so RoundButtonClick can build a fresh panel
                // and onDestroy does not remove this one again.
                removeView(TranslateView);
                TranslateView = null;
            }
        });
        mWindowManager.addView(TranslateView, params);
        return layMain;
    }

    /**
     * Copies each new primary clip into the panel's input and translates it.
     */
    class TextCopyListener implements ClipboardManager.OnPrimaryClipChangedListener {

        @Override
        public void onPrimaryClipChanged() {
            ClipData data = clipboardManager.getPrimaryClip();
            String texthere = "";
            // Walks every item but keeps only the last item's text; coerceToText turns non-text
            // items, such as URIs or intents, into text.
            for (int i = 0; data != null && i < data.getItemCount(); i++) {
                CharSequence text = data.getItemAt(i).coerceToText(MELMETIA_FloatingWidgetService.this);
                texthere = text.toString();
                Log.e("AAA", "");
            }
            // Does nothing until the panel has been built at least once, since edttext and settext
            // are assigned only there; an empty clip is also ignored.
            if (texthere.length() > 0 && edttext != null) {
                edttext.setText(texthere);
                translate(texthere);
            }
            Log.e("AAA", "");
        }
    }

    /**
     * Fills the shared list with the models the view model reports and shows it. Picking an entry
     * updates the tapped label, sets the source language when isslang is true and the target
     * language otherwise, retranslates the current input and hides the list.
     */
    private void selectLangDialog(TextView gtext, View laylang, Boolean isslang, RecyclerView recyclerView) {
        List<String> languageIdentifiers = translateViewModel.availableModels.getValue();
        // Sorts the view model's own list in place, so identifiers appear in alphabetical order.
        Collections.sort(languageIdentifiers);
        List<MELMETIA_TranslateViewModel.Language> languageList = new ArrayList<>();
        for (int i = 0; i < languageIdentifiers.size(); i++) {
            languageList.add(new MELMETIA_TranslateViewModel.Language(languageIdentifiers.get(i)));
        }
        laylang.setVisibility(View.VISIBLE);
        MELMETIA_Ad_AvailLang ad_availLang = new MELMETIA_Ad_AvailLang(MELMETIA_FloatingWidgetService.this, gtext.getText().toString(), languageList, new MELMETIA_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int position, Object item) {
                MELMETIA_TranslateViewModel.Language language = (MELMETIA_TranslateViewModel.Language) item;
                gtext.setText(language.getDisplayName());

                if (isslang) {
                    translateViewModel.sourceLang.setValue(language);
                } else {
                    translateViewModel.targetLang.setValue(language);
                }
                if (edttext != null) {
                    String query = edttext.getText().toString();
                    if (query.length() > 0) {
                        translate(query);
                    }
                }
                laylang.setVisibility(View.GONE);
            }
        });
        recyclerView.setAdapter(ad_availLang);
    }

    private View addRemoveView(LayoutInflater inflater) {
        RemoveView = inflater.inflate(R.layout.melmetia_pop_remove, null);
        int LAYOUT_FLAG;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        btnremove = RemoveView.findViewById(R.id.btnremove);
        MELMETIA_MyUtils.setsize(this, btnremove, 200, true);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Places the target 100 pixels left of the horizontal centre, so on a 1080-wide screen x
        // is 440; y stays 0 until ACTION_MOVE copies the bubble's y.
        params.x = screenW / 2 - 100;
        mWindowManager.addView(RemoveView, params);
        return btnremove;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each overlay is removed only if its field is non-null; closing the panel and releasing
        // the bubble clear their fields, so nothing is removed twice.
        if (textCopyListener != null)
            clipboardManager.removePrimaryClipChangedListener(textCopyListener);
        if (TranslateView != null)
            mWindowManager.removeView(TranslateView);
        if (RemoveView != null)
            mWindowManager.removeView(RemoveView);
        if (MovableView != null)
            mWindowManager.removeView(MovableView);
    }

    private void setUpNotification() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "channelid";
            String channelName = "channelname";
            // IMPORTANCE_LOW shows the notification without sound; it holds the foreground state
            // and the stop action.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLightColor(Color.BLUE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(this);
        }
        // Tapping the notification sends this intent back to the service, and onStartCommand stops
        // the service on the OFF action.
        Intent stopIntent = new Intent(this, MELMETIA_FloatingWidgetService.class);
        stopIntent.setAction(OFF);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        String mticker = getResources().getString(R.string.ticker_text);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Tranlate")
                .setContentTitle("App")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setTicker(mticker);
        // setOngoing keeps the notification from being swiped away while the service runs in the
        // foreground under NOTIF_ID.
        startForeground(NOTIF_ID, mBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, hence the check; any action other than
        // OFF keeps the service running.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            if (action.equalsIgnoreCase(OFF)) {
                stopSelf();
            }
        }
        return START_STICKY;
    }

    //rounded button moving view
    public class MoveTouch implements View.OnTouchListener {
        /**
         * A touch counts as a click only if it is released within 300 ms of touch-down; the
         * runnable clears the flag after that delay.
         */
        Boolean issingleClick = false;
        Handler handlerClick = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                issingleClick = false;
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both drag listeners write the shared drag fields, so each gesture resets them on
            // touch-down.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) MovableView.getLayoutParams();
            int x_cord = (int) event.getRawX();
            int y_cord = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    issingleClick = true;
                    handlerClick.postDelayed(runnable, 300);
                    x_init_cord = x_cord;
                    y_init_cord = y_cord;
                    x_init_margin = layoutParams.x;
                    y_init_margin = layoutParams.y;
                    x_cord_Destination = x_init_margin;
                    y_cord_Destination = y_init_margin;
                    // A fresh remove target is added on every touch-down and removed on release,
                    // so it only shows while the bubble is held; one left by a cancelled gesture
                    // is removed first.
                    removeView(RemoveView);
                    addRemoveView(inflater);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (issingleClick) {
                        // Runs before the hit test and the snap, so a quick tap both opens the
                        // panel and snaps the bubble.
                        RoundButtonClick();
                    }
                    int bubbleX = layoutParams.x;

                    WindowManager.LayoutParams layoutParamsRe = (WindowManager.LayoutParams) RemoveView.getLayoutParams();
                    int x1 = layoutParamsRe.x;
                    // The release hit test looks only at x: the bubble's left edge must lie
                    // strictly between the target's x and 30 pixels to its right. With the target
                    // at x 440, a bubble at 450 stops the service, but one at 440 or 470 does not.
                    if (bubbleX > x1) {
                        int m = x1 + 30;
                        if (bubbleX < m) { //let m be the range / boxsize for the comparison
                            Log.i("AAA", "remove floating");
                            stopSelf();
                        }
                    }
                    removeView(RemoveView);
                    // Cleared so that removeView(RemoveView) on the next touch-down skips it.
                    RemoveView = null;
                    int width = screenW / 2;
                    // Snaps by the bubble's centre. With screenW 1080 and a 200-wide bubble,
                    // destination 300 gives centre 400, which is below 540, so x becomes 0;
                    // destination 500 gives 600, so x becomes 880.
                    if (x_cord_Destination + btnround.getWidth() / 2 < width) {
                        layoutParams.x = 0;
                    } else {
                        layoutParams.x = screenW - btnround.getWidth();
                    }
                    layoutParams.y = y_cord_Destination;
                    mWindowManager.updateViewLayout(MovableView, layoutParams);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Position is the start offset plus finger travel: a start margin of 100,
                    // touch-down at raw x 300 and the finger at 350 give x 150.
                    x_cord_Destination = x_init_margin + (x_cord - x_init_cord);
                    y_cord_Destination = y_init_margin + (y_cord - y_init_cord);
                    layoutParams.x = x_cord_Destination;
                    layoutParams.y = y_cord_Destination;
                    int bubbleX2 = layoutParams.x;
                    WindowManager.LayoutParams layoutParamsRe2 = (WindowManager.LayoutParams) RemoveView.getLayoutParams();
                    int x2 = layoutParamsRe2.x;
                    // Uses the same 30-pixel range as the release test, so the red highlight shows
                    // exactly when letting go would stop the service.
                    if (bubbleX2 > x2) {
                        int m = x2 + 30;
                        if (bubbleX2 < m) { //let m be the range / boxsize for the comparison
                            btnremove.setBackgroundResource(R.drawable.rounded_red);
                        } else {
                            btnremove.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        btnremove.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The remove target follows the bubble vertically and keeps its x.
                    layoutParamsRe2.y = y_cord_Destination;
                    mWindowManager.updateViewLayout(RemoveView, layoutParamsRe2);
                    mWindowManager.updateViewLayout(MovableView, layoutParams);
                    return true;
            }
            return false;
        }

        /**
         * Builds the panel only when none is showing, so repeated taps don't stack panels.
         */
        private void RoundButtonClick() {
            if (TranslateView == null) {
                addTranslateView(inflater);
            }
        }
    }

    //translate view moving view
    public class MoveTouchTranslate implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) TranslateView.getLayoutParams();
            int x_cord = (int) event.getRawX();
            int y_cord = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x_init_cord = x_cord;
                    y_init_cord = y_cord;
                    x_init_margin = layoutParams.x;
                    y_init_margin = layoutParams.y;
                    return true;
                case MotionEvent.ACTION_UP:
                    // Consumes the release so the title does not also register a click.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    x_cord_Destination = x_init_margin + (x_cord - x_init_cord);
                    y_cord_Destination = y_init_margin + (y_cord - y_init_cord);
                    layoutParams.x = x_cord_Destination;
                    layoutParams.y = y_cord_Destination;
                    mWindowManager.updateViewLayout(TranslateView, layoutParams);
                    return true;
            }
            return false;
        }
    }

    /**
     * Removes a view only when it is non-null; used for overlays that may already be gone.
     */
    void removeView(View view) {
        if (view != null) {
            mWindowManager.removeView(view);
        }
    }


    private void translate(String query) {
        // The input is stored in the view model before translate() reads it; only success writes
        // the output, so a failure leaves the previous translation on screen.
        translateViewModel.sourceText.setValue(query);
        translateViewModel.translate().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String translatedText) {
                settext.setText(translatedText);
            }
        });
    }
}
