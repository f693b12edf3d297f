/*
 * Checks PSTProcess directly against the MAILBOX file, without any window. folder() opens the file
 * afresh on each call and follows the path one searchFolder step at a time.
 */
package com.peltanor.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PSTProcessTest {

    PSTProcess process=new PSTProcess();

    PSTFolder folder(String... path) throws Exception {
        PSTFolder folder=new PSTFile(PSTMainTest.MAILBOX).getRootFolder();
        for(String name:path)
            folder=process.searchFolder(folder, name);
        return folder;
    }

    @Test
    void searchFolderWithUnknownNameGivesNull() throws Exception {
        // Inbox sits under IPM_SUBTREE, not directly under Root - Mailbox, so this shows that the
        // search does not descend.
        assertNull(process.searchFolder(folder("Root - Mailbox"), "Inbox"));
    }

    @Test
    void getMessagesTakesBothEndsOfTheSlice() throws Exception {
        PSTFolder inbox=folder("Root - Mailbox", "IPM_SUBTREE", "Inbox");
        // Indexes 1 to 3 inclusive give three mails, the second to fourth in the Inbox.
        List<String> subjects=process.getMessages(inbox, 1, 3).stream().map(PSTMessage::getSubject).collect(Collectors.toList());
        assertEquals(List.of("Re: test", "word attachment", "excel attachment"), subjects);
        // With end -1 below start 0, the loop never runs and the result is an empty list.
        assertEquals(List.of(), process.getMessages(folder("Root - Mailbox", "IPM_SUBTREE", "Outbox"), 0, -1));
    }

    @Test
    void getAttachmentsInOrder() throws Exception {
        PSTMessage ed=process.getMessages(folder("Root - Mailbox", "IPM_SUBTREE", "Contacts"), 0, 0).get(0);
        // Attachments come back in index order, with the one named rickroll.jpg second.
        assertEquals(List.of("", "rickroll.jpg"), process.getAttachments(2, ed).stream().map(a -> a.getFilename()).collect(Collectors.toList()));
    }
}
