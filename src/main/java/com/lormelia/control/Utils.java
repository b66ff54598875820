/*
 * Static helpers and shared constants: API level checks, StrictMode setup, a reversible
 * XOR-plus-Base64 encoding used for request payloads, device and version names, and a bit-string
 * formatter. The class has no state beyond its public static fields, and the private constructor
 * prevents instantiation.
 */
package com.lormelia.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;

import com.briletec.BuildConfig;
import com.briletec.ui.SipHome;
import com.briletec.utils.Base64;

public class Utils {

	/**
	 * Used by SendUserDetails as the request tag.
	 */
	public static String SEND_USER_DETAILS = "SEND_USER_DETAILS";

	/**
	 * Appended to the payload that SendUserDetails sends.
	 */
	public static String APP_VERSION_INTERNAL = "1.0.0";

	public static String SETTINGS_URL = "http://settings.example:44000/hc/n.xml?id=";

	public static String OPERATOR_CODE = "1028";

	public static String FEEDBACK_EMAIL_PRONTO = "feedback@vendor.example";

	public static String FEEDBACK_EMAIL_VENDOR = "";

	public static String URL_FAQ = "http://faq.vendor.example/index.php?d=efoneking";

	public static String URL_HELP = "http://help.vendor.example/index.php?d=efoneking";

	public static String URL_PRIVACY_POLICY = "http://privacy.vendor.example/index.php?d=efoneking";
    
    private Utils() {
        // this class is not publicly instantiable
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableStrictMode() {
		// On Gingerbread and later, every thread and VM policy violation is logged.
		if (Utils.hasGingerbread()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();
			// On Honeycomb and later, thread violations also flash the screen. A second live
			// SipHome instance counts as a VM violation. The runtime check keeps these calls off
			// older platforms, which @TargetApi only silences at build time.
			if (Utils.hasHoneycomb()) {
				threadPolicyBuilder.penaltyFlashScreen();
				vmPolicyBuilder.setClassInstanceLimit(SipHome.class, 1);
			}
			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static String encrypt(String plainData) {

		byte[] buffer=plainData.getBytes();
		int size=buffer.length;

		for(int i=0; i<size; i++) {
			// Each byte is XORed with 55. Applying XOR twice restores the byte, so decrypt undoes
			// this step exactly when both sides use the same default charset.
			buffer[i]=(byte) (buffer[i] ^ 55);
		}

		return Base64.encodeBytes(buffer);
	}

	public static String decrypt(String encodedData) {
	
		try {
			byte[] buffer = Base64.decode(encodedData.getBytes());
			int size=buffer.length;
			
			for(int i=0; i<size; i++) {
				buffer[i]=(byte) (buffer[i] ^ 55);
			}
			
			// Reverses encrypt: Base64 decode, then the same XOR. Undecodable input prints a stack
			// trace and returns "".
			return new String(buffer);
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER.replace(" ", "");
	    String model = Build.MODEL.replace(" ", "");
	    // Spaces are removed first, and the prefix check is case-sensitive. For example,
	    // manufacturer "acme" and model "X100" give "Acme-X100", while a model of "acmeX100" gives
	    // "AcmeX100".
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model).trim();
	    } else {
	        return capitalize(manufacturer) + "-" + model.trim();
	    }
	}
	
	public static String getPackageName() {

		// Returns the Java package of the generated BuildConfig class.
		return BuildConfig.class.getPackage().getName();	
	}
	  
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
	
	/**
	 * Builds the bits most-significant first, then reverses them and pads with zeros on the right
	 * to eight characters. For example, 5 builds "101", reverses to "101" and gives "10100000",
	 * while 6 gives "01100000". Negative input returns "", and values above 255 return more than
	 * eight bits with no padding.
	 */
	public static String decimalToBinary(int num){
		if(num==0)
			return "0";	
		String bin="";
			
		while(num>0){
			int rem=num%2;
			bin=rem+bin;
			num/=2;
		}
		int needZero=8-bin.length();
	
		StringBuffer bufferString=new StringBuffer(bin);
		String newString=bufferString.reverse().toString();
		return newString.concat(getExtraZero(needZero));
	}

	/**
	 * Returns 1 to 7 zeros and "" for any other count, including 0 and negatives.
	 */
	public static String getExtraZero(int total){
		if(total==1)
			return "0";
		else if(total==2)
			return "00";
		else if(total==3)
			return "000";
		else if(total==4)
			return "0000";
		else if(total==5)
			return "00000";
		else if(total==6)
			return "000000";
		else if(total==7)
			return "0000000";
		
		return "";
	}



	public static String getAppVersion(Context context) {
		String versionName = "2.0.06";
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The hard-coded name is returned only when the package manager cannot find this
			// package.
			return versionName;
		}
		return pInfo.versionName;
	}

}
