package com.briletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.briletec.db.BroadCastMessageTable;
import com.lormelia.control.BroadCastMessage;

import org.junit.Test;

public class InboxTest extends HostedCase {

    private void openInbox() throws Exception {
        login();
        host.command("page 2");
        host.command("click Inbox");
    }

    private String storedMessages() {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = host.app.getContentResolver().query(BroadCastMessageTable.BROADCAST_MESSAGE_URI,
                null, null, null, BroadCastMessageTable.FIELD_ID)) {
            while (c.moveToNext()) {
                rows.append(c.getString(c.getColumnIndex("subject"))).append(':')
                        .append(c.getString(c.getColumnIndex("unreadstatus"))).append(' ');
            }
        }
        return rows.toString().trim();
    }

    @Test
    public void theInboxFetchesListsAndReadsTheMessages() throws Exception {
        openInbox();
        assertEquals("Welcome:unread New rates:unread Maintenance:unread", storedMessages());
        assertTrue(host.screen(), host.screen().contains("New rates\nCalls to Canada now cost less.\n"));
        host.command("click New rates");

        assertEquals("Welcome:unread New rates:read Maintenance:unread", storedMessages());
        assertTrue(host.screen(), host.screen().endsWith(
                "N\nNew rates\n2024-02-10\nCalls to Canada now cost less.\n<Exit>\n"));
        host.command("click Exit");
        assertTrue(host.screen().endsWith("Short service break on Sunday night.\n2024-03-15\nDelete\n"));
    }

    @Test
    public void messagesAreDeletedOnlyAfterConfirming() throws Exception {
        openInbox();
        host.command("click message_delete #2");
        host.command("click No");
        assertEquals("Welcome:unread New rates:unread Maintenance:unread", storedMessages());
        host.command("click message_delete #2");
        host.command("click Yes");
        assertEquals("Welcome:unread Maintenance:unread", storedMessages());
        assertTrue(!host.screen().contains("New rates"));
        host.command("click Delete all");
        host.command("click Yes");

        assertEquals("", storedMessages());
        assertTrue(!host.screen().contains("Welcome"));
    }

    @Test
    public void aFetchAfterTheAcknowledgementStoresNoDuplicates() throws Exception {
        openInbox();
        host.command("back");
        host.command("click Inbox");

        assertEquals("Welcome:unread New rates:unread Maintenance:unread", storedMessages());
        BroadCastMessage.MessageContent withoutId = new BroadCastMessage().new MessageContent();
        withoutId.subject = "Notice";
        new BroadCastMessageTable(withoutId, host.app).insertMessageValues();
        new BroadCastMessageTable(withoutId, host.app).insertMessageValues();
        assertEquals("Welcome:unread New rates:unread Maintenance:unread Notice:unread", storedMessages());
    }
}
