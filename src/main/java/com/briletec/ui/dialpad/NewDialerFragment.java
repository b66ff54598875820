/*
 * Drives a phone dial pad screen: taps on the pad play a tone and are replayed as key events into
 * the digits field, and the call button dials through a remote SIP service or a plugin call
 * handler. onAttach binds the service, and the shared service field stays null until the
 * connection callback sets it, so a call can only be placed after that callback has run. On each
 * resume the account balance is fetched over HTTP into a label; a failure resets the label and
 * reschedules the fetch, and onPause stops both the retry and any request in flight.
 */
package com.briletec.ui.dialpad;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.briletec.R;
import com.briletec.api.ISipService;
import com.briletec.api.SipProfile;
import com.briletec.ui.ProntoApplication;
import com.briletec.ui.UserStatusTextView;
import com.briletec.utils.CallHandlerPlugin;
import com.briletec.utils.DialingFeedback;
import com.briletec.utils.Log;
import com.briletec.utils.ProntoConfguration;
import com.briletec.widgets.Dialpad;
import com.briletec.widgets.Dialpad.OnDialKeyListener;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.Utils;

/**
 * Acts as its own dial-key, long-click, click and text-change listener; the delete, call and
 * editor-action handlers are separate listener fields.
 */
public class NewDialerFragment extends SherlockFragment implements OnDialKeyListener, OnLongClickListener,
        OnClickListener, TextWatcher {

    private static final String THIS_FILE = "NewDialerFragment";
    /**
     * Volley tag used both when queueing the balance request and when cancelling it in onPause, so
     * the two must match.
     */
    private static String FETCH_ACCOUNT_BALANCE = "FETCH_ACCOUNT_BALANCE";
    /**
     * After each failed balance fetch another is posted this long later, so retries repeat every 5
     * seconds until one succeeds or onPause removes the callback.
     */
    private static final long BALANCE_RETRY_DELAY_MS = 5000;

    private Dialpad dialpadView;
    private ImageButton callButton;
    private ImageButton deleteButton;
    public ProntoDigitsEditText digitsEditText;
    private RelativeLayout newDialerContainer;
    public TextView mDialerNameTextView;
    /**
     * Null until onServiceConnected runs and again after a disconnect, so each use checks it
     * first.
     */
    private ISipService service;

    private DialingFeedback dialFeedback;
    /**
     * Only the 0 and 1 keys get long-press handling; see onLongClick.
     */
    private final int[] buttonsToLongAttach = new int[] {
        R.id.button0,
        R.id.button1
    };

    private TextView userAccountBalanceTextView;
    private UserStatusTextView userRegistrationStatusTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newdialer, container, false);
        // Returning true consumes every touch that reaches the root view, so none is passed back
        // up to the parent container.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userRegistrationStatusTextView = (UserStatusTextView) view.findViewById(R.id.user_registration_status);
        userAccountBalanceTextView = (TextView) view.findViewById(R.id.user_balance_status);
        // Placeholder shown until a balance response arrives; the error listener sets it again.
        userAccountBalanceTextView.setText("----");

        digitsEditText = (ProntoDigitsEditText) view.findViewById(R.id.digitsText);
        deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(deleteListener);
        deleteButton.setOnLongClickListener(deleteLongPress);
        mDialerNameTextView = (TextView) view.findViewById(R.id.dialer_name);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bellota_regular.ttf");
        mDialerNameTextView.setTypeface(face);
        mDialerNameTextView.setText("");
        dialpadView = (Dialpad) view.findViewById(R.id.dialPad);
        callButton = (ImageButton) view.findViewById(R.id.dialButton);
        callButton.setOnClickListener(makeCallListener);
        digitsEditText.setOnEditorActionListener(keyboardActionListener);
        // TYPE_NULL stops the soft keyboard from opening for the digits field, whose text comes
        // from the dial pad through keyPressed.
        digitsEditText.setInputType(InputType.TYPE_NULL);
        deleteButton.setBackgroundColor(getResources().getColor(R.color.dialpad_delete_background));

        hideKeyboardForEditText(); // To make keyboard invisible

        dialpadView.setOnDialKeyListener(this);
        initLongPressDialPad(view);
        newDialerContainer = (RelativeLayout) view.findViewById(R.id.new_dialer_container);

        // setMotionEventSplittingEnabled exists only from API 11; turning splitting off stops two
        // fingers from pressing separate pad keys at the same time.
        if (Utils.hasHoneycomb()) {
            newDialerContainer.setMotionEventSplittingEnabled(false);
        }

        updateDialerCover();

    }

    /**
     * Any exception is ignored, so calling this before onViewCreated has assigned dialpadView has
     * no effect.
     */
    public void updateDialerCover(){
        try {
            if (!ProntoConfguration.allowSolidColorInDialPad()) {
                dialpadView.setBackgroundResource(R.drawable.image);
            } else {
                dialpadView.setBackgroundColor(getResources().getColor(R.color.dialpad_dial_background));
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null name clears the label instead of showing nothing stale.
     */
    public void updateDialerName(String dialerName) {
        if (dialerName != null) {
            mDialerNameTextView.setText(dialerName);
        } else {
            mDialerNameTextView.setText("");
        }
    };

    private void hideKeyboardForEditText() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard only if the user did not explicitly force it open.
        inputManager.hideSoftInputFromWindow(digitsEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Connection to the SIP service
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISipService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The binding completes asynchronously through connection, so service is still null when
        // this method returns; BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.briletec.service.SipService");
        serviceIntent.setPackage(activity.getPackageName());

        getActivity().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        // The feedback object is built once and reused across re-attachment; resume here is paired
        // with pause in onDetach.
        if (dialFeedback == null) {
            dialFeedback = new DialingFeedback(getActivity(), false);
        }
        dialFeedback.resume();
    }

    @Override
    public void onDetach() {
        // unbindService throws if the connection is not registered; that case is only logged so
        // detaching still completes.
        try {
            getActivity().unbindService(connection);
        } catch (Exception e) {
            Log.w(THIS_FILE, "Unable to un bind", e);
        }
        dialFeedback.pause();

        super.onDetach();
    }

    /**
     * Long-press handlers for 0 and 1 are attached first, then the digits field gets click
     * handling, dialer-character filtering and this fragment as its text watcher, with the cursor
     * hidden until onClick shows it.
     */
    private void initLongPressDialPad(View v) {
        for (int buttonId : buttonsToLongAttach) {
            attachButtonListener(v, buttonId, true);
        }

        digitsEditText.setOnClickListener(this);
        digitsEditText.setKeyListener(DialerKeyListener.getInstance());
        digitsEditText.addTextChangedListener(this);
        digitsEditText.setCursorVisible(false);

        afterTextChanged(digitsEditText.getText());
    }

    /**
     * When longAttach is false a plain click listener is attached instead; an id with no matching
     * button is skipped.
     */
    private void attachButtonListener(View v, int id, boolean longAttach) {
        final ImageButton button = (ImageButton) v.findViewById(id);
        if (button != null) {
            if (longAttach) {
                button.setOnLongClickListener(this);
            } else {
                button.setOnClickListener(this);
            }
        }
    }


    @Override
    public void onTrigger(int keyCode, int dialTone) {
        dialFeedback.giveFeedback(dialTone);
        keyPressed(keyCode);

    }

    /**
     * Only an ACTION_DOWN event is sent; the field's key listener inserts the character at the
     * cursor, or deletes before it for KEYCODE_DEL, as it would for a hardware key.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsEditText.onKeyDown(keyCode, event);
    }

    /**
     * Long-pressing 0 inserts a plus sign with tone 0; long-pressing 1 on an empty field is
     * consumed and does nothing else; in every other case false is returned and the long press is
     * left unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        final int vId = view.getId();
        boolean handled = false;
        if (vId == R.id.button0) {
            dialFeedback.giveFeedback(0);
            keyPressed(KeyEvent.KEYCODE_PLUS);
            handled = true;
        } else if (vId == R.id.button1) {
            if (digitsEditText.length() == 0) {
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        // The cursor, hidden at setup, becomes visible only when a non-empty digits field is
        // tapped.
        if (viewId == digitsEditText.getId()) {
            if (digitsEditText.length() != 0) {
                digitsEditText.setCursorVisible(true);
            }
        }
    }

    private OnClickListener deleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tap removes one character before the cursor.
            keyPressed(KeyEvent.KEYCODE_DEL);
        }
    };

    private OnClickListener makeCallListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // With digits entered, they are saved as the last number and dialed; with an empty
            // field the last number is only put back, cursor at the end. For example, an empty
            // field and a saved 123 shows 123, and a second tap saves and dials 123.
            if (digitsEditText.getText().length() != 0) {
                ProntoSharedPreference.getInstance().setLatestNumberCalled(
                        "" + digitsEditText.getText().toString());
                placeCallWithOption(null);
            } else {
                // Recall
                digitsEditText
                        .setText("" + ProntoSharedPreference.getInstance().getLatestNumberCalled());
                digitsEditText.setSelection(digitsEditText.getText().length());
            }

        }
    };

    private OnLongClickListener deleteLongPress = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Clears the whole field; returning false leaves the long press unconsumed.
            digitsEditText.getText().clear();
            return false;
        }
    };

    private OnEditorActionListener keyboardActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView tv, int action, KeyEvent event) {
            boolean handled = false;

            // Only the Go action places a call; any other editor action is reported unhandled.
            if (action == EditorInfo.IME_ACTION_GO) {
                placeCallWithOption(null);
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Nothing happens without a bound service and a selected account. The digits are cleared
     * before dialing, so they are gone even if the remote call fails. An account id of 3 calls
     * makeCallWithOptions with id 3 and the options bundle, which every caller passes as null; an
     * id of -2 goes through a plugin handler; an id of -1 dials nothing, though the field was
     * already cleared.
     */
    private void placeCallWithOption(Bundle b) {
        if (service != null) {
            SipProfile acc = userRegistrationStatusTextView.getSelectedAccount();
            if (acc != null) {
                Long accountToUse = acc.id;
                String toCall = digitsEditText.getText().toString();
                if (!TextUtils.isEmpty(toCall)) {
                    digitsEditText.getText().clear();
                    if (accountToUse >= 0) {
                        // It is a real SIP account, try to outgoing call with that
                        // account
                        try {
                            service.makeCallWithOptions(toCall, accountToUse.intValue(), b);
                        } catch (RemoteException e) {
                            Log.e(THIS_FILE, "Service can't be called to make the call");
                        }
                    } else if (accountToUse != -1) {

                        // We are on a plugin account
                        // Ask to replace the number to be dialed
                        CallHandlerPlugin ch = new CallHandlerPlugin(getActivity());
                        // placePluginCall runs from this listener once the handler has loaded,
                        // with the loaded handler passed in.
                        ch.loadFrom(accountToUse, toCall, new CallHandlerPlugin.OnLoadListener() {
                            @Override
                            public void onLoad(CallHandlerPlugin ch) {
                                placePluginCall(ch);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The service is told to skip rewriting the next outgoing call to the excluded number before
     * the plugin's PendingIntent is sent, so the exclusion is in place when that call starts. A
     * remote failure is logged and the intent is still sent; a cancelled intent is only logged.
     */
    private void placePluginCall(CallHandlerPlugin ch) {
        try {
            // Before finishing, just broadcast that we don't want this number
            // to be
            // considered for rewriting
            String nextExclude = ch.getNextExcludeTelNumber();
            if (service != null && nextExclude != null) {
                try {
                    service.ignoreNextOutgoingCallFor(nextExclude);
                } catch (RemoteException e) {
                    Log.e(THIS_FILE, "Impossible to ignore next outgoing call", e);
                }
            }
            ch.getIntent().send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(THIS_FILE, "Pending intent cancelled", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is fetched again on every resume.
        fetchUserBalance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending retry and cancelling tagged requests keeps any balance callback
        // from updating the label while paused.
        userAccountBalanceTextView.removeCallbacks(retryBalance);
        ProntoApplication.getInstance().getRequestQueue().cancelAll(FETCH_ACCOUNT_BALANCE);
    }

    private final Runnable retryBalance = new Runnable() {
        @Override
        public void run() {
            fetchUserBalance();
        }
    };

    private void fetchUserBalance() {
        // A GET to the stored balance URL; success goes to balanceResponse and failure to
        // errorListener.
        String url = ProntoSharedPreference.getInstance().getBalanceUrl();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                balanceResponse, errorListener);

        ProntoApplication.getInstance().addToRequestQueue(strReq,
                FETCH_ACCOUNT_BALANCE);

    }
    
    private Response.Listener<String> balanceResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            // The whole response body is shown as the balance without any parsing.
            userAccountBalanceTextView.setText(response);

        }
    };


    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	userAccountBalanceTextView.setText("----");
        	// Posted on the label's handler, so onPause removes it with removeCallbacks on the
        	// same view.
        	userAccountBalanceTextView.postDelayed(retryBalance, BALANCE_RETRY_DELAY_MS);
        }
    };


    /**
     * Returns whatever text the status view currently shows.
     */
    public String getUserRegistrationValue(){
        return userRegistrationStatusTextView.getText().toString();
    }

}
