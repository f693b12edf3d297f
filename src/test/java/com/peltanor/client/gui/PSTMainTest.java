/*
 * Drives the real PSTMain window against two sample mail files. The toolkit starts once, and each
 * test gets a fresh stage and app. Every UI step runs on the FX thread through fx, and await waits
 * for the background loading that opening or selecting starts. Private fields and createLeft are
 * reached by reflection, and open repeats the Open button's steps without a file dialog. The tests
 * cover opening, switching and closing files, the mail and contact tables, the mail view,
 * attachment export and the custom title bar.
 */
package com.peltanor.client.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.peltanor.pojo.ContactInfo;
import com.peltanor.pojo.MessageInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PSTMainTest {

    /**
     * Both paths are relative, so they resolve against the working directory; PSTProcessTest
     * reuses MAILBOX.
     */
    static final File MAILBOX=new File("target/package/src/testdata/mtnman1965@outlook.com.ost");
    static final File SECOND=new File("target/package/src/testdata/michelle_lokay_000_1_1_1_1.pst");
    PSTMain app;
    Stage stage;
    /**
     * Set by readWordMail to the selected mail, so tests can compare what is shown against it.
     */
    MessageInfo mail;

    @BeforeAll
    static void toolkit(){
        // Startup may run only once per JVM, hence the static setup. Turning off implicit exit
        // keeps the toolkit alive after stop() closes the last window; otherwise later runLater
        // calls would never run.
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void start() throws Exception {
        // Stage creation and start must run on the FX thread.
        fx(() -> { stage=new Stage(); app=new PSTMain(); app.start(stage); return null; });
    }

    @AfterEach
    void stop() throws Exception {
        fx(() -> { stage.close(); return null; });
    }

    static <T> T fx(Callable<T> call) throws Exception {
        // The FutureTask carries the result back to the test thread; an exception in the callable
        // comes out of get as an ExecutionException and fails the test.
        FutureTask<T> task=new FutureTask<>(call);
        Platform.runLater(task);
        // Waits at most 30 seconds. Calling fx from the FX thread itself would block until this
        // timeout, because the task queues behind the one that is running.
        return task.get(30, TimeUnit.SECONDS);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, 100 ms apart, which is about 30 seconds plus the FX round trips;
        // each check runs on the FX thread.
        for(int i=0;i<300 && !fx(condition);i++)
            Thread.sleep(100);
        // One last check turns a timeout into an assertion failure instead of a silent return.
        assertTrue(fx(condition));
    }

    static void click(Node node){
        mouse(node, MouseEvent.MOUSE_CLICKED, 0, 0);
    }

    static void mouse(Node node, EventType<MouseEvent> type, double screenX, double screenY){
        // Only the screen coordinates are set, which is what the drag handler reads; the scene
        // coordinates stay 0. fireEvent delivers straight to the node, so no hit testing or
        // visible position is needed. The flags mark a synthesized primary-button event with the
        // button down and a click count of 1.
        Event.fireEvent(node, new MouseEvent(type,0,0,screenX,screenY,MouseButton.PRIMARY,1,false,false,false,false,true,false,false,true,false,false,null));
    }

    static List<String> texts(Node parent, String selector){
        // Every node the selector matches is cast to Labeled, so a selector that reaches other
        // node types throws ClassCastException.
        return parent.lookupAll(selector).stream().map(n -> ((Labeled)n).getText()).collect(Collectors.toList());
    }

    <T> T field(String name) throws Exception {
        Field field=PSTMain.class.getDeclaredField(name);
        field.setAccessible(true);
        // Because the cast is unchecked, a wrong target type fails only where the caller uses the
        // value.
        return (T)field.get(app);
    }

    TreeView<String> tree() throws Exception {
        return field("optionsView");
    }

    // What the Open button's handler does with the file that the dialog returns
    void open(File file) throws Exception {
        fx(() -> {
            List<File> files=field("files");
            files.add(file);
            // createLeft is private and takes the file list and the name of the file just added.
            Method createLeft=PSTMain.class.getDeclaredMethod("createLeft", List.class, String.class);
            createLeft.setAccessible(true);
            // main is cleared first so it holds exactly two items, the left pane and the email
            // pane; later helpers read index 1 as the right side.
            app.main.getItems().clear();
            app.main.getItems().addAll((Node)createLeft.invoke(app, files, file.getName()), app.emailPane());
            app.initFile(file);
            return null;
        });
        // initFile loads in the background, so the tree is complete only once loading finishes.
        loaded();
    }

    void loaded() throws Exception {
        // The hidden loading image is taken as the sign that loading has finished.
        await(() -> !((ImageView)field("loadingView")).isVisible());
    }

    List<String> folders(String... path) throws Exception {
        // With no path this lists the root's children, which are the top-level folders of the file
        // shown.
        return fx(() -> item(path).getChildren().stream().map(TreeItem::getValue).collect(Collectors.toList()));
    }

    /**
     * Must run on the FX thread; an unknown name makes get throw NoSuchElementException.
     */
    TreeItem<String> item(String... path) throws Exception {
        TreeItem<String> item=tree().getRoot();
        for(String name:path){
            // Each folder on the path is expanded before its children are searched, as a user
            // would open it.
            item.setExpanded(true);
            item=item.getChildren().stream().filter(i -> i.getValue().equals(name)).findFirst().get();
        }
        return item;
    }

    <T> TableView<T> select(String table, String... path) throws Exception {
        fx(() -> { tree().getSelectionModel().select(item(path)); return null; });
        // The field is read once, so the identity check below compares against the same table
        // instance.
        TableView<T> view=field(table);
        // Waits until rows exist and the right side of main shows this very table, not a table
        // left from a previous folder.
        await(() -> !view.getItems().isEmpty() && app.main.getItems().get(1).lookup(".table-view")==view);
        return view;
    }

    TableView<MessageInfo> inbox() throws Exception {
        return select("emailTable", "Root - Mailbox", "IPM_SUBTREE", "Inbox");
    }

    // Opens the mailbox and selects the Inbox mail with a Word attachment; returns the pane that shows it
    Node readWordMail() throws Exception {
        open(MAILBOX);
        TableView<MessageInfo> inbox=inbox();
        // Index 2 is the mail with subject "word attachment", third in the order that
        // folderFillsEmailTable checks.
        mail=inbox.getItems().get(2);
        fx(() -> { inbox.getSelectionModel().select(2); return null; });
        // The mail view is the second item of the split pane in emailPane's center.
        return fx(() -> ((SplitPane)((BorderPane)field("emailPane")).getCenter()).getItems().get(1));
    }

    static Label label(Node parent, String text){
        // Takes the first label whose text matches exactly; if none matches, this throws
        // NoSuchElementException.
        return (Label)parent.lookupAll(".label").stream().filter(n -> text.equals(((Label)n).getText())).findFirst().get();
    }

    List<String> openedFiles() throws Exception {
        // Each opened file appears as a radio button in pstList, labelled with the file name.
        return fx(() -> texts(field("pstList"), ".radio-button"));
    }

    @Test
    void openShowsFileAndFolderTree() throws Exception {
        open(MAILBOX);
        assertEquals(List.of(MAILBOX.getName()), openedFiles());
        // This file's two top-level folders are shown in this order.
        assertEquals(List.of("Root - Public", "Root - Mailbox"), folders());
        assertTrue(folders("Root - Mailbox", "IPM_SUBTREE").containsAll(List.of("Inbox", "Contacts", "Sent Items")));
    }

    @Test
    void radioShowsItsFileAndListCanBeClosed() throws Exception {
        open(MAILBOX);
        open(SECOND);
        // Opening a second file switches the tree to it.
        assertEquals(List.of("Top of Personal Folders", "Search Root", "SPAM Search Folder 2"), folders());
        // Firing the first radio button switches back to MAILBOX, which reloads, hence the call to
        // loaded().
        fx(() -> { ((RadioButton)((VBox)field("pstList")).lookupAll(".radio-button").iterator().next()).fire(); return null; });
        loaded();
        assertEquals(List.of("Root - Public", "Root - Mailbox"), folders());
        // The fourth child of pstList is taken as SECOND's row; its "x" label closes only that
        // file, and the tree stays on MAILBOX.
        Node second=fx(() -> ((VBox)field("pstList")).getChildren().get(3));
        fx(() -> { click(label(second, "x")); return null; });
        assertEquals(List.of(MAILBOX.getName()), openedFiles());
        assertEquals(List.of("Root - Public", "Root - Mailbox"), folders());
        // The inbox table is fetched before Close all so its rows can be checked afterwards.
        TableView<MessageInfo> inbox=inbox();
        fx(() -> { click(label(field("pstList"), "Close all")); app.main.applyCss(); return null; });
        assertEquals(List.of(), openedFiles());
        assertEquals(List.of(), folders());
        // Closing everything empties the file list and the tree, and once the loading label hides,
        // the mail table has no rows.
        await(() -> !((Label)field("loadingLabel")).isVisible());
        assertEquals(List.of(), inbox.getItems());
    }

    @Test
    void folderFillsEmailTable() throws Exception {
        open(MAILBOX);
        // Synchronized because the listener records from whatever thread changes the graphic.
        List<Boolean> onFxThread=Collections.synchronizedList(new ArrayList<>());
        fx(() -> { item("Root - Mailbox", "IPM_SUBTREE", "Inbox").graphicProperty().addListener((observable, oldValue, newValue) -> onFxThread.add(Platform.isFxApplicationThread())); return null; });
        List<MessageInfo> mails=inbox().getItems();
        // The Inbox item's graphic is expected to change exactly twice while the folder loads,
        // both times on the FX thread.
        assertEquals(List.of(true, true), onFxThread);
        assertEquals(List.of("test", "Re: test", "word attachment", "excel attachment", "never gonna give you up"), mails.stream().map(MessageInfo::getSubject).collect(Collectors.toList()));
        assertEquals("Ed Pfromer(epfromer@gmail.com)", mails.get(0).getSender());
        assertFalse(mails.get(0).getDate().isEmpty());
        // Mail 0 has no attachment and keeps a null attachment icon; mail 2, which has the Word
        // file, gets one.
        assertNull(mails.get(0).getAtt());
        assertNotNull(mails.get(2).getAtt());
    }

    @Test
    void rowShowsMail() throws Exception {
        Node pane=readWordMail();
        // The mail view shows the subject, sender, date and attachment name as labels.
        assertTrue(fx(() -> texts(pane, ".label")).containsAll(List.of(mail.getSubject(), mail.getSender(), mail.getDate(), "OBA_2760.doc")));
        // Script can run only once the WebView exists and its page has finished loading.
        await(() -> pane.lookup(".web-view")!=null && ((WebView)pane.lookup(".web-view")).getEngine().getLoadWorker().getState()==Worker.State.SUCCEEDED);
        assertTrue(fx(() -> (String)((WebView)pane.lookup(".web-view")).getEngine().executeScript("document.body.textContent")).contains("Ed Pfromer"));
        // The mail view loads the mail's HTML with JavaScript turned off.
        assertFalse(fx(() -> ((WebView)pane.lookup(".web-view")).getEngine().isJavaScriptEnabled()));
    }

    @Test
    void attachmentClickWritesTempFile() throws Exception {
        Node pane=readWordMail();
        // The timestamp is taken before the click, to tell the new temp file from older ones.
        long before=System.currentTimeMillis();
        fx(() -> { click(label(pane, "OBA_2760.doc")); return null; });
        File written=Files.list(new File(System.getProperty("java.io.tmpdir")).toPath()).map(Path::toFile)
            .filter(f -> f.getName().startsWith("OBA_2760") && f.getName().endsWith(".doc") && f.lastModified()>=before-1000).findFirst().get();
        // The written file must match the attachment's bytes exactly.
        assertArrayEquals(mail.getAttachs().get(0).getFileInputStream().readAllBytes(), Files.readAllBytes(written.toPath()));
    }

    @Test
    void contactsFolderShowsTableAndCard() throws Exception {
        open(MAILBOX);
        TableView<ContactInfo> contacts=select("contactTable", "Root - Mailbox", "IPM_SUBTREE", "Contacts");
        assertEquals(List.of("Ed", "Kyle"), contacts.getItems().stream().map(ContactInfo::getGivenName).collect(Collectors.toList()));
        assertEquals(List.of("epfromer@gmail.com", "kpfromer2@gmail.com"), contacts.getItems().stream().map(ContactInfo::getEmail1).collect(Collectors.toList()));
        List<Throwable> errors=new ArrayList<>();
        // Exceptions thrown by selection listeners are passed to the FX thread's
        // uncaught-exception handler, so installing one around the select call collects them; it
        // is reset to null afterwards.
        fx(() -> { Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> errors.add(error)); contacts.getSelectionModel().select(0); Thread.currentThread().setUncaughtExceptionHandler(null); return null; });
        assertEquals(List.of(), errors);
        ContactInfo ed=contacts.getItems().get(0);
        assertTrue(ed.getPostalAddress().startsWith("300 Edison Place"));
        // The contact card is the right side of main and shows the name, email, phone and postal
        // address as labels.
        await(() -> texts(app.main.getItems().get(1), ".label").containsAll(List.of("Ed", "epfromer@gmail.com", "(720) 666-9776", ed.getPostalAddress())));
        // Back to Contacts from another folder: the table is shown again
        inbox();
        // Selecting Contacts again must restore the contact table, which select checks by
        // identity.
        select("contactTable", "Root - Mailbox", "IPM_SUBTREE", "Contacts");
    }

    @Test
    void titleBarDragsAndButtonsWork() throws Exception {
        fx(() -> {
            double x=stage.getX(), y=stage.getY();
            assertEquals(StageStyle.TRANSPARENT, stage.getStyle());
            Node bar=((VBox)stage.getScene().getRoot()).getChildren().get(0);
            mouse(bar, MouseEvent.MOUSE_PRESSED, x+50, y+5);
            mouse(bar, MouseEvent.MOUSE_DRAGGED, x+80, y+45);
            // The press at x+50 records an offset of -50, so the drag to x+80 puts the stage at
            // x+30; for y, an offset of -5 and a drag to y+45 give y+40.
            assertEquals(x+30, stage.getX());
            assertEquals(y+40, stage.getY());
            return null;
        });
        // Without a window manager the toolkit turns a restore back into maximised, so the test reads what the button asked for
        List<Boolean> maximized=new ArrayList<>();
        // The listener records each change of the maximized flag; maxi is fired twice, to maximize
        // and then restore.
        fx(() -> { stage.maximizedProperty().addListener((observable, oldValue, newValue) -> maximized.add(newValue)); ((Button)field("maxi")).fire(); return null; });
        fx(() -> { ((Button)field("maxi")).fire(); return null; });
        assertEquals(List.of(true, false), maximized.subList(0, 2));
        fx(() -> { ((Button)field("mini")).fire(); return null; });
        // Iconifying may take effect later, so it is awaited.
        await(() -> stage.isIconified());
        fx(() -> { ((Button)field("close")).fire(); return null; });
        // The close button hides the stage.
        assertFalse(fx(() -> stage.isShowing()));
    }
}
