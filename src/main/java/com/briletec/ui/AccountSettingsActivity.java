/*
 * Lets the user enter or update account credentials, fetches account settings for them from a
 * server, and stores the resulting SIP account. On every resume it first checks for a separate
 * SQLite database file; if it exists, it copies the first account row into ProntoSharedPreference
 * and deletes the file. A Save click that passes validation stores the username, then
 * fetchAccountSettings sends a GET request carrying the operator code, network codes, device id
 * and app details. A response that parses is turned into a SipProfile by createSipAccount and
 * written by insertAccount to preferences and the account provider. The activity then opens
 * SipHome and finishes.
 */
package com.briletec.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.briletec.R;
import com.briletec.api.SipProfile;
import com.briletec.utils.ProntoConfguration;
import com.lormelia.control.Control;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.ProntoUserSettings;
import com.lormelia.control.Utils;

import java.io.File;

public class AccountSettingsActivity extends Activity {

    /**
     * Tag given to each settings request when fetchAccountSettings adds it to the application's
     * request queue.
     */
    public static String SAVE_ACCOUNT_CREDENTIALS = "SAVE_ACCOUNT_CREDENTIALS";

    /**
     * Non-cancelable "Saving" dialog that blocks input while a request runs; the response and
     * error listeners also check whether it is showing before they act.
     */
    private ProgressDialog pDialog;

    private EditText mNameEditText;
    private EditText mPasswordEditText;
    private EditText mAniEditText;
    private EditText mOpCodeEditText;

    private LinearLayout mOpcodeContainer;

