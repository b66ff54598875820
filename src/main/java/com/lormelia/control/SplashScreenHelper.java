/*
 * Callback for the two account setup paths, new account and home account.
 */
package com.lormelia.control;

public interface SplashScreenHelper {
	
	public void onNewAccountSetup();
	
	public void onHomeAccountSetup();

}
