/*
 * Launch screen that starts Crashlytics, locks the screen to portrait fullscreen and animates the
 * logo. When the translate animation ends, StartUpAsync counts the stored accounts in the
 * background and calls back into this activity. With at least one account it opens SipHome,
 * otherwise AccountSettingsActivity, and it finishes itself in both cases. If starting the
 * animations throws, the count runs at once so startup still moves on.
 */
package com.briletec.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briletec.R;
import com.briletec.api.SipProfile;
import com.crashlytics.android.Crashlytics;
import com.lormelia.control.SplashScreenHelper;

/**
 * Activity is the starting activity for this application which displays
 * the animated logo
 */

public class ProntoSplashScreen extends Activity implements SplashScreenHelper,
                Animation.AnimationListener {
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                // Started first so that failures during the rest of the setup can be reported.
                Crashlytics.start(this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.splashscreen);
                try{
                startAnimations();
                }catch(Exception e){
                        // Fallback path: without the animation listener nothing else would start
                        // the account check.
                        StartUpAsync startUpAsync = new StartUpAsync(this);
                        startUpAsync.execute();
                }
        }

        @Override
        public void onAttachedToWindow() {
                super.onAttachedToWindow();
                Window window = getWindow();
                window.setFormat(PixelFormat.RGBA_8888);

        }

        // runs the logo animations; startup continues when the translate animation ends
        private void startAnimations() {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
                // reset clears any state the loaded animation carries before it is started.
                anim.reset();
                RelativeLayout l = (RelativeLayout) findViewById(R.id.splash_container);
                l.clearAnimation();
                l.startAnimation(anim);
                anim = AnimationUtils.loadAnimation(this, R.anim.splash_translate);
                anim.reset();
                ImageView iv = (ImageView) findViewById(R.id.pronto_animate_image);
                iv.clearAnimation();
                iv.startAnimation(anim);
                // Only the translate animation has a listener, so its end alone triggers startup;
                // the fade on the container has no effect on the flow.
                anim.setAnimationListener(this);
        }

        // counts the configured accounts to choose the next screen
        public class StartUpAsync extends AsyncTask<Void, Void, Integer> {

                private SplashScreenHelper screenHelper;

                /**
                 * The helper receives the outcome, which lets the count be reported to any
                 * SplashScreenHelper and not only to this activity.
                 */
                public StartUpAsync(SplashScreenHelper screenHelper) {
                        this.screenHelper = screenHelper;
                }

                @Override
                protected Integer doInBackground(Void... params) {
                        Cursor c = null;
                        try {
                                // Only the id column is requested, since just the row count is
                                // needed.
                                c = getContentResolver().query(SipProfile.ACCOUNT_URI,
                                                new String[] {
                                                        "id"
                                                }, null, null, null);
                                if (c != null) {
                                        // A null cursor falls through to return 0, and an
                                        // exception also returns 0, so both lead to account setup.
                                        return c.getCount();
                                }

                        } catch (Exception e) {
                                return 0;
                        } finally {
                                // Closes the cursor on every path, including after the early
                                // returns above.
                                if(c != null && !c.isClosed()){
                                        c.close();
                                }
                        }
                        return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                        // A count of 2, for example, opens the home screen; 0 or null opens
                        // account settings.
                        if (result != null && result > 0) {
                                screenHelper.onHomeAccountSetup();
                        } else {
                                screenHelper.onNewAccountSetup();
                        }
                }

        }

        @Override
        public void onNewAccountSetup() {
                goToAccountSettings();
        }

        private void goToAccountSettings() {
                Intent accountSettingsIntent = new Intent(getBaseContext(),
                                AccountSettingsActivity.class);
                // CLEAR_TOP together with finish() keeps Back from returning to the splash screen.
                accountSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(accountSettingsIntent);
                finish();

        }

        private void goToHomeScreen() {
                Intent sipHomeIntent = new Intent(this, SipHome.class);
                sipHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sipHomeIntent);
                // Overrides the transition with a slide-in from the left as the home screen opens.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
                finish();
        }

        @Override
        public void onHomeAccountSetup() {
                goToHomeScreen();
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
                // A new task is created each time because an AsyncTask instance can be executed
                // only once.
                StartUpAsync startUpAsync = new StartUpAsync(this);
                startUpAsync.execute();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
}
