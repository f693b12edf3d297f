/*
 * Turns a PST folder hierarchy into a JavaFX tree and reads folder contents in pieces.
 * processFolder walks subfolders depth first, adds one TreeItem per folder and reports a running
 * count through PSTMain.setProgress. That count lives in folderCount, which a call with root set
 * restarts. searchFolder, getMessages and getAttachments each read one level or one slice from the
 * library objects.
 */
package com.peltanor.client.gui;

import com.pff.PSTAttachment;
import com.pff.PSTException;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;

public class PSTProcess {

    /**
     * Total of folders added since the last root call; recursive calls add to it, so the whole
     * walk shares it.
     */
    private int folderCount;

    public void processFolder(PSTFolder folder, TreeItem<String> item, ImageView folderIcon, ImageView closedFolderIcon, PSTFile pstFile, boolean root) throws PSTException, IOException {
        // Example: a root with two subfolders, the first of which has one child, reports 1, 2 and
        // 3 folders in that order.
        if(root)
            folderCount=0;
        // A folder without subfolders has no subfolder table to read
        if(!folder.hasSubfolders())
            return;
        for(PSTFolder subFolder:folder.getSubFolders()){
            // Each item gets its own ImageView built from the shared image, since a JavaFX node
            // can sit in only one place in the scene graph.
            TreeItem<String> subItem=new TreeItem(subFolder.getDisplayName(),new ImageView(closedFolderIcon.getImage()));
            item.getChildren().add(subItem);
            folderCount++;
            // Runs in initFile's background task: the label is updated on the FX thread
            PSTMain.setProgress(folderCount+" folders");
            // The recursion comes after the add, so a parent appears in the tree before its
            // children.
            processFolder(subFolder, subItem, folderIcon, closedFolderIcon, pstFile, false);
        }
    }

    /**
     * Checks direct children only, with exact case-sensitive matching; the first match wins, and
     * null means no child has that name.
     */
    public PSTFolder searchFolder(PSTFolder parent, String name) throws PSTException, IOException {
        for(PSTFolder folder:parent.getSubFolders()){
            if(folder.getDisplayName().equals(name))
                return folder;
        }
        return null;
    }

    public List<PSTMessage> getMessages(PSTFolder folder, int start, int end) throws PSTException, IOException {
        List<PSTMessage> messages=new ArrayList();
        // An empty folder skips cursor positioning and returns an empty list.
        if(folder.getContentCount()>0){
            // The range is inclusive at both ends: start 1 and end 3 read up to three messages,
            // and an end below start reads none.
            folder.moveChildCursorTo(start);
            for(int i=start;i<=end;i++){
                PSTMessage message=(PSTMessage)folder.getNextChild();
                // Stops early when the folder runs out of children, so end may lie past the last
                // index.
                if(message==null)
                    break;
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Reads indexes 0 to count-1 in order; count comes from the caller, and zero or less gives an
     * empty list.
     */
    public List<PSTAttachment> getAttachments(int count, PSTMessage message) throws PSTException, IOException {
        List<PSTAttachment> attachs=new ArrayList();
        for(int i=0;i<count;i++)
            attachs.add(message.getAttachment(i));
        return attachs;
    }

}
