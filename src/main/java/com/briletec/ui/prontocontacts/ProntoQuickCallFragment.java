/*
 * Shows a searchable list of visible contacts that have a display name, loaded through a
 * CursorLoader into ProntoQuickCallAdapter. Typing in the search box sets mSearchTerm and restarts
 * the loader. onCreateLoader then picks the full or the filtered contacts URI based on that term,
 * and onLoadFinished swaps the new cursor into the adapter. ContactsQuery holds the URIs, the
 * selection, the sort order and the projection, plus the column indices the adapter reads by
 * position.
 */
package com.briletec.ui.prontocontacts;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.briletec.R;
import com.lormelia.control.Utils;

public class ProntoQuickCallFragment extends SherlockFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {
  private ListView mQuickListView;
  private EditText mSearchTextEditText;
  private ProntoQuickCallAdapter callAdapter;
  private String mSearchTerm;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_quickcall, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mSearchTextEditText = (EditText) view.findViewById(R.id.contact_searchbox);
    mSearchTextEditText.addTextChangedListener(this);
    mQuickListView = (ListView) view.findViewById(R.id.quick_listview);
    mQuickListView.setTextFilterEnabled(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter must exist before the loader starts, because the loader callbacks swap cursors
    // into it; it starts empty with a null cursor.
    callAdapter = new ProntoQuickCallAdapter(getActivity(), null, false);
    mQuickListView.setAdapter(callAdapter);
    getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restarting on every resume reloads the list with the current search term.
    getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader cursorLoader = null;
    if (id == ContactsQuery.QUERY_ID) {
      Uri contentUri;
      // With no term the full contact list is loaded; otherwise the encoded term is appended as a
      // path segment, so "ann lee" becomes "ann%20lee".
      if (mSearchTerm == null)
        contentUri = ContactsQuery.CONTENT_URI;
      else {
        contentUri = Uri.withAppendedPath(ContactsQuery.FILTER_URI,
            Uri.encode(mSearchTerm));
      }
      cursorLoader = new CursorLoader(getActivity(),
          contentUri,
          ContactsQuery.PROJECTION,
          ContactsQuery.SELECTION,
          null,
          ContactsQuery.SORT_ORDER);
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    if (loader.getId() == ContactsQuery.QUERY_ID) {
      // A null cursor is ignored and the previous rows stay. swapCursor returns the old cursor
      // without closing it, because the loader owns and closes its cursors.
      if (null != cursor)
        callAdapter.swapCursor(cursor);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (loader.getId() == ContactsQuery.QUERY_ID) {
      // Detaches the cursor before the loader closes it, so the list never reads a closed cursor.
      callAdapter.swapCursor(null);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Reads the box itself rather than s; an empty box maps to null, which selects the unfiltered
    // URI.
    mSearchTerm = (!TextUtils.isEmpty(mSearchTextEditText.getText()
        .toString())) ? mSearchTextEditText.getText().toString() : null;
    getLoaderManager().restartLoader(ContactsQuery.QUERY_ID, null, this);
  }

  public interface ContactsQuery {
    int QUERY_ID = 1;
    Uri CONTENT_URI = Contacts.CONTENT_URI;
    Uri FILTER_URI = Contacts.CONTENT_FILTER_URI;

    @SuppressLint("InlinedApi")
    final static String SELECTION = buildSelection();

    /**
     * Index 3 depends on the platform check: it is either the thumbnail URI column or a second
     * copy of _ID. Index 4 is the sort column itself.
     */
    private static String[] buildProjection() {
      return new String[] { Contacts._ID,
          Contacts.LOOKUP_KEY,
          Contacts.DISPLAY_NAME,
          Utils.hasHoneycomb() ? Contacts.PHOTO_THUMBNAIL_URI
              : Contacts._ID,
          SORT_ORDER, };
    }

    /**
     * Produces a clause such as display_name<>'' AND in_visible_group=1, which drops contacts with
     * empty names and contacts outside visible groups.
     */
    private static String buildSelection() {
      StringBuilder selection = new StringBuilder();
      selection.append(Utils.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY
          : Contacts.DISPLAY_NAME).append("<>''")
          .append(" AND ")
          .append(Contacts.IN_VISIBLE_GROUP)
          .append("=1");
      return selection.toString();
    }

    @SuppressLint("InlinedApi")
    final static String SORT_ORDER = Utils.hasHoneycomb() ? Contacts.SORT_KEY_PRIMARY
        : Contacts.DISPLAY_NAME;

    // Must stay after SORT_ORDER, which the projection reads while initializing
    @SuppressLint("InlinedApi")
    final static String[] PROJECTION = buildProjection();

    // Column indices into PROJECTION
    final static int ID = 0;
    final static int LOOKUP_KEY = 1;
    final static int DISPLAY_NAME = 2;
    /**
     * These indices must follow buildProjection's order, so adding or reordering a column means
     * updating both. When Utils.hasHoneycomb() is false this column holds the id, which the
     * adapter turns into a photo URI.
     */
    final static int PHOTO_THUMBNAIL_DATA = 3;
    final static int SORT_KEY = 4;
  }
}
