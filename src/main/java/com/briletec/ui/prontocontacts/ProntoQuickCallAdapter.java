/*
 * Binds each contact row from ProntoQuickCallFragment's cursor to a list item that shows the name,
 * a QuickContactBadge for the contact and a call button. newView inflates the row and caches its
 * views in a ViewHolder tag. bindView reads columns by the ContactsQuery indices and fills those
 * views. The call button opens ChooseNumberDialogFragment for that contact, and the badge image is
 * requested from an ImageLoader whose processBitmap decodes thumbnails through
 * loadContactPhotoThumbnail. The context must be a SipHome, because the dialog and the image cache
 * both use its support FragmentManager.
 */
package com.briletec.ui.prontocontacts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Contacts.Photo;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.CursorAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.briletec.R;
import com.briletec.ui.SipHome;
import com.lormelia.control.ImageLoader;
import com.lormelia.control.Utils;

import java.io.FileDescriptor;
import java.io.IOException;

public class ProntoQuickCallAdapter extends CursorAdapter {
  private LayoutInflater mInflater;
  private ImageLoader mImageLoader;

  public ProntoQuickCallAdapter(Context context, Cursor c, boolean autoRequery) {
    super(context, c, autoRequery);
    mInflater = LayoutInflater.from(context);
    // Builds the image loader in the constructor, so a context that is not a SipHome fails here
    // with ClassCastException.
    loadImageLoaderBasic(context);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    try {
      final ViewHolder holder = (ViewHolder) view.getTag();
      // Column 3 holds either a thumbnail URI or the contact id, depending on
      // Utils.hasHoneycomb(), and this matches the two branches in loadContactPhotoThumbnail.
      String photoThumbData = cursor.getString(ProntoQuickCallFragment.ContactsQuery.PHOTO_THUMBNAIL_DATA);
      final String displayName = cursor.getString(ProntoQuickCallFragment.ContactsQuery.DISPLAY_NAME);
      holder.name.setText(displayName);
      // The lookup URI combines the row id and the lookup key, which is what the badge needs to
      // open this contact.
      Uri contactUri = Contacts.getLookupUri(cursor.getLong(ProntoQuickCallFragment.ContactsQuery.ID),
          cursor.getString(ProntoQuickCallFragment.ContactsQuery.LOOKUP_KEY));
      holder.icon.assignContactUri(contactUri);
      // Both values are captured in final locals so each row's listener keeps its own contact
      // after the cursor moves on.
      final String contactId = "" + cursor.getLong(ProntoQuickCallFragment.ContactsQuery.ID);
      holder.callme.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // mContext is the adapter's context; it is cast to SipHome to get the fragment manager
            // that shows the dialog under the tag "ChooseNumber".
            FragmentManager fm = ((SipHome) mContext).getSupportFragmentManager();
            ChooseNumberDialogFragment.getInstance(contactId, displayName)
                .show(fm, "ChooseNumber");
          }
          catch (Exception e) {
            Toast.makeText(mContext, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
          }
        }
      });
      holder.icon.setBackgroundColor(context.getResources().getColor(R.color.recent_icon_bg));
      mImageLoader.loadImage(photoThumbData, holder.icon);
    }
    catch (Exception e) {
    }
  }

  private class ViewHolder {
    TextView name;
    QuickContactBadge icon;
    ImageButton callme;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    final View itemLayout = mInflater.inflate(R.layout.contact_list_item, viewGroup, false);
    final ViewHolder holder = new ViewHolder();
    holder.name = (TextView) itemLayout.findViewById(R.id.user_name);
    holder.icon = (QuickContactBadge) itemLayout.findViewById(android.R.id.icon);
    holder.callme = (ImageButton) itemLayout.findViewById(R.id.call_again);
    itemLayout.setTag(holder);
    return itemLayout;
  }

  @Override
  public int getCount() {
    // Reports zero rows while no cursor is swapped in, which is the state before the first load
    // finishes and after onLoaderReset.
    return getCursor() == null ? 0 : super.getCount();
  }

  private void loadImageLoaderBasic(final Context context) {
    mImageLoader = new ImageLoader(context, getListPreferredItemHeight(context)) {
      @Override
      protected Bitmap processBitmap(Object data) {
        return loadContactPhotoThumbnail(context, (String) data, getImageSize());
      }
    };
    mImageLoader.setLoadingImage(R.drawable.ic_contact_picture_holo_light);
    mImageLoader.addImageCache(((SipHome) context).getSupportFragmentManager(), 0.10f);
  }

  /**
   * Resolves the theme's listPreferredItemHeight and converts it to pixels with the display
   * metrics, so 64dp at density 2.0 gives 128. The result is passed as the ImageLoader's size
   * argument.
   */
  private int getListPreferredItemHeight(Context context) {
    final TypedValue typedValue = new TypedValue();
    context.getTheme().resolveAttribute(
        android.R.attr.listPreferredItemHeight, typedValue, true);
    final DisplayMetrics metrics = new DisplayMetrics();
    ((SipHome) context).getWindowManager().getDefaultDisplay()
        .getMetrics(metrics);
    return (int) typedValue.getDimension(metrics);
  }

  /**
   * Opens the photo read-only through the content resolver and passes imageSize as both width and
   * height to ImageLoader.decodeSampledBitmapFromDescriptor. Returns null when context is null or
   * when any step throws, such as a contact with no photo. The descriptor is closed whenever it
   * was opened.
   */
  private Bitmap loadContactPhotoThumbnail(Context context, String photoData,
      int imageSize) {
    AssetFileDescriptor afd = null;
    Bitmap thumb = null;
    if (context != null) {
      try {
        Uri thumbUri;
        if (Utils.hasHoneycomb()) {
          // In this branch photoData is already a full thumbnail URI.
          thumbUri = Uri.parse(photoData);
        }
        else {
          // Before Honeycomb the data is the contact id; build the photo URI from it
          final Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI,
              photoData);
          thumbUri = Uri.withAppendedPath(contactUri, Photo.CONTENT_DIRECTORY);
        }
        afd = context.getContentResolver().openAssetFileDescriptor(thumbUri, "r");
        FileDescriptor fd = afd.getFileDescriptor();
        if (fd != null)
          thumb = ImageLoader.decodeSampledBitmapFromDescriptor(fd, imageSize, imageSize);
      }
      catch (Exception e) {
      }
      finally {
        if (afd != null) {
          try {
            afd.close();
          }
          catch (IOException e) {
          }
        }
      }
    }
    return thumb;
  }
}
