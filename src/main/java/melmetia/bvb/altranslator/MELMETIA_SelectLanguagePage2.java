/*
 * Shows the same language list as the other picker, from the translate page's view model, but with
 * no interstitial. A tap stores the chosen item in the shared static field, sets RESULT_OK and
 * closes right away. An adaptive banner is built only when a network is connected.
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import melmetia.bvb.altranslator.InterfaceFol.MELMETIA_OnMyCommonItem;

/**
 * Same picker as MELMETIA_SelectLanguagePage, without the interstitial. A choice returns at once
 * through tmpLang and RESULT_OK.
 */
public class MELMETIA_SelectLanguagePage2 extends AppCompatActivity {
    Context cn = this;

    RecyclerView recyclerView;
    MELMETIA_Ad_Lang ad_lang;
    private List<MELMETIA_TranslateViewModel.Language> alllang = new ArrayList<>();
    AdView adView;
    String code;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.melmetia_select_language_page);
        // May be null when the extra is absent. It is handed straight to the adapter.
        code = getIntent().getStringExtra("code");
        init();
        resize();
        click();
        // With no connection, loadBanner is skipped, so adView and adContainerView stay null.
        if (isNetworkAvailable())
            loadBanner();

        // Depends on MELMETIA_TextTranslatePage.translateViewModel having been set before this
        // page opens.
        alllang = MELMETIA_TextTranslatePage.translateViewModel.getAvailableLanguages();
        ad_lang = new MELMETIA_Ad_Lang(cn, code, alllang, new MELMETIA_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int position, Object item) {

                // The choice is stored before finish, so the caller can read it as soon as the
                // result arrives.
                MELMETIA_TextTranslatePage.tmpLang = (MELMETIA_TranslateViewModel.Language) item;
                setResult(Activity.RESULT_OK);
                finish();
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
                // Shares onBackPressed with the system back action.
                onBackPressed();
            }
        });
    }

    private void click() {

    }

    @Override
    public void onBackPressed() {

        // Returning by back sets no result, so the caller gets RESULT_CANCELED and keeps its
        // previous language.
        super.onBackPressed();
        finish();
    }


    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(MELMETIA_SelectLanguagePage2.this);
        adView.setAdUnitId(getString(R.string.admob_banner_melmetia_select_language_page_id));
        adContainerView.addView(adView);


        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Gives the layADs wrapper the banner's height in pixels, converted from dp, so the layout
        // does not jump when the ad loads.
        findViewById(R.id.layADs).getLayoutParams().height = (int) MELMETIA_MainActivity.convertDpToPixel(adSize.getHeight(), MELMETIA_SelectLanguagePage2.this);

        adView.loadAd(ConsentSDK.getAdRequest(MELMETIA_SelectLanguagePage2.this));
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width is expressed in dp, truncated. A 720 px screen at density 2.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // Reports true only for an active network that is fully connected.
        return network != null && network.isConnected();
    }

}
