/*
 * Plain stand-in for the ad consent library's ConsentSDK, which no registry here serves: only
 * getAdRequest, returning a plain ad request.
 */
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
