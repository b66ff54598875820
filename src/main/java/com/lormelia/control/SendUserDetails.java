/*
 * Builds an encoded call report and posts it to an info URL through a Volley request queue. The
 * constructor stores the context, call duration and media IP, and loads the active SIP profile
 * once. sendDetailsToServer combines that profile with the called number, SIM number, stored
 * preferences, device ID and mobile network codes into one string. It encodes that string with
 * Utils.encrypt and sends it as the single form parameter params. Mobile network codes are left
 * empty while Wi-Fi is connected or connecting, and server replies and errors are ignored.
 */
package com.lormelia.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.briletec.api.SipProfile;
import com.briletec.ui.ProntoApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class SendUserDetails {

    private Context context;
    private String duration;
    private SipProfile sipProfile;
    private String mediaIp;

    public SendUserDetails(Context context ,String duration, String mediaIp){
        this.context = context;
        this.duration = duration;
       	this.mediaIp = mediaIp;
        // The profile is read only here, so account changes after construction are not seen. It is
        // null when no active account exists or the query fails.
        sipProfile = getLatestSipProfile(context);
    }

    public void sendDetailsToServer(final String numberCalled, final String simNumber){

        String infoUrl = ProntoSharedPreference.getInstance().getInfourl();
        // The stored info URL takes precedence, and the profile's iurl is used only when the
        // stored one is empty.
        if(infoUrl.isEmpty()){
            infoUrl = sipProfile.iurl;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, infoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Do nothing
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                int firstIndex = 5;
                int secondIndex = 0;

                if(numberCalled.contains("@")){
                    secondIndex = numberCalled.indexOf("@");
                }

                // Takes the text from index 5 up to the first '@'. For example, "abcde12345@x"
                // gives the caller ID "12345".
                String callerId = numberCalled.substring(firstIndex, secondIndex);

                // The username comes first with no key. Opcode, SIM number and caller ID are
                // joined with no separators, and so are the trailing MCC, MNC, registration URI,
                // internal version and media IP.
                String mainContent = ""+sipProfile.username+"&opcode="+sipProfile.operator_code+""+simNumber+""+callerId+
                        "&pid="+ProntoSharedPreference.getInstance().getPid()+"&duration="+duration+
                        "&did="+getAndroidDeviceId()+"&lat="+ProntoSharedPreference.getInstance().getLatitude()+"&long="+ProntoSharedPreference.getInstance().getLongitude()+""+
                        ""+getMCCNumber()+""+getMNCNumber()+""+sipProfile.reg_uri+""+Utils.APP_VERSION_INTERNAL+""+mediaIp;

                mainContent = Utils.encrypt(mainContent);

                params.put("params", mainContent);

                return params;
            }
        };

        // The request is queued under the SEND_USER_DETAILS tag.
        ProntoApplication.getInstance().addToRequestQueue(stringRequest, Utils.SEND_USER_DETAILS);
    }

    /**
     * Every active row overwrites the previous one, so the last active row in cursor order wins.
     * The finally block closes the cursor on both the normal path and the early null return.
     */
    private SipProfile getLatestSipProfile(Context ctx) {
        SipProfile sipProfile = null;
        Cursor c = ctx.getContentResolver().query(SipProfile.ACCOUNT_URI,
                null, SipProfile.FIELD_ACTIVE + "=?", new String[] {"1"},
                null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        do {
                            sipProfile = new SipProfile(c);
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                c.close();
            }
        }
        return sipProfile;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns
     * "NOT_FOUND" when there is none or when listing the interfaces throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return "NOT_FOUND";
    }

    private String getMCCNumber(){
        String mccNumber = null;
        // Returns "" while on Wi-Fi, on devices without telephony, when there is no SIM or
        // operator, or when the operator string is too short or not numeric.
        if(!isONWiFiConnection()){

            TelephonyManager teleManger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = teleManger.getNetworkOperator();

            PackageManager packageManager= context.getPackageManager();

            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (networkOperator != null && teleManger.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    try {
                        mccNumber = "";

                        // Parsing the first three characters as an int drops leading zeros. For
                        // example, operator "23405" gives the MCC "234".
                        if (networkOperator.length() > 3)
                            mccNumber = mccNumber + Integer.parseInt(networkOperator.substring(0, 3));
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    }
                }else
                    mccNumber = "";

            }else
                mccNumber = "";
        }else{
            mccNumber = "";
        }
        return mccNumber;
    }

    private String getAndroidDeviceId(){
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the setting is absent, and "NOT_FOUND"
        // replaces it so the payload never carries "null".
        if(android_id==null)
            android_id = "NOT_FOUND";
        return android_id;
    }

    private String getMNCNumber(){

        String mncNumber = null;
        if(!isONWiFiConnection()) {

            TelephonyManager teleManger=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = teleManger.getNetworkOperator();

            PackageManager packageManager= context.getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (networkOperator != null && teleManger.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    try {
                        mncNumber = "";
                        if (networkOperator.length() > 3)
                            mncNumber = mncNumber + Integer.parseInt(networkOperator.substring(3));

                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    }
                }else
                    mncNumber = "";
            }else
                mncNumber = "";
        } else{
            mncNumber = "";
        }
        return mncNumber;
    }

    private boolean isONWiFiConnection(){
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True while Wi-Fi is connected or still connecting. Callers then leave both network codes
        // empty.
        return net.isConnectedOrConnecting();
    }
}
