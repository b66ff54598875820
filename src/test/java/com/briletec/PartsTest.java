package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.net.Uri;

import com.briletec.api.ISipService;
import com.briletec.service.SipService;

import org.junit.Test;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;

public class PartsTest extends HostedCase {

    @Test
    public void theProviderRefusesATableItDoesNotHave() {
        assertThrows(IllegalArgumentException.class, () -> host.app.getContentResolver()
                .query(Uri.parse("content://com.briletec.db/calllog"), null, null, null, null));
    }

    @Test
    public void theServicePlacesNoCallForAnAccountThatIsNotStored() throws Exception {
        String before = pjsua.lastDestination();
        ISipService service = ISipService.Stub.asInterface(
                Robolectric.setupService(SipService.class).onBind(new Intent()));
        service.makeCallWithOptions("550", 42, null);

        assertEquals(before, pjsua.lastDestination());
    }
}