    private Button mSaveCredentialsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_account_settings);

        mSaveCredentialsButton = (Button) findViewById(R.id.save_user_crediantials);
        mSaveCredentialsButton.setOnClickListener(mSaveButtonClickListener);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Saving");
        pDialog.setCancelable(false);

        mNameEditText = (EditText) findViewById(R.id.user_username);
        mPasswordEditText = (EditText) findViewById(R.id.user_password);

        mOpCodeEditText = (EditText) findViewById(R.id.user_opcode);

        // When no operator code is required, the fixed Utils.OPERATOR_CODE is stored and filled
        // in, so the opcode check in the click listener always has a value to pass.
        if(!ProntoConfguration.isOpCodeRequired()){
            ProntoSharedPreference.getInstance().setOpCode(Utils.OPERATOR_CODE);
            mOpCodeEditText.setText(Utils.OPERATOR_CODE);
        }

        mAniEditText = (EditText) findViewById(R.id.user_ani);

        mOpcodeContainer = (LinearLayout) findViewById(R.id.account_first);

        // Runs only after every field and the opcode container are bound, because it writes to all
        // of them.
        initSettings();
    }

    /**
     * Once the database file is deleted at the end of this method, later calls find no file and do
     * nothing, so the copy happens at most once per file.
     */
    private void checkDatabaseExists(){
        File database=getApplicationContext().getDatabasePath("com.prontodialer.db");

        if (database.exists()) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // The default shared preferences are wiped before the copied values are written below.
            sharedPref.edit().clear().commit();

            SQLiteDatabase sqlDb = SQLiteDatabase.openDatabase(database.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);

            String whereClause=null;
            String whereArgs[]=null;
            String groupBy=null;
            String having=null;
            String order_by=null;

            Cursor oldValues = null;
            try {
                // A null selection, grouping and order read the whole accounts table, but only its
                // first row is used.
                oldValues=sqlDb.query("accounts", null, whereClause, whereArgs, groupBy, having, order_by);

                int numRows = oldValues.getCount();

                if(numRows > 0) {

                    oldValues.moveToFirst();

                    String userName = oldValues.getString(oldValues.getColumnIndex("username"));
                    String password = oldValues.getString(oldValues.getColumnIndex("data"));
                    String opcode = oldValues.getString(oldValues.getColumnIndex("operator_code"));
                    String ani = oldValues.getString(oldValues.getColumnIndex("ani"));

                    ProntoSharedPreference.getInstance().setUsername(userName);
                    ProntoSharedPreference.getInstance().setPassword(password);
                    ProntoSharedPreference.getInstance().setOpCode(opcode);
                    ProntoSharedPreference.getInstance().setAni(ani);

                    oldValues.close();
                }

            }catch (SQLException se){
                //Ignore
            } finally {
                if (oldValues != null)
                    oldValues.close();
            }

            // Reached after a successful read or a swallowed SQLException, so the file is closed
            // and deleted below in either case.
            sqlDb.close();

            // Refreshes the form from the just-copied preference values before the file is
            // removed.
            initSettings();

            Context context=new ContextWrapper(this);

            //delete ProntoMoblie database after migrating data to preference.
            context.deleteDatabase("com.prontodialer.db");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        Control.TrackStartActivity(this, "AccountSettings");

        // Running the check in onResume means it also happens each time the activity returns to
        // the foreground, not only when it is created.
        checkDatabaseExists();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fills the four fields from ProntoSharedPreference, labels the button, and shows or collapses
     * the opcode row depending on ProntoConfguration.
     */
    private void initSettings() {

        mNameEditText.setText("" + ProntoSharedPreference.getInstance().getUsername());
        mPasswordEditText.setText("" + ProntoSharedPreference.getInstance().getPassword());
        mOpCodeEditText.setText("" + ProntoSharedPreference.getInstance().getOpCode());
        mAniEditText.setText("" + ProntoSharedPreference.getInstance().getAni());

        // The label follows the stored username: for example "1001" gives "Update", and a blank or
        // whitespace-only value gives "Login".
        if (mNameEditText.getText().toString().trim().length() > 0) {
            mSaveCredentialsButton.setText("Update");
        } else {
            mSaveCredentialsButton.setText("Login");
        }

        if (ProntoConfguration.isOpCodeRequired())
            mOpcodeContainer.setVisibility(View.VISIBLE);
        else{
            // Overwrites any stored opcode in the field, so a hidden row always submits
            // Utils.OPERATOR_CODE.
            mOpCodeEditText.setText(Utils.OPERATOR_CODE);
            mOpcodeContainer.setVisibility(View.INVISIBLE);
            // INVISIBLE alone still reserves the row's space; the 1x1 layout params shrink it to a
            // single pixel.
            mOpcodeContainer.setLayoutParams(new LinearLayout.LayoutParams(1,1));
        }
    }

    private View.OnClickListener mSaveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Checks username, password and opcode in that order after trimming, and only the
            // first empty one gets an error; the ANI field is not checked.
            if (!isValidValue(mNameEditText.getText().toString().trim())) {
                mNameEditText.setError("Username required");
            } else if (!isValidValue(mPasswordEditText.getText().toString().trim())) {
                mPasswordEditText.setError("Password required");
            } else if (!isValidValue(mOpCodeEditText.getText().toString().trim())) {
                mOpCodeEditText.setError("Opcode required");
            } else {
                Control.TrackStartActivity(AccountSettingsActivity.this, "FetchSettings");

                // The username is stored before the request, so it stays saved even if the fetch
                // fails.
                ProntoSharedPreference.getInstance().setUsername(mNameEditText.getText().toString().trim());

                fetchAccountSettings();
            }

        }
    };

    /**
     * Returns the first three characters of the network operator as a number, for example "310260"
     * gives "310". It returns "" on Wi-Fi, without telephony, with no SIM, or when the operator
     * string has three or fewer characters.
     */
    private String getMCCNumber() {
        String sourceString = null;

        String mcc = null;

        if (!isONWiFiConnection()) {
            TelephonyManager teleManger = ((TelephonyManager) this.getSystemService(
                    Context.TELEPHONY_SERVICE));
            sourceString = teleManger.getNetworkOperator();

            PackageManager pm = this.getPackageManager();
            boolean hasTelephony = pm
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (hasTelephony) {
                if (sourceString != null && !(teleManger.getSimState() == TelephonyManager
                        .SIM_STATE_ABSENT)) {
                    try {
                        mcc = "";
                        // A parse or index failure is swallowed and leaves mcc as the "" set just
                        // above.
                        if (sourceString.length() > 3)
                            mcc = "" + Integer.parseInt(sourceString.substring(0, 3));
                    } catch (NumberFormatException
                            | IndexOutOfBoundsException e) {}
                } else {
                    mcc = "";
                }
            } else {
                mcc = "";
            }
        } else {
            mcc = "";
        }

        return mcc;
    }

    /**
     * Same checks as getMCCNumber, but returns everything after the third character. Because of
     * parseInt, leading zeros drop: "310260" gives "260" and "40405" gives "5".
     */
    private String getMNCNumber() {
        String sourceString = null;

        String mnc = null;

        if (!isONWiFiConnection()) {
            TelephonyManager teleManger = ((TelephonyManager) this.getSystemService(
                    Context.TELEPHONY_SERVICE));
            sourceString = teleManger.getNetworkOperator();

            PackageManager pm = this.getPackageManager();
            boolean hasTelephony = pm
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if (hasTelephony) {
                if (sourceString != null && !(teleManger.getSimState() == TelephonyManager
                        .SIM_STATE_ABSENT)) {

                    try {
                        mnc = "";
                        if (sourceString.length() > 3)
                            mnc = "" + Integer.parseInt(sourceString.substring(3));
                    } catch (NumberFormatException
                            | IndexOutOfBoundsException e) {}
                } else {
                    mnc = "";
                }
            } else {
                mnc = "";
            }
        } else {
            mnc = "";
        }

        return mnc;
    }

    /**
     * True while Wi-Fi is connected or connecting; in that case both network-code helpers skip the
     * telephony lookup and return "".
     */
    private boolean isONWiFiConnection() {
        ConnectivityManager conMan = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The Settings.Secure ANDROID_ID value, sent as the did parameter.
     */
    private String getAndroidDeviceId() {
        return Settings.Secure
                .getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void fetchAccountSettings() {

        // Utils.SETTINGS_URL is followed directly by the trimmed opcode, then the mnc, mcc, did,
        // ver, dname and pname parameters; each helper reads the current network state at this
        // moment.
        String URL = Utils.SETTINGS_URL + mOpCodeEditText.getText().toString().trim() + "&mnc="
                + getMNCNumber() + "&mcc=" + getMCCNumber() + "&did=" + getAndroidDeviceId() + "&ver=" + Utils
                .getAppVersion(this) + "&dname="+Utils.getDeviceName()+"&pname="+Utils.getPackageName();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                URL, accountsSettingResponse, errorListener);

        // Shows the dialog only if it is not already showing, then queues the request under the
        // SAVE_ACCOUNT_CREDENTIALS tag.
        if (!pDialog.isShowing())
            pDialog.show();
        ProntoApplication.getInstance().addToRequestQueue(strReq, SAVE_ACCOUNT_CREDENTIALS);
    }

    private Response.Listener<String> accountsSettingResponse = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                // The response is handled only while the dialog is still showing; if it was
                // already dismissed, the response is dropped.
                if(pDialog.isShowing()) {
                    pDialog.dismiss();

                    // Any exception from here on, including one thrown by createSipAccount, ends
                    // in the generic "Something went wrong" toast.
                    String responseText = Utils.decrypt(response);

                    ProntoUserSettings mProntoUserSettings = new ProntoUserSettings();
                    mProntoUserSettings.setUsername("" + mNameEditText.getText().toString().trim());
                    mProntoUserSettings.setPassword("" + mPasswordEditText.getText().toString().trim());
                    mProntoUserSettings.setAni("" + mAniEditText.getText().toString().trim());
                    mProntoUserSettings.setOpcode("" + mOpCodeEditText.getText().toString());

                    // A result of 0 is the only path to creating the account; any other value is
                    // reported as an invalid operator code.
                    int parseResult = mProntoUserSettings.parseXML(responseText);

                    if (parseResult == 0) {
                        createSipAccount(mProntoUserSettings);
                    } else {
                        Toast.makeText(getApplicationContext(), "Operator Code is not valid", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Something went wrong please try again", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Copies the parsed settings into a new SipProfile, stores it through insertAccount, then
     * opens SipHome and finishes this activity.
     */
    public void createSipAccount(ProntoUserSettings mProntoSettings) {
        SipProfile acc = new SipProfile();

        acc.allow_contact_rewrite = false;
        acc.setDialer_name(mProntoSettings.getHmsg());
        acc.username = mProntoSettings.getUsername();
        acc.data = mProntoSettings.getPassword();
        acc.realm = "*";
        acc.operator_code = mProntoSettings.getCode();
        acc.key_1 = mProntoSettings.getK();
        acc.starts_with = mProntoSettings.getSw();
        acc.display_name = mProntoSettings.getUa();
        acc.compression = mProntoSettings.getCmp();
        acc.reg_uri = "sip:" + mProntoSettings.getSrs();
        acc.proxies = new String[]{mProntoSettings.getPs()};
        // The id combines Ua, username and Srs; for example Ua "A", username "1001" and Srs "srv"
        // give "A<sip:1001@srv>", and reg_uri becomes "sip:srv".
        acc.acc_id = mProntoSettings.getUa() + "<sip:" + mProntoSettings.getUsername() + "@"
                + mProntoSettings.getSrs() + ">";

        acc.balance_url = mProntoSettings.getBurl();
        acc.call_history_url = mProntoSettings.getCurl();

        acc.ivr = mProntoSettings.getIvr();

        acc.ani = mProntoSettings.getAni();

        acc.t = mProntoSettings.getT();
        acc.multiplier = mProntoSettings.getMul();

        acc.extra_u1 = mProntoSettings.getU1();
        acc.extra_u2 = mProntoSettings.getU2();
        acc.extra_u3 = mProntoSettings.getU3();
        acc.extra_u4 = mProntoSettings.getU4();
        acc.iurl = mProntoSettings.getIurl();
        acc.murl = mProntoSettings.getMurl();
        acc.pid = mProntoSettings.getPid();

        insertAccount(acc);

        Intent mPhoneIntent= new Intent(this, SipHome.class);
        ProntoSharedPreference.getInstance().setGoToDialer(true);
        // CLEAR_TOP, together with finish below, leaves this activity off the back stack once the
        // dialer opens.
        mPhoneIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mPhoneIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }


    /**
     * Writes the account's URLs, credentials, ids and ANI to ProntoSharedPreference first, then
     * replaces the provider's account rows.
     */
    public void insertAccount(SipProfile account) {

        ProntoSharedPreference.getInstance().setInfourl(account.iurl);
        ProntoSharedPreference.getInstance().setUsername(account.username);
        ProntoSharedPreference.getInstance().setOpCode(account.operator_code);
        ProntoSharedPreference.getInstance().setPid(account.pid);

        ProntoSharedPreference.getInstance().setBalanceUrl(account.balance_url);
        ProntoSharedPreference.getInstance().setCallHistoryUrl(account.call_history_url);

        ProntoSharedPreference.getInstance().setAdUnitId(account.extra_u2);

        ProntoSharedPreference.getInstance().setPassword(account.data);

        ProntoSharedPreference.getInstance().setAni(account.ani);

        try {
            // Every row at ACCOUNT_URI is deleted before the insert, so after success the provider
            // holds only this account.
            getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);


                getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
        } catch (IllegalArgumentException ee) {
            // The preference writes above stay in place, and the method returns normally, so
            // createSipAccount still opens SipHome.
            ee.printStackTrace();
            return;
        }
    }

    /**
     * Null or empty gives false; callers trim first, so a whitespace-only entry counts as empty.
     */
    private boolean isValidValue(String value) {
        if (value != null && value.length() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Looks only for the row with id 1. A null cursor or zero rows gives false, and the cursor is
     * closed in finally after the result is computed.
     */
    public boolean isAnyAccountAvailable(){
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, null, "id=?", new String[]{Integer.toString(1)}, null);

        try {
            return (c == null || c.getCount() == 0)? false: true;
        } finally {
            if (c != null)
                c.close();
        }
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        // Dismissal is wrapped so that a failure while dismissing cannot stop the
                        // toast below from showing.
                        if(pDialog.isShowing())
                            pDialog.dismiss();
                    }catch (Exception e){}

                    // The same message is shown for every kind of VolleyError.
                    Toast.makeText(getApplicationContext(), "Couldn't resolve host name, please check internet connection",
                    Toast.LENGTH_SHORT).show();
        }
    };
}
