package com.briletec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briletec.api.SipProfile;

/**
 * Shows the active account, the one the dialer calls with.
 */
public class UserStatusTextView extends TextView {

    public UserStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SipProfile account = getSelectedAccount();
        setText(account == null ? "" : account.username);
    }

    public SipProfile getSelectedAccount() {
        return SipProfile.getProfileFromDb(getContext(), SipProfile.FIELD_ACTIVE + "=?",
                new String[] { "1" });
    }
}
