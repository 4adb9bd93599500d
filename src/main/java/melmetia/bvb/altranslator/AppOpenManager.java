/*
 * Tracks the activity in front through the activity callbacks, and the process's start event
 * through the lifecycle observer; the constructor registers both. On each process start it either
 * puts the one loaded ad over that activity or asks for a new one. loadCallback also serves as the
 * in-flight flag, so only one request runs at a time. Closing a shown ad starts the next request,
 * so an ad can be ready for the following return.
 */
package melmetia.bvb.altranslator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

/**
 * Each time the app comes to the foreground, shows a loaded app-open ad over the activity in
 * front, or else requests one. ON_START reaches onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks
{
    private final Application application;
    /**
     * Null when nothing has started yet or the tracked activity was destroyed; onStart then
     * fetches rather than shows.
     */
    private Activity currentActivity;
    /**
     * Holds at most one ready ad; showAd clears it as soon as a view takes it, so the same ad is
     * never shown twice.
     */
    private AppOpenAd appOpenAd;
    /** Set while a request is out. */
    AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AppOpenManager(Application application)
    {
        this.application=application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart()
    {
        if (appOpenAd!=null && currentActivity!=null)
        {
            showAd();
        }
        else
        {
            fetchAd();
        }
    }

    private void fetchAd()
    {
        // A pending request has already set loadCallback, so a second start while it runs makes no
        // duplicate request.
        if (loadCallback!=null)
        {
            return;
        }
        loadCallback=new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad)
            {
                appOpenAd=ad;
                loadCallback=null;
            }

            @Override
            public void onAppOpenAdFailedToLoad(int errorCode)
            {
                // Clearing it on failure too lets the next foreground start retry.
                loadCallback=null;
            }
        };
        AppOpenAd.load(application,application.getString(R.string.admob_app_open_id),ConsentSDK.getAdRequest(application),AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,loadCallback);
    }

    private void showAd()
    {
        final AppOpenAdView adView=new AppOpenAdView(currentActivity);
        adView.setAppOpenAd(appOpenAd);
        appOpenAd=null;
        adView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
            @Override
            public void onAppOpenAdClosed()
            {
                ((ViewGroup) adView.getParent()).removeView(adView);
                // Asks for the next ad right away, so one may be ready by the next return to the
                // foreground.
                fetchAd();
            }
        });
        currentActivity.addContentView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        currentActivity=activity;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        currentActivity=activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // If an older activity is destroyed after a newer one started, the newer one must not be
        // erased.
        if (currentActivity==activity)
        {
            currentActivity=null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }
}
