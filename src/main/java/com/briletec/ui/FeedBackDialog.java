/*
 * Shows a dialog with a fixed feedback address from Utils.FEEDBACK_EMAIL_PRONTO and a button that
 * copies it to the clipboard. onCreateView drops the window title and inflates the layout, and
 * onViewCreated fills in the texts and wires the button.
 */
package com.briletec.ui;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.briletec.R;
import com.lormelia.control.Utils;

public class FeedBackDialog extends SherlockDialogFragment {

        private TextView feedbackTextView;

        private TextView feedbackMessageTextView;

        private TextView feedbackEmailText;

        private Button copyTextButton;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // The no-title feature must be requested before the dialog window gets its
                // content, which happens after onCreateView returns the view.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                return inflater.inflate(R.layout.dialog_feedback, container, false);
        }


        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                feedbackTextView = (TextView) view.findViewById(R.id.feed_back_name);
                feedbackTextView.setText("Feedback");
                feedbackMessageTextView = (TextView) view.findViewById(R.id.feed_back_message);
                feedbackMessageTextView.setText("Please use the below email id to send feedback");

                copyTextButton = (Button)view.findViewById(R.id.feed_back_copy);
                feedbackEmailText = (TextView)view.findViewById(R.id.feed_back_email);
                feedbackEmailText.setText(Utils.FEEDBACK_EMAIL_PRONTO);

                copyTextButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // The dialog is dismissed whether or not the copy succeeds; a copy
                                // failure is swallowed by the catch.
                                try{
                                        copyText();
                                        dismiss();
                                }catch (Exception e){
                                        dismiss();
                                }

                        }
                });

        }
        /**
         * Picks the clipboard API by SDK level. Below Honeycomb it uses the deprecated
         * android.text.ClipboardManager.setText; from Honeycomb on it stores a plain-text ClipData
         * labelled "Feedback Email".
         */
        @SuppressWarnings("deprecation")
        private void copyText(){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(Utils.FEEDBACK_EMAIL_PRONTO);
                } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Feedback Email", Utils.FEEDBACK_EMAIL_PRONTO);
                        clipboard.setPrimaryClip(clip);
                }
        }

}
