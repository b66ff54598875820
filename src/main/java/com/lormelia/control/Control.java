package com.lormelia.control;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class Control
{
    private static Control _self = null;
    public static final String APP_TRACKER = "UA-00000000-1";
    public static final String GLOBAL_TRACKER = "UA-00000000-2";
    private Control()
    {
    }
    
    public static Control getInstance()
    {
        synchronized( Control.class )
        {
            if( _self == null )
            {
                _self = new Control();
            }
        }
        return _self;
    }    
    
    public static void TrackStartActivity(Context context, String screenName)
    {
      
      if(context != null) {           
          Tracker t = GoogleAnalytics.getInstance(context).newTracker(APP_TRACKER);
          t.setScreenName(screenName);
          t.send(new HitBuilders.ScreenViewBuilder().build());

          Tracker tg = GoogleAnalytics.getInstance(context).newTracker(GLOBAL_TRACKER);
          tg.setScreenName(screenName);
          tg.send(new HitBuilders.ScreenViewBuilder().build()); 
      }
      
    }
    
    public static void InitGoogleTracker(Context context)
    {
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(15) ;

        // Google Analytics Logger
        GoogleAnalytics.getInstance(context).getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
    }
}
