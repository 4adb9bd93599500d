/*
 * Creates the app-open ad manager when the process starts and keeps it in a field for the app's
 * life.
 */
package melmetia.bvb.altranslator;

import android.app.Application;

public class MELMETIA_MyApplication extends Application
{
    AppOpenManager appOpenManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appOpenManager=new AppOpenManager(this);
    }
}
