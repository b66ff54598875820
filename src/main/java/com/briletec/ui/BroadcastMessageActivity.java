/*
 * Shows the broadcast messages stored on the device as a list and pulls new ones from a server.
 * onCreate wires the views and starts a CursorLoader whose cursor feeds BroadcastCursorAdapter. It
 * then loads the active account profile and, depending on a bit of its extra_u1 value, posts a
 * fetch request to the profile's murl. A reply is decrypted, parsed with Gson and inserted row by
 * row on a background task, and a second request reports the last message id back. Tapping a row
 * marks it read and opens a dialog fragment, while the delete buttons confirm through
 * MaterialDialog before rows are removed through the content resolver.
 */
package com.briletec.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.briletec.R;
import com.briletec.api.SipProfile;
import com.briletec.db.BroadCastMessageTable;
import com.briletec.widgets.MaterialDialog;
import com.google.gson.Gson;
import com.lormelia.control.BroadCastMessage;
import com.lormelia.control.Control;
import com.lormelia.control.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity displays broadcast messages
 */
public class BroadcastMessageActivity extends SherlockFragmentActivity implements
                LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Tag given to the application's request queue for both the fetch and the acknowledgement
         * request.
         */
        private static String GET_MESSAGE_USER = "GET_USER_MESSAGE";

        /**
         * Loader id; the three loader callbacks act only when the id matches this value.
         */
        private static int LOAD_BROAD_CAST_MESSAGE = 1000;

        /**
         * Created in onCreate with a null cursor; the loader hands it a cursor later through
         * swapCursor.
         */
        private BroadcastCursorAdapter cursorAdapter;

        private ImageButton mGoBackButton;

        private ListView mMessageList;

        private TextView mMessageLabelTextView;

        private ProgressBar progressBar;

        private Button mClearAllButton;

        /**
         * Header tile colors, picked by cursor position modulo the array length; with ten entries,
         * row 13 gets index 3, which is R.color.four.
         */
        public static int[] message_color = {
                        R.color.first, R.color.second, R.color.third, R.color.four, R.color.five,
                        R.color.six, R.color.seven, R.color.eight, R.color.nine, R.color.ten
        };

        /**
         * Active account row read in setUpSipAccount; its murl is the endpoint for both requests
         * and its extra_u1 decides whether a fetch happens.
         */
        private SipProfile prontoSipProfile;

        private View.OnClickListener goBackClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        finish();
                }

        };

        private View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // getChildCount counts the row views currently attached, so the
                        // confirmation is offered only while at least one row is on screen.
                        if (mMessageList != null && mMessageList.getChildCount() != 0) {
                                deleteAllMessagesDialog();
                        }
                }

        };

        /**
         * Receives the fetch reply, stores the messages and triggers the acknowledgement to the
         * server.
         */
        private Response.Listener<String> userMessageResponse = new Response.Listener<String>() {

                @Override
                public void onResponse(final String response) {
                        if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                        }

                        // A null or empty reply only hides the progress bar.
                        if (response != null && response.length() != 0) {

                                try {

                                        // The body is decrypted by Utils before it is parsed as
                                        // BroadCastMessage JSON; any exception here, from
                                        // decryption, parsing or the list access below, is printed
                                        // and otherwise dropped.
                                        final String s = Utils.decrypt(response);
                                        Gson gson = new Gson();
                                        final BroadCastMessage broadCastMessage = gson.fromJson(
                                                        s, BroadCastMessage.class);
                                        if (broadCastMessage.message != null) {
                                                // The inserts run off the main thread, one
                                                // BroadCastMessageTable per received message, in
                                                // list order.
                                                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                                                        @Override
                                                        protected Void doInBackground(
                                                                        Void... params) {
                                                                for (int i = 0; i < broadCastMessage.message
                                                                                .size(); i++) {
                                                                        BroadCastMessageTable messageTable = new BroadCastMessageTable(
                                                                                        broadCastMessage.message
                                                                                                        .get(i),
                                                                                        getBaseContext());
                                                                        messageTable.insertMessageValues();
                                                                }
                                                                return null;
                                                        }
                                                };
                                                asyncTask.execute();
                                                // Sent right after the insert task starts, without
                                                // waiting for it to finish. On an empty list,
                                                // get(-1) throws and the catch below swallows it, so
                                                // no acknowledgement goes out.
                                                callBackToServer(broadCastMessage.message.get(
                                                                broadCastMessage.message.size() - 1).id);
                                        }
                                } catch (Exception ee) {
                                        ee.printStackTrace();
                                }
                        }

                }
        };

        /**
         * The acknowledgement reply is decrypted and the result discarded.
         */
        private Response.Listener<String> userCallBackResponse = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                        Utils.decrypt(response);
                }
        };

        /**
         * Shared by both requests; it only hides the progress bar, so a failed fetch leaves the
         * list showing what is already stored.
         */
        private Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(
                                VolleyError error) {
                        if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                        }
                }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The title feature has to be requested before setContentView, which is called
                // inside the try below.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Any exception while wiring the views is only printed, and the steps after the
                // failing one are skipped.
                try {
                        setContentView(R.layout.activity_broadcastmessage);
                        if (getSupportActionBar() != null) {
                                getSupportActionBar().hide();
                        }
                        mMessageLabelTextView = (TextView) findViewById(R.id.message_label);
                        mMessageLabelTextView.setBackgroundColor(getResources().getColor(
                                        R.color.inbox_header_background));
                        mGoBackButton = (ImageButton) findViewById(R.id.go_back);
                        mGoBackButton.setOnClickListener(goBackClickListener);
                        mMessageList = (ListView) findViewById(R.id.message_listview);
                        cursorAdapter = new BroadcastCursorAdapter(getBaseContext(),
                                        null, false);
                        mMessageList.setAdapter(cursorAdapter);
                        // restartLoader discards any existing loader with this id, so every
                        // creation of the activity runs a fresh query.
                        getSupportLoaderManager().restartLoader(LOAD_BROAD_CAST_MESSAGE, null,
                                        BroadcastMessageActivity.this);
                        progressBar = (ProgressBar) findViewById(R.id.show_loading_message);
                        progressBar.setVisibility(View.GONE);
                        // Runs after progressBar is found and hidden, because it may start the
                        // fetch, which shows the bar again.
                        setUpSipAccount();
                        mClearAllButton = (Button)findViewById(R.id.delete_all);
                        mClearAllButton.setOnClickListener(deleteAllClickListener);
                } catch (Exception ee) {
                        ee.printStackTrace();
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Reports this screen to Control under the name "Inbox" on every resume.
                Control.TrackStartActivity(this,"Inbox");
        }

        private void deleteAllMessages() {
                try {
                        // Deletes every row behind the message URI with no selection; exceptions
                        // are swallowed, so a failure leaves the list unchanged without notice.
                        getContentResolver().delete(BroadCastMessageTable.BROADCAST_MESSAGE_URI, null, null);
                } catch (Exception e) {

                }
        }

        private void deleteOneMessage(String messageid) {
                try {
                        // Deletes only the rows whose message_id equals the given id.
                        getContentResolver().delete(
                                        BroadCastMessageTable.BROADCAST_MESSAGE_ID_URI_BASE, "message_id=?",
                                        new String[] {
                                                        messageid
                                        });
                } catch (Exception e) {

                }
        }

        /**
         * Builds the delete-all confirmation. Only the positive button deletes; cancel and back
         * (the dialog is cancelable) leave the data alone.
         */
        private void deleteAllMessagesDialog() {

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(
                                this, getResources().getString(R.string.delete_all_title),
                                getResources().getString(R.string.delete_all_yes));
                dialogBuilder.content(getResources().getString(R.string.delete_all_message));
                dialogBuilder.negativeText(getResources().getString(R.string.delete_all_no));
                dialogBuilder.darkTheme(false);
                dialogBuilder.positiveColor(getResources().getColor(R.color.dialer_color));

                MaterialDialog deleteDialog = dialogBuilder.build();
                deleteDialog.setCancelable(true);
                deleteDialog.show();
                deleteDialog.setClickListener(new MaterialDialog.ClickListener() {

                        @Override
                        public void onConfirmClick() {
                                deleteAllMessages();
                        }

                        @Override
                        public void onCancelClick() {
                        }
                });
   }

        /**
         * Shows the progress bar and posts the fetch. The reply goes to userMessageResponse and
         * errors go to errorListener, and both hide the bar again.
         */
        private void fetchUserMessages() {

                String userMessageUrl = prontoSipProfile.murl;
                if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                }
                StringRequest userMessages = new StringRequest(
                                Request.Method.POST, userMessageUrl, userMessageResponse,
                                errorListener) {

                        // Volley calls getParams when it builds the POST body, so the device id
                        // and version are read at send time.
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("did", getAndroidDeviceId());
                                params.put("type", "general");
                                params.put("ver", Utils.getAppVersion(getApplicationContext()));
                                params.put("pname", Utils.getPackageName());
                                return params;
                        }
                };

                ProntoApplication.getInstance().addToRequestQueue(userMessages,
                                GET_MESSAGE_USER);

        }

        /**
         * Acknowledges receipt by posting mid, the id of the last message received. It sends
         * Utils.APP_VERSION_INTERNAL as ver and no package name, unlike the fetch.
         */
        private void callBackToServer(final String lastMesgId) {
                String userMessageUrl = prontoSipProfile.murl;
                StringRequest userMessages = new StringRequest(
                                Request.Method.POST, userMessageUrl, userCallBackResponse, errorListener) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("did", getAndroidDeviceId());
                                params.put("mid", lastMesgId);
                                params.put("type", "general");
                                params.put("ver", Utils.APP_VERSION_INTERNAL);
                                return params;
                        }
                };

                ProntoApplication.getInstance().addToRequestQueue(userMessages,
                                GET_MESSAGE_USER);

        }

        /**
         * The Settings.Secure ANDROID_ID string, sent as did in both requests.
         */
        private String getAndroidDeviceId() {
                return Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
        }

        private void setUpSipAccount() {
                // Only accounts with active=1 are considered; when several match, the loop leaves
                // the profile of the last row in prontoSipProfile.
                Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, null,
                                "active=?", new String[] {
                                "1"
                }, null);
                if (c != null) {
                        try {
                                if (c.getCount() > 0 && c.moveToFirst()) {
                                        do {
                                                prontoSipProfile = new SipProfile(c);
                                        } while (c.moveToNext());
                                }
                        } catch (Exception e) {
                        } finally {
                                c.close();
                        }
                }

                // extra_u1 is parsed as a decimal int and turned into a string of binary digits.
                // If Utils.decimalToBinary gives plain unpadded digits, 6 becomes "110" and
                // triggers a fetch, while 4 becomes "100" and does not.
                int number = Integer.parseInt(prontoSipProfile.extra_u1);
                char[] u1_array = Utils.decimalToBinary(number).toCharArray();
                // the second binary digit of extra_u1 enables fetching messages
                if (u1_array[1] == '1') {
                        fetchUserMessages();
                }
        }



        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                CursorLoader loader = null;
                // Any other id returns a null loader.
                if (id == LOAD_BROAD_CAST_MESSAGE) {
                        Uri contentUri = BroadCastMessageTable.BROADCAST_MESSAGE_URI;
                        loader = new CursorLoader(this, contentUri,
                                        BroadCastMessageTable.BROADCAST_MESSAGE_FULL_PROJECTION, null, null,
                                        null);
                }

                return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader,
                        Cursor cursor) {
                if (loader.getId() == LOAD_BROAD_CAST_MESSAGE) {
                        // A null cursor leaves the adapter's current cursor in place.
                        if (cursor != null) {
                                cursorAdapter.swapCursor(cursor);
                        }

                }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
                if (loader.getId() == LOAD_BROAD_CAST_MESSAGE) {
                        // Drops the adapter's reference so it does not read a cursor the loader is
                        // about to close.
                        cursorAdapter.swapCursor(null);
                }
        }

        /**
         * Marks the message read and opens it. Setting unreadstatus to "read" makes bindView
         * choose the read background, because "read" does not contain "unread". The fragment is
         * added under the tag QuickView and put on the back stack, so Back removes it. The
         * position argument is the color index computed in bindView, not the raw row position.
         */
        public void readMessage(String messageId,int position) {
                ContentValues values = new ContentValues();
                values.put("unreadstatus", "read");
                getBaseContext()
                                .getContentResolver()
                                .update(BroadCastMessageTable.BROADCAST_MESSAGE_ID_URI_BASE, values,
                                                "message_id=?", new String[] {
                                                        messageId
                                                });
                cursorAdapter.notifyDataSetChanged();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.main_mesg_container,
                                BroadMesgDialogFragment.getInstance("" + messageId,position), "QuickView");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
        }


        /**
         * Binds cursor rows (content, subject, date, message_id, unreadstatus) into the row
         * layout, using ViewHolder for the cached subviews.
         */
        public class BroadcastCursorAdapter extends CursorAdapter {

                private LayoutInflater mInflater;

                private Typeface face;

                public BroadcastCursorAdapter(Context context, Cursor c, boolean autoRequery) {
                        super(context, c, autoRequery);
                        mInflater = LayoutInflater.from(context);
                        // The typeface is loaded once per adapter, not once per row.
                        setUpTypeFace(context);
                }

                private void setUpTypeFace(Context context) {
                        try {
                                face = Typeface.createFromAsset(context.getAssets(),
                                                "fonts/cantarellregular.ttf");
                        } catch (Exception e) {
                                // If the font asset cannot be loaded, face stays null and bindView
                                // keeps the layout's default fonts.
                                face = null;
                        }
                }

                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                        // The ViewHolder was attached as the tag in newView.
                        ViewHolder holder = (ViewHolder) view.getTag();
                        final String content = cursor.getString(cursor
                                        .getColumnIndex("content"));
                        final  String header = cursor.getString(cursor
                                        .getColumnIndex("subject"));
                        String date = cursor.getString(cursor
                                        .getColumnIndex("date"));
                        String message_id = cursor.getString(cursor
                                        .getColumnIndex("message_id"));
                        try {
                                // The tile shows the subject's first character after spaces are
                                // removed and it is uppercased, so " hello world" gives "H". An
                                // empty or all-space subject throws IndexOutOfBoundsException and
                                // shows "P" instead.
                                holder.header_block.setText(""
                                                + header.replace(" ", "").toUpperCase()
                                                                .charAt(0));
                        } catch (IndexOutOfBoundsException e) {
                                holder.header_block.setText("P");
                        }
			// The index is final so the click listener below can capture it; it also selects the
			// tile color, e.g. position 10 uses index 0.
			final int pos = cursor.getPosition() % message_color.length;
			holder.header_block.setBackgroundColor(mContext.getResources().getColor(message_color[pos]));
                        // A substring test, so any status containing "unread" gets the unread
                        // background.
                        if (cursor.getString(cursor.getColumnIndex("unreadstatus")).contains("unread")) {
                                view.setBackgroundColor(mContext.getResources().getColor(
                                                R.color.inbox_message_unread));
                        } else {
                                view.setBackgroundColor(mContext.getResources().getColor(
                                                R.color.inbox_message_read));
                        }
                        holder.message.setText(content);
                        holder.mMainContainer.setTag(message_id);
                        if(face != null){
                                holder.message.setTypeface(face);
                                holder.header.setTypeface(face);
                                holder.time.setTypeface(face);
                        }
                        holder.header.setText(header);
                        holder.time.setText(date);
                        holder.mMainContainer.setTag(message_id);
                        // The message id travels on the view tag, so the shared click handler
                        // knows which row to delete.
                        holder.delete.setTag(message_id);
                        // A new listener is set on every bind, so a recycled row always deletes
                        // its current message; any exception only shows a toast.
                        holder.delete.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        try {
                                                deleteOneMessageDialog(v.getTag().toString());
                                        } catch (Exception e) {
                                                Toast.makeText(mContext, "Something went wrong",
                                                                Toast.LENGTH_SHORT).show();
                                        }
                                }
                        });

                        // Opens the message through readMessage with the row's id and its color
                        // index.
                        holder.mMainContainer.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        try {
                                                readMessage(v.getTag().toString(),pos);
                                        } catch (Exception e) {
                                                Toast.makeText(mContext, "Something went wrong",
                                                                Toast.LENGTH_SHORT).show();
                                        }
                                }
                        });
                }

                /**
                 * Inflates a row and caches its subviews in a ViewHolder stored as the row tag, so
                 * bindView avoids findViewById on recycled rows.
                 */
                @Override
                public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                        final View itemLayout = mInflater.inflate(R.layout.broadcast_message_list, viewGroup, false);
                        final ViewHolder holder = new ViewHolder();
                        holder.message = (TextView) itemLayout.findViewById(R.id.messgage_subject);
                        holder.header = (TextView) itemLayout.findViewById(R.id.messgage_header);
                        holder.time = (TextView) itemLayout.findViewById(R.id.message_time);
                        holder.header_block = (TextView) itemLayout.findViewById(R.id.header_block);
                        holder.delete = (TextView) itemLayout.findViewById(R.id.message_delete);
                        holder.mMainContainer = (LinearLayout) itemLayout.findViewById(R.id.message_main_container);
                        itemLayout.setTag(holder);
                        return itemLayout;
                }

                @Override
                public int getCount() {
                        // Reports zero rows until the loader delivers a cursor.
                        return getCursor() == null ? 0 : super.getCount();
                }
        }

        /**
         * Holds one row's subviews, filled in newView and read back in bindView.
         */
        static class ViewHolder {
                TextView message;

                TextView header;

                TextView time;

                TextView header_block;

                TextView delete;

                LinearLayout mMainContainer;
        }

         /**
          * Same confirmation as delete-all and reusing its yes/no strings, but the positive button
          * deletes only the given message id.
          */
         private void deleteOneMessageDialog(final String messageId) {

                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(
                                this, getResources().getString(R.string.delete_one_title),
                                getResources().getString(R.string.delete_all_yes));
                dialogBuilder.content(getResources().getString(R.string.delete_one_message));
                dialogBuilder.negativeText(getResources().getString(R.string.delete_all_no));
                dialogBuilder.darkTheme(false);
                dialogBuilder.positiveColor(getResources().getColor(R.color.dialer_color));
                MaterialDialog deleteDialog = dialogBuilder.build();
                deleteDialog.setCancelable(true);
                deleteDialog.show();
                deleteDialog.setClickListener(new MaterialDialog.ClickListener() {

                        @Override
                        public void onConfirmClick() {
                                deleteOneMessage(messageId);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                });
        }
}
