/*
 * Shows a vertical list of the languages that the translate page's view model offers. A
 * full-screen interstitial may run before the page closes, and an adaptive banner is shown only
 * when a network is connected. onCreate builds the views, starts an interstitial load, then
 * attaches an adapter whose click callback stores the picked language in the shared static field
 * and finishes. Both the on-screen back button and the system back action go through
 * onBackPressed, which also lets a loaded interstitial play first. Each loadInterstitial call
 * replaces the interstitialAd field with a new instance, so listeners attach to whichever instance
 * is current.
 */
package melmetia.bvb.altranslator;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import melmetia.bvb.altranslator.InterfaceFol.MELMETIA_OnMyCommonItem;

/**
 * Language picker for the translate page. The chosen language goes back through the static
 * MELMETIA_TextTranslatePage.tmpLang, and RESULT_OK tells the caller to read it. An interstitial
 * is shown before leaving when one is loaded.
 */
public class MELMETIA_SelectLanguagePage extends AppCompatActivity {
    Context cn = this;

    RecyclerView recyclerView;
    MELMETIA_Ad_Lang ad_lang;
    private List<MELMETIA_TranslateViewModel.Language> alllang = new ArrayList<>();
    AdView adView;
    String code;
    private FrameLayout adContainerView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_select_language_page);
        // Passed unchanged to the adapter; getStringExtra gives null when the caller sets no
        // "code" extra.
        code = getIntent().getStringExtra("code");
        init();
        resize();
        click();
        // Runs before any click or back handler can fire, so interstitialAd is never null there.
        // Unlike the banner, it is requested without checking the network.
        loadInterstitial();
        if (isNetworkAvailable())
            loadBanner();

        // This reads the static view model of MELMETIA_TextTranslatePage, so that page must have
        // set it before this activity starts.
        alllang = MELMETIA_TextTranslatePage.translateViewModel.getAvailableLanguages();
        ad_lang = new MELMETIA_Ad_Lang(cn, code, alllang, new MELMETIA_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int position, Object item) {
                // When no ad is ready, the language is returned at once through the else branch,
                // and the user is not kept waiting for a load.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The choice is written and the result set only inside onAdClosed. So
                            // the calling page sees the new language after the ad is dismissed,
                            // not when it is shown.
                            MELMETIA_TextTranslatePage.tmpLang = (MELMETIA_TranslateViewModel.Language) item;
                            setResult(Activity.RESULT_OK);
                            loadInterstitial();
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    MELMETIA_TextTranslatePage.tmpLang = (MELMETIA_TranslateViewModel.Language) item;
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        recyclerView.setAdapter(ad_lang);

    }


    private void resize() {
        ImageView logo = findViewById(R.id.logo);
        MELMETIA_MyUtils.setsize(cn, logo, 700, 388);
    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, RecyclerView.VERTICAL, false));

        ImageView btnback = findViewById(R.id.btnback);

        MELMETIA_MyUtils.setsize(cn, btnback, 80, true);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the on-screen back button through the same interstitial path as the system
                // back action.
                onBackPressed();
            }
        });
    }

    private void click() {

    }

    @Override
    public void onBackPressed() {
        // Leaving this way never calls setResult, so the caller receives the default
        // RESULT_CANCELED and tmpLang stays unchanged.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(MELMETIA_SelectLanguagePage.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_melmetia_select_language_page_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(MELMETIA_SelectLanguagePage.this));
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(MELMETIA_SelectLanguagePage.this);
        adView.setAdUnitId(getString(R.string.admob_banner_melmetia_select_language_page_id));
        adContainerView.addView(adView);


        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Sets the wrapper's height to the banner's dp height converted to pixels, so the space is
        // reserved before the ad arrives.
        findViewById(R.id.layADs).getLayoutParams().height = (int) MELMETIA_MainActivity.convertDpToPixel(adSize.getHeight(), MELMETIA_SelectLanguagePage.this);

        adView.loadAd(ConsentSDK.getAdRequest(MELMETIA_SelectLanguagePage.this));
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, truncating the fraction. For example, 1080
        // px at density 2.625 gives 411.43, which becomes 411 dp for the adaptive size.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network. A network that exists but is still
        // connecting also counts as unavailable.
        return network != null && network.isConnected();
    }

}
