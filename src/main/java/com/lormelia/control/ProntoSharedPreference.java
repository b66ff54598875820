package com.lormelia.control;

import android.content.Context;
import android.content.SharedPreferences;

public class ProntoSharedPreference
{

    public static final String PREF_NAME = "ProntoPreference";

    private static final String  KEY_LATEST_NUMBER_CALLED = "latest_number_called";

    private static final String KEY_PROXY_URI = "latest_proxyuri";
    
    private static final String KEY_REG_URI = "latest_reguri";
    
    private static final String KEY_BALANCE_URL = "balance_url";
    
    private static final String KEY_CALL_HISTORY_URL = "callhistory_url";
    
    private static final String KEY_NEW_MESSAGE_AVAIL = "new_message_avali";
    
    private static final String KEY_PRIVATE_AD_UNIT_ID = "private_add_unit_id";
    
    private static final String KEY_LATITUDE = "latitude";
    
    private static final String KEY_LONGITUDE = "longitude";
    
    public static final String KEY_USERNAME = "username";
    
    public static final String KEY_OPCODE = "opcode";
    
    public static final String KEY_PASSWORD = "password";
    
    public static final String KEY_ANI = "ani";
    
    private static final String KEY_PID = "pid";
    
    private static final String KEY_INFO_URL = "infosendurl";
    
    private static final String KEY_SHOW_ADS_STATUS = "show_adsor_not";
    
    private static final String KEY_GO_TO_DIALER = "go_to_dialer";
    
    public static final String KEY_THEME_SELECTED = "theme_selected";
    
    public static final String KEY_VISITED_THEMES = "visited_themes";

    private static ProntoSharedPreference sInstance;

    private final SharedPreferences mPref;

    private ProntoSharedPreference( Context context )
    {
        mPref = context.getSharedPreferences( PREF_NAME,
                Context.MODE_MULTI_PROCESS );
    }

    public static synchronized void initializeInstance( Context context )
    {
        if ( sInstance == null )
        {
            sInstance = new ProntoSharedPreference( context );
        }
    }

    public static synchronized ProntoSharedPreference getInstance()
    {
        if ( sInstance == null )
        {
            throw new IllegalStateException( ProntoSharedPreference.class
                    .getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first." );
        }
        return sInstance;
    }

    public void setBalanceUrl( String  value )
    {
        mPref.edit().putString( KEY_BALANCE_URL, value ).commit();
    }

    public String   getBalanceUrl()
    {
        return mPref.getString( KEY_BALANCE_URL, "" );
    }
    
    public void setCallHistoryUrl( String  value )
    {
        mPref.edit().putString( KEY_CALL_HISTORY_URL, value ).commit();
    }

    public String   getCallHistoryUrl()
    {
        return mPref.getString( KEY_CALL_HISTORY_URL, "" );
    }
    
     
 
    public void setLatestNumberCalled( String value )
    {
        mPref.edit().putString( KEY_LATEST_NUMBER_CALLED, value ).commit();
    }

    public String getLatestNumberCalled()
    {
        return mPref.getString( KEY_LATEST_NUMBER_CALLED, "" );
    }
 
    
    public void remove( String key )
    {
        mPref.edit().remove( key ).commit();
    }
    
    public boolean clear(){
       return mPref.edit().clear().commit();    
    }
    
    public void setRegUri( String value )
    {
        mPref.edit().putString( KEY_REG_URI, value ).commit();
    }

    public String getRegUri()
    {
        return mPref.getString( KEY_REG_URI, "" );
    }
    
    public void setProxyUri( String value )
    {
        mPref.edit().putString( KEY_PROXY_URI, value ).commit();
    }

    public String getProxyUri()
    {
        return mPref.getString( KEY_PROXY_URI, "" );
    }
    
    

    public void setNewMessageAvailStatus( boolean value )
    {
        mPref.edit().putBoolean( KEY_NEW_MESSAGE_AVAIL, value ).commit();
    }

    public boolean isNewMessageAvail()
    {
        return mPref.getBoolean( KEY_NEW_MESSAGE_AVAIL,  false );
    }
    
    
    public void setAdUnitId( String value )
    {
        mPref.edit().putString( KEY_PRIVATE_AD_UNIT_ID, value ).commit();
    }

    public String getAdUnitId()
    {
        return mPref.getString( KEY_PRIVATE_AD_UNIT_ID, "" );
    }
    
    
    public void setLatitude( String value )
    {
        mPref.edit().putString( KEY_LATITUDE, value ).commit();
    }

    public String getLatitude()
    {
        return mPref.getString( KEY_LATITUDE, "" );
    }
    
    public void setLongitude( String value )
    {
        mPref.edit().putString( KEY_LONGITUDE, value ).commit();
    }

    public String getLongitude()
    {
        return mPref.getString( KEY_LONGITUDE, "" );
    }
    
    
    public void setUsername( String value )
    {
        mPref.edit().putString( KEY_USERNAME, value ).commit();
    }

    public String getUsername()
    {
        return mPref.getString( KEY_USERNAME, "" );
    }
    
    public void setOpCode( String value )
    {
        mPref.edit().putString( KEY_OPCODE, value ).commit();
    }

    public String getOpCode()
    {
        return mPref.getString( KEY_OPCODE, "" );
    }
    
    public void setPid( String value )
    {
        mPref.edit().putString( KEY_PID, value ).commit();
    }

    public String getPid()
    {
        return mPref.getString( KEY_PID, "" );
    }
    

    public void setInfourl( String value )
    {
        mPref.edit().putString( KEY_INFO_URL, value ).commit();
    }

    public String getInfourl()
    {
        return mPref.getString( KEY_INFO_URL, "" );
    }
    
    public void setShowAdsStatus(boolean value) {
        
        mPref.edit().putBoolean( KEY_SHOW_ADS_STATUS, value ).commit();
    }
 
    public boolean isNeedToShowAds() {
        
        return mPref.getBoolean( KEY_SHOW_ADS_STATUS, false );
    }
    
    public void  setGoToDialer(boolean value) {
        mPref.edit().putBoolean( KEY_GO_TO_DIALER, value ).commit();
    }
    
    public boolean isGoToDialer() {
        return mPref.getBoolean( KEY_GO_TO_DIALER, false ); 
    }
    
    public void setPassword( String value )
    {
        mPref.edit().putString( KEY_PASSWORD, value ).commit();
    }

    public String getPassword()
    {
        return mPref.getString( KEY_PASSWORD, "" );
    }
    
    public void setAni( String value )
    {
        mPref.edit().putString( KEY_ANI, value ).commit();
    }

    public String getAni()
    {
        return mPref.getString( KEY_ANI, "" );
    }
    
    
    public void setProntoTheme( int themeId )
    {
        mPref.edit().putInt( KEY_THEME_SELECTED, themeId ).commit();
    }

    public int getCurrentProntoTheme()
    {
        return mPref.getInt( KEY_THEME_SELECTED, 0 );
    }
    
    
    public void setVisitedThemes(boolean value)
    {
        mPref.edit().putBoolean( KEY_VISITED_THEMES, value ).commit();
    }

    public boolean getVisitedThemes()
    {
        return mPref.getBoolean( KEY_VISITED_THEMES, false );
    }
    
    
}
