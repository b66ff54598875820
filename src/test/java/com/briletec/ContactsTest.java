package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.briletec.ui.SipHome;
import com.lormelia.control.ImageLoader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ContactsTest extends HostedCase {

    private SipHome openContacts() throws Exception {
        host.addContact("Alice Smith", "+1 555 0101", "+1 555 0102");
        host.addContact("Bob Jones", "+1 555 0199");
        SipHome home = login();
        host.command("page 0");
        return home;
    }

    private String digits(SipHome home) {
        return home.mDialpadFragment.digitsEditText.getText().toString();
    }

    @Test
    public void aChosenNumberOfAContactLandsInTheDialer() throws Exception {
        SipHome home = openContacts();
        assertTrue(host.screen(), host.screen().contains("Alice Smith\n<call_again>\nCall\nBob Jones\n"));
        host.command("click call_again");
        assertTrue(host.screen(), host.screen().contains("ALICE SMITH\n+1 555 0101\n+1 555 0102\n"));
        host.command("click +1 555 0102");

        assertEquals(1, home.mViewPager.getCurrentItem());
        assertEquals("+15550102", digits(home));
    }

    @Test
    public void theSearchFiltersTheContacts() throws Exception {
        openContacts();
        host.command("type contact_searchbox bob");

        assertTrue(host.screen().contains("Bob Jones"));
        assertFalse(host.screen().contains("Alice Smith"));
    }

    @Test
    public void aContactWithOneNumberGoesStraightToTheDialer() throws Exception {
        SipHome home = openContacts();
        host.command("click call_again #2");

        assertEquals(1, home.mViewPager.getCurrentItem());
        assertEquals("+15550199", digits(home));
        assertFalse(host.screen().contains("BOB JONES"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoIsDecodedNoLargerThanAsked() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(photo)) {
            Bitmap bitmap = ImageLoader.decodeSampledBitmapFromDescriptor(in.getFD(), 90, 90);
            assertEquals(50, bitmap.getWidth());
            assertTrue(bitmap.getHeight() <= 90);
        } finally {
            photo.delete();
        }
    }
}
