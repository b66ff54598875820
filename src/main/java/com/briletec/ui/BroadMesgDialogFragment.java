/*
 * Shows one broadcast message, picked by the message id passed to getInstance, inside a quick-view
 * layout tinted by the caller's position. onCreate reads the arguments, onViewCreated binds the
 * views and applies the color, and onActivityCreated starts a CursorLoader. onLoadFinished then
 * fills the header, date, body, a one-letter logo and a WebView that loads the message link. The
 * exit button acts as a back press.
 */
package com.briletec.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.briletec.R;
import com.briletec.db.BroadCastMessageTable;
import com.lormelia.control.Control;

public class BroadMesgDialogFragment extends SherlockFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Argument keys shared by getInstance, which writes them, and onCreate, which reads them.
     */
    public static String MESSAGE_ID = "message_id";
    public static String POSITION_ID = "position_id";

    /**
     * Loader id registered on the activity's loader manager, so it is shared with anything else
     * that uses that manager.
     */
    private static int LOAD_BROAD_CAST_MESSAGE_DETAILS = 1001;

    public String message_id = "";
    public int position = 0;

    private WebView mLinkContent;
    private TextView mMainContent;

    private TextView mMainHeader;
    private TextView mMainDate;
    private TextView mMainLogo;

    public Button exitButton;

    private ProgressBar progressBar;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment; the data
     * comes through getInstance's arguments, which survive re-creation.
     */
    public BroadMesgDialogFragment() {

    }

    public static BroadMesgDialogFragment getInstance(String message_id, int position) {
        BroadMesgDialogFragment f = new BroadMesgDialogFragment();

        // Supply message id and position as arguments.
        Bundle args = new Bundle();
        args.putString(MESSAGE_ID, message_id);
        args.putInt(POSITION_ID, position);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        message_id = "" + getArguments().getString(MESSAGE_ID);
        // Wraps the position into the color array; for example, with 5 colors, position 7 uses
        // index 2.
        position = getArguments().getInt(POSITION_ID) % BroadcastMessageActivity.message_color.length;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.quick_view_message,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader drops any loader already registered under this id, so the query runs with
        // this fragment's message_id. It runs after onViewCreated, so the views exist before
        // results arrive.
        getActivity().getSupportLoaderManager().restartLoader(
                LOAD_BROAD_CAST_MESSAGE_DETAILS, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Control.TrackStartActivity(getActivity(), "MessageReading");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLinkContent = (WebView) view.findViewById(R.id.main_msg_link);

        mMainHeader = (TextView) view.findViewById(R.id.message_heading);
        mMainHeader.setTextColor(getActivity().getResources().getColor(
                BroadcastMessageActivity.message_color[position]));

        mMainContent = (TextView) view.findViewById(R.id.main_mesg_content);

        mMainDate = (TextView) view.findViewById(R.id.message_date);
        mMainDate.setTextColor(getActivity().getResources().getColor(
                BroadcastMessageActivity.message_color[position]));

        mMainLogo = (TextView) view.findViewById(R.id.message_logo);
        mMainLogo.setBackgroundColor(getActivity().getResources().getColor(BroadcastMessageActivity.message_color[position]));

        exitButton = (Button) view.findViewById(R.id.message_exit);
        exitButton.setOnClickListener(this);
        exitButton.setBackgroundColor(getActivity().getResources().getColor(BroadcastMessageActivity.message_color[position]));

        progressBar = (ProgressBar) view.findViewById(R.id.show_loading_bar);
        // Hidden until the WebView starts loading a page.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader_id, Bundle data) {
        Loader<Cursor> loader = null;

        if (loader_id == LOAD_BROAD_CAST_MESSAGE_DETAILS) {

            loader = new CursorLoader(
                    getActivity(),
                    BroadCastMessageTable.BROADCAST_MESSAGE_URI,
                    BroadCastMessageTable.BROADCAST_MESSAGE_FULL_PROJECTION,
                    "message_id = ?",
                    new String[]{
                            message_id
                    }, null);
        }

        // Stays null for any id other than the one this fragment registers.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() == LOAD_BROAD_CAST_MESSAGE_DETAILS) {

            if (cursor != null) {

                // The cursor starts before the first row, and each row overwrites the same views,
                // so the last row is what stays on screen.
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor
                            .getColumnIndex("content"));
                    mMainContent.setText("" + content);

                    String msg_heading = cursor
                            .getString(cursor
                                    .getColumnIndex("subject"));
                    mMainHeader.setText("" + msg_heading);

                    String msg_date = cursor.getString(cursor
                            .getColumnIndex("date"));
                    mMainDate.setText("" + msg_date);

                    // The first character of the heading with spaces removed; for example "Weekly
                    // News" gives "W".
                    String msg_logo = msg_heading.replace(" ", "");
                    mMainLogo.setText("" + msg_logo.charAt(0));

                    final String msg_link = cursor.getString(cursor
                            .getColumnIndex("message_link"));

                    mLinkContent.loadUrl(msg_link);

                    mLinkContent.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                                                String url) {
                            // Links are loaded in this same WebView instead of being handed to
                            // another app.
                            view.loadUrl(url);

                            return false;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url,
                                                  Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);

                            // The bar shows while a page loads and is hidden again in
                            // onPageFinished.
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                cursor.moveToPosition(-1); // the loader owns the cursor and may deliver it again
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {

        // The exit button behaves exactly like the system back button for the hosting activity.
        getActivity().onBackPressed();
    }
}
