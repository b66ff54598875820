package com.briletec.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.briletec.R;
import com.briletec.api.SipProfile;
import com.briletec.ui.dialpad.NewDialerFragment;
import com.briletec.ui.prontocontacts.ProntoQuickCallFragment;
import com.lormelia.control.ProntoMenuAdapter;
import com.lormelia.control.ProntoMenuListAdapter;
import com.lormelia.control.ProntoSharedPreference;
import com.lormelia.control.Utils;

/**
 * The home screen: contacts, dialer and menu pages.
 */
public class SipHome extends SherlockFragmentActivity {

    private static final int PAGE_CONTACTS = 0;
    public static final int PAGE_DIALER = 1;
    private static final int PAGE_MENU = 2;

    public ViewPager mViewPager;

    public NewDialerFragment mDialpadFragment;

    private SipProfile mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sip_home);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(PAGE_MENU);
        mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        if (ProntoSharedPreference.getInstance().isGoToDialer()) {
            mViewPager.setCurrentItem(PAGE_DIALER);
            ProntoSharedPreference.getInstance().setGoToDialer(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAccount = getActiveAccount();
        showDialerName();
    }

    // the dialer's view may be made before or after this activity resumes
    private void showDialerName() {
        if (mAccount != null && mDialpadFragment != null && mDialpadFragment.getView() != null) {
            mDialpadFragment.updateDialerName(mAccount.getDialer_name());
        }
    }

    private SipProfile getActiveAccount() {
        return SipProfile.getProfileFromDb(this, SipProfile.FIELD_ACTIVE + "=?", new String[] { "1" });
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void onMenuItemClick(String item) {
        if ("Account".equals(item)) {
            startActivity(new Intent(this, AccountSettingsActivity.class));
        } else if ("IVR".equals(item)) {
            mViewPager.setCurrentItem(PAGE_DIALER);
            if (mAccount != null && mDialpadFragment != null) {
                mDialpadFragment.digitsEditText.setText(mAccount.ivr);
            }
        } else if ("Help".equals(item)) {
            openUrl(Utils.URL_HELP);
        } else if ("Inbox".equals(item)) {
            ProntoSharedPreference.getInstance().setNewMessageAvailStatus(false);
            startActivity(new Intent(this, BroadcastMessageActivity.class));
        } else if ("FAQ".equals(item)) {
            openUrl(Utils.URL_FAQ);
        } else if ("Feedback".equals(item)) {
            new FeedBackDialog().show(getSupportFragmentManager(), "Feedback");
        } else if ("Privacy".equals(item)) {
            openUrl(Utils.URL_PRIVACY_POLICY);
        } else if ("Exit".equals(item)) {
            finish();
        }
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == PAGE_CONTACTS) {
                return new ProntoQuickCallFragment();
            } else if (position == PAGE_DIALER) {
                return new NewDialerFragment();
            }
            return new MenuFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == PAGE_DIALER) {
                mDialpadFragment = (NewDialerFragment) fragment;
            }
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            showDialerName();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The menu page: a grid, or a list in landscape.
     */
    public static class MenuFragment extends SherlockFragment implements
            AdapterView.OnItemClickListener {

        private ProntoMenuAdapter mGridAdapter;
        private ProntoMenuListAdapter mListAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            AbsListView menu = (AbsListView) inflater.inflate(R.layout.fragment_menu, container, false);
            if (menu instanceof GridView) {
                mGridAdapter = new ProntoMenuAdapter(getActivity());
                menu.setAdapter(mGridAdapter);
            } else {
                mListAdapter = new ProntoMenuListAdapter(getActivity());
                menu.setAdapter(mListAdapter);
            }
            menu.setOnItemClickListener(this);
            return menu;
        }

        @Override
        public void onResume() {
            super.onResume();
            boolean newMessage = ProntoSharedPreference.getInstance().isNewMessageAvail();
            if (mGridAdapter != null) {
                mGridAdapter.setNewMessageAvailable(newMessage);
                mGridAdapter.notifyDataSetChanged();
            } else {
                mListAdapter.setNewMessageAvailable(newMessage);
                mListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((SipHome) getActivity()).onMenuItemClick((String) parent.getItemAtPosition(position));
        }
    }
}
