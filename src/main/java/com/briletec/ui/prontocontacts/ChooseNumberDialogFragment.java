/*
 * Shows a dialog listing every phone number stored for one contact and copies the chosen number,
 * with spaces removed, into the dialer page of the hosting SipHome activity. getInstance packs the
 * contact id and name into the arguments, and onCreate reads them back. onViewCreated binds the
 * list and fills phones from the contacts provider, and onActivityCreated then checks that list.
 * The order matters: onAttach must store the activity before mSipHome is used, and the numbers
 * must be loaded in onViewCreated before onActivityCreated runs. A tap on a number and the
 * single-number shortcut both dismiss the dialog.
 */
package com.briletec.ui.prontocontacts;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.briletec.R;
import com.briletec.ui.SipHome;

import java.util.ArrayList;

public class ChooseNumberDialogFragment extends SherlockDialogFragment
  implements AdapterView.OnItemClickListener {
  private static String CONTACT_NAME = "CONTACT_NAME";
  private static String CONTACT_ID = "CONTACT_ID";
  private String contact_name, contact_id;
  private TextView mContactNameTextView;
  private ListView mUserNumberListView;
  private ArrayList<String> phones = new ArrayList<String>();
  private SipHome mSipHome;
  private ContactsNumberAdapter numberAdapter;

  /**
   * Passes the id and name in an arguments Bundle, which the system keeps when it recreates the
   * fragment, so create instances through this factory rather than the bare constructor.
   */
  public static ChooseNumberDialogFragment getInstance(String contactId,
      String contactName) {
    ChooseNumberDialogFragment chooseNumberDialogFragment =
        new ChooseNumberDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString(CONTACT_ID, contactId);
    bundle.putString(CONTACT_NAME, contactName);
    chooseNumberDialogFragment.setArguments(bundle);
    return chooseNumberDialogFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The empty-string prefix keeps contact_id and contact_name non-null for the query argument
    // and the toUpperCase call later.
    contact_id = "" + getArguments().getString(CONTACT_ID);
    contact_name = "" + getArguments().getString(CONTACT_NAME);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The no-title feature must be requested before the dialog's content is set, which is why it
    // is requested here rather than after the view exists.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return inflater.inflate(R.layout.dialog_choosenumber, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    numberAdapter = new ContactsNumberAdapter();
    mContactNameTextView = (TextView) view.findViewById(R.id.contact_name);
    mContactNameTextView.setText("" + contact_name.toUpperCase());
    mUserNumberListView = (ListView) view.findViewById(R.id.contacts_numbers);
    mUserNumberListView.setAdapter(numberAdapter);
    mUserNumberListView.setOnItemClickListener(this);
    // Loads the numbers here so that phones is already filled when onActivityCreated checks its
    // size.
    getContactNumbers();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Casts the host to SipHome, so any other host activity throws ClassCastException here.
    if (mSipHome == null)
      mSipHome = (SipHome) activity;
  }

  /**
   * Queries the phone-data rows whose CONTACT_ID equals contact_id, appends each NUMBER to phones
   * in provider order, and tells the adapter to redraw; a contact with three numbers yields three
   * rows. If an exception occurs, phones keeps whatever was added before it, and the cursor is
   * closed in every case.
   */
  private void getContactNumbers() {
    Cursor phoneCursor = null;
    try {
      phoneCursor = mSipHome.getContentResolver().query(Phone.CONTENT_URI,
          null,
          Phone.CONTACT_ID + " = ?",
          new String[] { contact_id },
          null);
      if (null != phoneCursor) {
        while (phoneCursor.moveToNext()) {
          String number = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
          phones.add(number);
        }
        numberAdapter.notifyDataSetChanged();
      }
    }
    catch (Exception e) {

    }
    finally {
      if (phoneCursor != null)
        phoneCursor.close();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    try {
      // A contact with a single number goes straight to the dialpad
      if (phones.size() == 1) {
        hideSoftKeyboard();
        // Switches the pager first, then writes the lone number into the dialpad field, so "555
        // 0100" becomes "5550100". Any exception, for example from a null mDialpadFragment, shows
        // a toast instead.
        mSipHome.mViewPager.setCurrentItem(SipHome.PAGE_DIALER);
        mSipHome.mDialpadFragment.digitsEditText.setText("" + phones.get(0).replace(" ", ""));
        dismiss();
      }
    }
    catch (Exception e) {
      Toast.makeText(mSipHome, "Please try after some time", Toast.LENGTH_SHORT).show();
    }
  }

  public void hideSoftKeyboard() {
    // Hides the keyboard only when some view has focus, because the window token comes from that
    // view.
    if (getActivity().getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
          .getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
          .getWindowToken(), 0);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    mSipHome.mViewPager.setCurrentItem(SipHome.PAGE_DIALER);
    if (mSipHome.mDialpadFragment != null) {
      // Casts the clicked row itself to TextView, so the root of the choose_quicknumber layout
      // must be that text view. Trims the text and strips spaces, so " +1 555 0100 " becomes
      // "+15550100".
      String number = ((TextView) view).getText().toString().trim().replace(" ", "");
      mSipHome.mDialpadFragment.digitsEditText.setText("" + number);
      // Places the cursor after the last digit.
      mSipHome.mDialpadFragment.digitsEditText.setSelection(number.length());
    }
    dismiss();
  }

  /**
   * Reads phones directly and uses the position as the item id, so the list changes only after
   * notifyDataSetChanged is called.
   */
  public class ContactsNumberAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return phones.size();
    }

    @Override
    public Object getItem(int position) {
      return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Inflates and tags a new row only when there is no recycled convertView; otherwise it
      // reuses the holder cached in the recycled row's tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(mSipHome).inflate(R.layout.choose_quicknumber,
            parent, false);
        holder = new ViewHolder();
        holder.text = (TextView) convertView.findViewById(R.id.quick_call_text);
        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }
      holder.text.setText("" + phones.get(position).trim());
      return convertView;
    }
  }

  static class ViewHolder {
    TextView text;
  }
}
