/*
 * Browses PST/OST mailbox files in a borderless JavaFX window: the user adds files, the chosen one
 * is parsed on a background task into a folder tree, and picking a folder loads its items page by
 * page into an email or contact table with a detail pane below. The SplitPane main holds the left
 * column (file list plus folder tree) at index 0 and the email or contact pane at index 1, and
 * most actions rebuild one of those items rather than edit it in place. Fields carry shared state:
 * initFile sets pstFile and pstProcess, the tree listener sets currentFolder, and getMessages
 * fills emailList and contactList. Slow work runs in Task objects on plain threads, and their
 * succeeded handlers, which run on the FX thread, swap in the rebuilt panes.
 */
package com.peltanor.client.gui;

import com.pff.PSTAttachment;
import com.pff.PSTContact;
import com.pff.PSTException;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.peltanor.pojo.ContactInfo;
import com.peltanor.pojo.MessageInfo;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

/**
 * Acts both as the application and as the one ActionEvent handler shared by the open button and
 * the three window buttons; handle tells them apart by comparing the source object by identity.
 */
public class PSTMain extends Application implements EventHandler<ActionEvent> {

    /**
     * The shown code uses these only through getImage to build fresh ImageViews for tree items,
     * because a single node can have only one parent in the scene graph.
     */
    private ImageView folderIcon= new ImageView(new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/open_folder_1.png")));
    private ImageView closedFolderIcon= new ImageView( new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/close_folder_2.png")));
    /**
     * Page size for the email pagination. A folder with 2500 items gives 3 pages, covering indices
     * 0–999, 1000–1999 and 2000–2499.
     */
    private final static int rowsPerPage = 1000;
    private Image loadingGif=new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/load.gif"));
    private Image readEmail=new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/emails-0.png"));
    private Image unreadEmail=new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/unreademails-0.png"));
    private TreeView<String> optionsView;
    private TreeItem<String> mailView;
    private List<PSTMessage> messageList;
    private List<MessageInfo> emailList;
    private List<ContactInfo> contactList;
    private MessageInfo selectedMessage;
    private ContactInfo selectedContact;
    private PSTFolder currentFolder;
    private PSTFile pstFile;
    private PSTProcess pstProcess;
    private VBox pstList;
    private Button openButton;
    private Stage primaryStage;
    private TableView<MessageInfo> emailTable;
    private TableView<ContactInfo> contactTable;
    private Button close, mini, maxi;
    private HBox loading;
    private ImageView loadingView;
    /**
     * Static so that the static setProgress can reach it. Each rebuild of the file list that
     * creates a loading indicator replaces it, so it always points at the most recently created
     * label.
     */
    private static Label loadingLabel;
    /**
     * Index 0 is the left column and index 1 the email or contact pane. Many handlers rely on that
     * order and call remove(1) or remove(0) before adding a new pane in the same slot.
     */
    SplitPane main=null;
    private List<File> files;
    private File selectedFile;
    /**
     * Counts presses of the green button. Odd counts maximize the stage and even counts restore
     * it.
     */
    private int maxCont;
    private TableColumn<MessageInfo,FontAwesomeIconView> attachColumn;
    /**
     * currentItem and lastItem are the newly selected and previously selected tree items, stored
     * by treeListener and passed on by createPage to getMessages.
     */
    private TreeItem<String> currentItem;
    private TreeItem<String> lastItem;
    private BorderPane emailPane;
    private BorderPane contactsPane;
    /**
     * False while emailPane builds its pagination and true once it returns. createPage starts no
     * load while it is false.
     */
    private boolean run;
    
    public static void main(String[] args) {
        launch(PSTMain.class, args);
    }

    /**
     * Order matters here: both tables are created before emailPane and contactPane run, because
     * those methods place the tables in their panes and fill them.
     */
    public void start(Stage stage) throws Exception {
        emailList=new ArrayList();
        primaryStage=stage;
        maxCont=0;
        primaryStage.setTitle("pstXplorer \u2013 www.mailbrowser.example");
        primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("xplorer-4.png")));
        close=new Button();
        close.getStyleClass().addAll("round-small-button","red");
        close.setAlignment(Pos.TOP_CENTER);
        mini=new Button();
        mini.getStyleClass().addAll("round-small-button","yellow");
        maxi=new Button();
        maxi.getStyleClass().addAll("round-small-button","green");
        // All three window buttons share this object as their handler, so handle must branch on
        // which button fired.
        maxi.setOnAction(this);
        mini.setOnAction(this);
        close.setOnAction(this);
        HBox topBox=new HBox(6);
        topBox.getStyleClass().add("top-bar");
        EffectUtilities.makeDraggable(primaryStage, topBox);
        
        files=new ArrayList();
        mailView=new TreeItem("Emails");
        main=new SplitPane();
        // contactTable and emailTable must exist before emailPane and contactPane below. Otherwise
        // emailTableData and contactTableData would dereference null fields.
        createContactTable();
        createEmailTable();
        HBox.setMargin(close, new Insets(3));
        HBox.setMargin(mini, new Insets(3));
        HBox.setMargin(maxi, new Insets(3));
        topBox.getChildren().addAll(close,mini,maxi);
        Label lab=new Label("PSTXplorer\u2013www.mailbrowser.example");
        HBox.setHgrow(lab, Priority.ALWAYS);
        lab.setAlignment(Pos.BASELINE_CENTER);
        topBox.getChildren().add(lab);
        emailPane=emailPane();
        contactsPane=contactPane();
        // With no files yet, the left column shows only the open button, an empty file list and a
        // tree whose root is the bare "Emails" item. That root is hidden, so the tree appears
        // empty.
        main.getItems().add(createLeft(files,""));
        main.getItems().add(emailPane);
        main.setVisible(true);
        main.getStyleClass().add("light-transparent");
        VBox.setVgrow(main, Priority.ALWAYS);
        // Transparent fill, together with the TRANSPARENT stage style, removes the native window
        // decorations. That is why the three round buttons in topBox take over closing, minimizing
        // and maximizing.
        Scene scene= new Scene(new VBox(topBox,main),1000,650);
        scene.setFill(Color.TRANSPARENT);
        scene.getStylesheets().add("/com/peltanor/client/gui/style.css");
        stage.setScene(scene);
        // initStyle has to be called before show; JavaFX rejects a style change once the stage is
        // visible.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.show();
    }
    
    
    
    /**
     * Builds another form of the email area: a fixed-height white box above the preview of
     * selectedMessage, stacked in a VBox instead of a resizable split pane.
     */
    public BorderPane centralPane(){
        StackPane contactsList=new StackPane();
        contactsList.setMinWidth(280);
        contactsList.setPrefHeight(290);
        contactsList.setMaxHeight(300);
        contactsList.getStyleClass().add("white");
        VBox centralBox=new VBox(10);
        centralBox.getChildren().addAll(contactsList,emailDisplayPane(selectedMessage));
        VBox.setMargin(centralBox, new Insets(10));
        BorderPane centralPane=new BorderPane();
        centralPane.getStyleClass().add("light-transparent");
        centralPane.setPadding(new Insets(10));
        centralPane.setCenter(centralBox);
        return centralPane;
    }
    
    /**
     * Page factory for the pagination. With 2500 items and pageIndex 2, fromIndex is 2000, toIndex
     * is min(3000, 2500) = 2500, and getMessages receives start 2000 and end 2499.
     */
    private Node createPage(int pageIndex) {
        
        if(currentFolder!=null){
            int fromIndex = pageIndex * rowsPerPage;
            int toIndex = Math.min(fromIndex + rowsPerPage, currentFolder.getContentCount());
            System.out.println(fromIndex+","+toIndex);
            // Only load once the pane has been fully built
            if(run)
                getMessages(lastItem,currentItem,fromIndex,toIndex-1);
        }
            // Every page returns the same emailTable node. Its rows are filled later, when the
            // task started by getMessages succeeds and calls emailTableData.
            return emailTable;
    }
    
    /**
     * Rebuilds the email side from the current fields: a paginated table sized by currentFolder
     * and a preview of selectedMessage, in a vertical split.
     */
    public BorderPane emailPane(){
        run=false;
        StackPane emailsList=new StackPane();
        emailsList.setMinWidth(280);
        emailsList.setPrefHeight(290);
        emailsList.getStyleClass().add("white");
        int size=1;
        if(currentFolder!=null){
            size=currentFolder.getContentCount();
            System.out.println("Size:"+size);
        }
        System.out.println("Size2:"+(((size-1)/rowsPerPage)+1));
        // Page count is ceiling(size / rowsPerPage). For example, 2500 gives (2499/1000)+1 = 3,
        // and 1000 gives 1. With no folder, size stays 1, and an empty folder gives (-1/1000)+1 =
        // 1 because integer division truncates toward zero, so there is always at least one page.
        Pagination pagination = new Pagination(((size-1)/rowsPerPage) + 1, 0);
        pagination.setPageFactory((Integer pageIndex) -> createPage(pageIndex));
        // Fills the table from emailList, which may still hold the previous folder's messages
        // until the new load succeeds.
        emailTableData(emailList);
        emailsList.getChildren().add(pagination);
        BorderPane pane=emailDisplayPane(selectedMessage);
        
        SplitPane splitPane=new SplitPane();
        splitPane.setOrientation(Orientation.VERTICAL);
        // The preview must stay the second item, because refreshMessage removes index 1 to replace
        // it.
        splitPane.getItems().addAll(emailsList,pane);
        BorderPane centralPane=new BorderPane();
        centralPane.getStyleClass().add("light-transparent");
        centralPane.setPadding(new Insets(10));
        centralPane.setCenter(splitPane);
        System.out.println("Primera");
        run=true;
        return centralPane;
    }
    
    /**
     * Assumes emailPane's center is the split pane built by emailPane, with the preview at index
     * 1. It rebuilds the preview from selectedMessage, and a null message gives the empty header
     * and body.
     */
    public void refreshMessage(){
        SplitPane split=(SplitPane)emailPane.getCenter();
        split.getItems().remove(1);
        split.getItems().add(emailDisplayPane(selectedMessage));
    }
    
    /**
     * Builds the contact side: the shared contact table above the detail card of selectedContact.
     * The selection listener calls it again for every selected contact.
     */
    public BorderPane contactPane(){
        StackPane contactsList=new StackPane();
        contactsList.setMinWidth(280);
        contactsList.setPrefHeight(290);
        contactsList.setMaxHeight(300);
        contactsList.getStyleClass().add("white");
        // Adding the single contactTable here moves it out of any pane it was in before, since a
        // node has one parent.
        contactsList.getChildren().add(contactTable);
        contactTableData(contactList);
        BorderPane pane=contactDisplayPane(selectedContact);
        SplitPane splitPane=new SplitPane();
        splitPane.setOrientation(Orientation.VERTICAL);
        splitPane.getItems().addAll(contactsList,pane);
        BorderPane centralPane=new BorderPane();
        centralPane.getStyleClass().add("light-transparent");
        centralPane.setPadding(new Insets(10));
        centralPane.setCenter(splitPane);
        return centralPane;
    }
    
    /**
     * Each column reads its value from MessageInfo through PropertyValueFactory, which looks up a
     * property or getter by the given name, such as "att" for the paperclip icon and "view" for
     * the read-state image.
     */
    private TableView<MessageInfo> createEmailTable(){
        emailTable=new TableView();
        attachColumn=new TableColumn("");
        attachColumn.setCellValueFactory(new PropertyValueFactory<MessageInfo,FontAwesomeIconView>("att"));
        attachColumn.setPrefWidth(25);
        TableColumn<MessageInfo,String> senderColumn=new TableColumn("Sender");
        senderColumn.setMinWidth(200);
        senderColumn.setCellValueFactory(new PropertyValueFactory<MessageInfo,String>("sender"));
        TableColumn<MessageInfo,String> subjectColumn=new TableColumn("Subject");
        subjectColumn.setMinWidth(280);
        subjectColumn.setCellValueFactory(new PropertyValueFactory<MessageInfo,String>("subject"));
        TableColumn<MessageInfo,String> dateColumn=new TableColumn("Date");
        dateColumn.setCellValueFactory(new PropertyValueFactory<MessageInfo,String>("date"));
        dateColumn.setMinWidth(200);
        TableColumn<MessageInfo,ImageView> imageColumn=new TableColumn("");
        imageColumn.setCellValueFactory(new PropertyValueFactory<MessageInfo,ImageView>("view"));
        
        imageColumn.setPrefWidth(25);
        // attachColumn must stay first: the selection listener toggles getColumns().get(0) to
        // force a redraw.
        emailTable.getColumns().addAll(attachColumn,imageColumn,senderColumn,subjectColumn,dateColumn);
        emailTable.setRowFactory(new Callback<TableView<MessageInfo>,TableRow<MessageInfo>>() {
            @Override
            public TableRow<MessageInfo> call(TableView<MessageInfo> table) {
                // Rows are reused for different items as the table scrolls. The style class
                // therefore has to be removed in the else branch, or a row that once showed an
                // unread message would stay bold.
                final TableRow<MessageInfo> row = new TableRow<MessageInfo>() {
                    @Override
                    protected void updateItem(MessageInfo message,boolean empty){
                        super.updateItem(message, empty);
                        if(message!=null && !message.isRead()){
                            // The style class list accepts duplicates, so the check stops "bold"
                            // from being added again on every update.
                            if(!getStyleClass().contains("bold"))
                                getStyleClass().add("bold");
                        }else{
                            getStyleClass().remove("bold");
                        }
                    }
                };
                return row;
            }
        });
        emailTable.getSelectionModel().selectedItemProperty().addListener(
            new ChangeListener<MessageInfo>() {
                @Override
                public void changed(ObservableValue<? extends MessageInfo> observable, MessageInfo oldValue, MessageInfo newValue) {
                    // Null arrives when the selection is cleared, for example when the table's
                    // items are replaced. In that case the preview is left as it is.
                    if(newValue!=null){
                        selectedMessage=newValue;
                        refreshMessage();
                        // Hide and show the first column to force the table to redraw
                        emailTable.getColumns().get(0).setVisible(false);
                        emailTable.getColumns().get(0).setVisible(true);
                    }
                }
        });
        
        return emailTable;
    }
    
    /**
     * Builds the contact table with name and first e-mail columns. Selecting a row rebuilds the
     * whole right-hand pane around that contact.
     */
    private TableView<ContactInfo> createContactTable(){
        contactTable=new TableView();
        TableColumn<ContactInfo,String> nameColumn=new TableColumn("Contact Name");
        nameColumn.setMinWidth(200);
        nameColumn.setCellValueFactory(new PropertyValueFactory<ContactInfo,String>("givenName"));
        TableColumn<ContactInfo,String> emailColumn=new TableColumn("Email Address");
        emailColumn.setMinWidth(300);
        emailColumn.setCellValueFactory(new PropertyValueFactory<ContactInfo,String>("email1"));
        contactTable.getColumns().addAll(nameColumn,emailColumn);
        contactTable.getSelectionModel().selectedItemProperty().addListener(
            new ChangeListener<ContactInfo>() {
                @Override
                public void changed(ObservableValue<? extends ContactInfo> observable, ContactInfo oldValue, ContactInfo newValue) {
                    if(newValue!=null){
                        // contactDisplayPane is built only inside contactPane, so showing a new
                        // contact means replacing main's item 1 with a fresh contactPane.
                        main.getItems().remove(1);
                        selectedContact=newValue;
                        main.getItems().add(contactPane());
                    }
                }
        });
        return contactTable;
    }
    
    /**
     * Clears the current rows, then installs a new observable copy of the given list. A null list
     * leaves the table empty, and later changes to the list are not shown.
     */
    private void emailTableData(List<MessageInfo> emails){
        emailTable.getItems().clear();
        if(emails!=null){
            emailTable.setItems(FXCollections.observableArrayList(emails));
        }
    }
    
    private void contactTableData(List<ContactInfo> contacts){
        contactTable.getItems().clear();
        if(contacts!=null){
            contactTable.setItems(FXCollections.observableArrayList(contacts));
        }
    }
    
    /**
     * Renders a contact card: a coloured header with the name, a 90×90 picture overlaid at the top
     * left, and a grid of details below. A null contact gives an empty card with the placeholder
     * picture.
     */
    private BorderPane contactDisplayPane(ContactInfo contact){
        StackPane simplePane=new StackPane();
        StackPane upperPane=new StackPane();
        upperPane.setPrefHeight(50);
        upperPane.setMaxWidth(Double.MAX_VALUE);
        upperPane.getStyleClass().add("contact-upper-pane");
        // Placeholder picture, kept whenever the contact has no attachment or the attachment
        // cannot be read.
        Image image=new Image("/com/peltanor/client/gui/unknown.png");
        ImageView imageView=new ImageView(image);
        imageView.setFitWidth(90);
        imageView.setFitHeight(90);
        imageView.setLayoutX(10);
        imageView.setLayoutY(10);
        StackPane lowerPane=new StackPane();
        lowerPane.setMinHeight(160);
        lowerPane.getStyleClass().add("white");
        lowerPane.setMaxWidth(Double.MAX_VALUE);
        if(contact!=null){
            Label subject=new Label(contact.getGivenName());
            subject.getStyleClass().addAll("white-text","h3-text");
            HBox messageHBox=new HBox();
            messageHBox.setPadding(new Insets(4));
            HBox.setMargin(subject,new Insets(15,0,0,130));
            messageHBox.getChildren().addAll(subject);
            upperPane.getChildren().addAll(messageHBox);
            // The first attachment of a contact is used as its picture
            if(contact.getAttachs()!=null && !contact.getAttachs().isEmpty()){
                PSTAttachment att=contact.getAttachs().get(0);
                try {
                    image=new Image(att.getFileInputStream());
                    imageView=new ImageView(image);
                    imageView.setFitWidth(90);
                    imageView.setFitHeight(90);
                    imageView.setLayoutX(10);
                    imageView.setLayoutY(10);
                } catch (IOException | PSTException ex) {
                    System.out.println("Rawr3"+ex.getMessage());
                }
            }
            // Grid layout: labels in column 0 and values in column 1 for rows 0, 2 and 3. A blank
            // spacer sits in column 2, and work and mail details sit in columns 3–4 at rows 0 and
            // 4. The left margin of 132 keeps the grid clear of the overlaid picture.
            GridPane infoPane=new GridPane();
            Label email=new Label("E-mail:");
            email.getStyleClass().add("grey");
            infoPane.add(email,0,0);
            Label emailInfo=new Label(contact.getEmail1());
            emailInfo.getStyleClass().add("blue-text");
            infoPane.add(emailInfo,1,0);
            Label businessPhone=new Label("Business:");
            businessPhone.getStyleClass().add("grey");
            infoPane.add(businessPhone,0,2);
            Label businessPhoneInfo=new Label(contact.getBusinessPhone());
            businessPhoneInfo.getStyleClass().add("blue-text");
            infoPane.add(businessPhoneInfo,1,2);
            Label homePhone=new Label("Home:");
            homePhone.getStyleClass().add("grey");
            infoPane.add(homePhone,0,3);
            Label homePhoneInfo=new Label(contact.getHomePhone());
            homePhoneInfo.getStyleClass().add("blue-text");
            infoPane.add(homePhoneInfo,1,3);
            infoPane.add(new Label("          "),2,0);
            Label work=new Label("Work:");
            work.getStyleClass().add("grey");
            infoPane.add(work,3,0);
            Label workAddress=new Label(contact.getBusinessAddress());
            workAddress.getStyleClass().add("blue-text");
            infoPane.add(workAddress,4,0);
            infoPane.add(new Label(""),3,3);
            Label mail=new Label("Mail:");
            mail.getStyleClass().add("grey");
            infoPane.add(mail,3,4);
            Label mailAddress=new Label(contact.getPostalAddress());
            mailAddress.getStyleClass().add("blue-text");
            infoPane.add(mailAddress,4,4);
            StackPane.setMargin(infoPane, new Insets(20,0,0,132));
            lowerPane.getChildren().add(infoPane);
        }
        VBox vbox=new VBox();
        VBox.setVgrow(lowerPane, Priority.ALWAYS);
        vbox.setMaxHeight(Double.MAX_VALUE);
        vbox.setMaxWidth(Double.MAX_VALUE);
        vbox.getChildren().addAll(upperPane,lowerPane);
        simplePane.setMaxHeight(Double.MAX_VALUE);
        simplePane.setMaxWidth(Double.MAX_VALUE);
        simplePane.getChildren().add(vbox);
        // The picture is added after the VBox, so it is drawn on top of both the header and the
        // body. Together with the 130-pixel label margin, this makes the picture overlap the
        // header without covering the name.
        StackPane.setAlignment(imageView, Pos.TOP_LEFT);
        simplePane.getChildren().add(imageView);
        imageView.setTranslateX(10);
        imageView.setTranslateY(10);
        BorderPane pane=new BorderPane();
        pane.setMaxHeight(Double.MAX_VALUE);
        pane.setMaxWidth(Double.MAX_VALUE);
        VBox.setVgrow(pane, Priority.ALWAYS);
        pane.setCenter(simplePane);
        return pane;
    }
    
    /**
     * Renders one message as two columns: a header and body on the left, and an "Attachments"
     * header with clickable file names on the right. A null message leaves the header and body
     * empty but keeps the attachments column.
     */
    private BorderPane emailDisplayPane(MessageInfo message){
        StackPane simplePane=new StackPane();
        HBox hbox=new HBox(15);
        StackPane upperPane=new StackPane();
        upperPane.setPrefHeight(40);
        upperPane.setMinHeight(40);
        upperPane.getStyleClass().add("contact-upper-pane");
        if(message!=null){
            Label subject=new Label(message.getSubject());
            subject.getStyleClass().addAll("white-text","h3-text");
            Label sender=new Label(message.getSender());
            sender.getStyleClass().addAll("white-text","h5-text");
            Label date=new Label(message.getDate());
            date.getStyleClass().addAll("white-text","h5-text");
            VBox emailVBox=new VBox(5);
            emailVBox.getChildren().addAll(subject,sender);
            HBox.setHgrow(emailVBox, Priority.ALWAYS);
            HBox messageHBox=new HBox();
            messageHBox.setPadding(new Insets(4));
            messageHBox.getChildren().addAll(emailVBox,date);
            upperPane.getChildren().add(messageHBox);
        }
        ScrollPane lowerPane=new ScrollPane();
        lowerPane.setMinHeight(200);
        lowerPane.setPrefHeight(320);
        lowerPane.getStyleClass().add("white");
        if(message!=null){
            System.out.println(message.getHtmlMessage());
            // An HTML body takes priority. The plain-text body is shown only when the HTML body is
            // null or empty.
            if(message.getHtmlMessage()!=null && !message.getHtmlMessage().isEmpty()){
                final WebView browser = new WebView();

                final WebEngine webEngine = browser.getEngine();
                // Scripts are disabled, so HTML mail is shown without running any embedded script.
                webEngine.setJavaScriptEnabled(false);
                webEngine.loadContent(message.getHtmlMessage());
                lowerPane.setContent(browser);
            }else{
                Text text=new Text(message.getMessage());
                TextFlow messageStack=new TextFlow(text);
                // Binding the text flow's maximum width to the scroll pane's width makes long
                // lines wrap instead of scrolling sideways.
                messageStack.maxWidthProperty().bind(lowerPane.widthProperty());
                messageStack.setPadding(new Insets(6));
                messageStack.getStyleClass().add("white");
                messageStack.setTextAlignment(TextAlignment.JUSTIFY);
                lowerPane.setContent(messageStack);
            }
        }
        StackPane rightUpperPane=new StackPane();
        rightUpperPane.setPrefHeight(40);
        rightUpperPane.setMinHeight(40);
        rightUpperPane.getStyleClass().add("contact-upper-pane");
        Label att=new Label("Attachments");
        att.getStyleClass().addAll("white-text","h2-text");
        rightUpperPane.getChildren().add(att);
        FlowPane rightLowerPane=new FlowPane();
        rightLowerPane.setMinHeight(200);
        rightLowerPane.setPrefHeight(320);
        rightLowerPane.getStyleClass().add("white");
        VBox attachments=new VBox(10);
        if(message!=null && message.getAttachs()!=null && message.getAttachs().size()>0){
            for(PSTAttachment at:message.getAttachs()){
                Label lab=new Label(at.getFilename());
                lab.getStyleClass().addAll("grey-text","grey-border");
                lab.setPadding(new Insets(5));
                lab.setMaxWidth(Double.MAX_VALUE);
                attachments.getChildren().add(lab);
                // Clicking an attachment writes it to a temp file and opens it
                lab.setOnMouseClicked(new EventHandler<Event>(){
                    public void handle(Event event){
                        FileOutputStream outputStream = null;
                        File file=null;
                        try {
                            // File.createTempFile needs a prefix of at least three characters, so
                            // short names are padded: "a.pdf" becomes prefix "a__" and suffix
                            // ".pdf". A name with no dot, or with a dot only at position 0 such as
                            // ".cfg", keeps the whole name as the prefix and gets an empty suffix.
                            String name=at.getFilename();
                            int dot=name.lastIndexOf('.');
                            String prefix=dot>0?name.substring(0,dot):name;
                            String suffix=dot>0?name.substring(dot):"";
                            while(prefix.length()<3)
                                prefix+="_";
                            file =  File.createTempFile(prefix, suffix);
                        } catch (IOException ex) {
                            
                            System.out.println(ex.getMessage());
                        }
                        System.out.println(at.getDisplayName());
                        // write bytes.
                        try {
                            outputStream = new FileOutputStream(file);
                            int read = 0;
                            // Copies the attachment stream into the temp file in 1024-byte chunks
                            // until read returns -1 at end of stream.
                            byte[] bytes = new byte[1024];
                            InputStream fs=at.getFileInputStream();
                            while ((read = fs.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, read);
                                System.out.println(read);
                            }
                            System.out.println("Done!");
                        } catch (FileNotFoundException e) {
                            System.out.println(e.getMessage());
                        } catch (IOException e) {
                            System.out.println(e.getMessage());
                        } catch (PSTException ex) {
                            System.out.println(ex.getMessage());
                        } finally {
                            // close the streams.
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ex) {
                                    System.out.println(ex.getMessage());
                                }
                            }
                        }
                        // An effectively final copy is needed because the anonymous Runnable below
                        // can capture only final or effectively final locals.
                        final File written=file;
                        // Opening it from the FX thread hangs the window on Linux, so it runs on a thread of its own
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    System.out.println(written.getPath());
                                    Desktop.getDesktop().open(written);
                                } catch (IOException ex) {
                                    System.out.println(ex.getMessage());
                                    try {
                                        System.out.println( "start \"" + written.getPath() +"\"");
                                        // Fallback when Desktop.open fails: asks the Windows
                                        // command interpreter to run start. The empty quoted
                                        // argument fills start's window-title slot, so the path is
                                        // taken as the item to open.
                                        Runtime.getRuntime().exec(new String[]{"cmd","/c","start","\"\"",written.getPath()});
                                    } catch (IOException e){
                                        System.out.println("Rawr2:"+e.getMessage());
                                    }
                                }
                            }
                        }).start();
                    }
                });
            }
            attachments.setPadding(new Insets(10));
            rightLowerPane.getChildren().add(attachments);
        }
        VBox leftvbox=new VBox();
        leftvbox.getChildren().addAll(upperPane,lowerPane);
        // The left column grows to take the spare width, and the attachments column stays between
        // 220 and 250 pixels wide.
        HBox.setHgrow(leftvbox, Priority.ALWAYS);
        VBox.setVgrow(lowerPane, Priority.ALWAYS);
        VBox rightvbox=new VBox();
        rightvbox.setMaxWidth(250);
        rightvbox.setMinWidth(220);
        rightvbox.getChildren().addAll(rightUpperPane,rightLowerPane);
        VBox.setVgrow(rightLowerPane, Priority.ALWAYS);
        hbox.getChildren().addAll(leftvbox,rightvbox);
        hbox.setPrefWidth(Double.MAX_VALUE);
        hbox.setMaxHeight(Double.MAX_VALUE);
        simplePane.setMaxHeight(Double.MAX_VALUE);
        simplePane.setMaxWidth(Double.MAX_VALUE);
        simplePane.getChildren().add(hbox);
        BorderPane pane=new BorderPane();
        pane.setMaxHeight(Double.MAX_VALUE);
        pane.setMaxWidth(Double.MAX_VALUE);
        VBox.setVgrow(pane, Priority.ALWAYS);
        pane.setCenter(simplePane);
        return pane;
    }
    
    /**
     * Builds the left column: the open button, the list of opened files with `selected` marked,
     * and a new folder tree built from the current mailView. Callers rebuild this whole column
     * whenever the file list or the tree changes.
     */
    private VBox createLeft(List<File> pstList,String selected){
        StackPane openPane=new StackPane();
        openPane.maxHeight(50);
        openPane.minHeight(35);
        openPane.maxWidth(180);
        openPane.minWidth(140);
        openPane.setPrefHeight(50);
        openPane.setPrefWidth(180);
        openPane.getStyleClass().add("open-pane");
        openButton=new Button("Select (*.pst) files");
        openButton.getStyleClass().add("open-button");
        openButton.setPrefWidth(140);
        openButton.setPrefHeight(25);
        openButton.setOnAction(this);
        openPane.getChildren().add(openButton);
        VBox transparent=new VBox();
        transparent.getStyleClass().add("transparent");
        transparent.getChildren().add(pstList(pstList,selected));
        transparent.getChildren().add(new Separator());
        transparent.getChildren().add(initTree());
        VBox.setVgrow(transparent,Priority.ALWAYS);
        VBox vbox=new VBox();
        vbox.minWidth(180);
        vbox.setPrefWidth(180);
        vbox.setMaxWidth(260);
        vbox.getChildren().addAll(openPane,transparent);
        vbox.setMaxHeight(Double.MAX_VALUE);
        return vbox;
    }
    
    /**
     * Header-only form of the file list, with the title and a "Close all" label but no file rows
     * and no click handlers.
     */
    private VBox pstList(){
        pstList=new VBox(2);
        pstList.getStyleClass().addAll("white-font","light-transparent");
        Label title=new Label("Opened files");
        title.setPadding(new Insets(0,8,0,8));
        title.getStyleClass().addAll("white-font","light-transparent");
        HBox.setHgrow(title, Priority.ALWAYS);
        Label closeAll=new Label("Close all");
        closeAll.setPadding(new Insets(0,8,0,8));
        closeAll.getStyleClass().addAll("tomato-font","light-transparent");
        HBox info=new HBox();
        info.getChildren().addAll(title,closeAll);
        pstList.getChildren().add(info);
        Separator sep=new Separator();
        sep.setPadding(new Insets(0,8,0,8));
        pstList.getChildren().add(sep);
        pstList.setMinHeight(30);
        return pstList;
    }
    
    /**
     * Builds one radio row per file, with a remove label beside each. The file whose name equals
     * `selected` is pre-selected and given a hidden loading indicator, which initFile later shows.
     */
    private VBox pstList(List<File> fileList,String selected){
        pstList=new VBox(1);
        pstList.setAlignment(Pos.TOP_LEFT);
        pstList.getStyleClass().addAll("black-font","light-transparent");
        Label title=new Label("Opened files");
        title.setPadding(new Insets(0,8,0,8));
        title.getStyleClass().addAll("black-font");
        title.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(title, Priority.ALWAYS);
        Label closeAll=new Label("Close all");
        closeAll.setPadding(new Insets(0,8,0,8));
        closeAll.getStyleClass().addAll("tomato-font");
        closeAll.setAlignment(Pos.TOP_RIGHT);
        closeAll.setOnMouseClicked(new EventHandler<Event>(){
            public void handle(Event event){
                // "Close all" resets files, folder, tree root, message list and selection, then
                // rebuilds both sides of main from that empty state.
                files=new ArrayList();
                currentFolder=null;
                mailView=new TreeItem();
                emailList=new ArrayList();
                selectedMessage=null;
                main.getItems().clear();
                main.getItems().addAll(createLeft(files,""),emailPane());
            }
        });
        
        HBox info=new HBox();
        info.getChildren().addAll(title);
        info.getChildren().add(closeAll);
        pstList.getChildren().add(info);
        Separator sep=new Separator();
        sep.setPadding(new Insets(0,8,0,8));
        pstList.getChildren().add(sep);
        // Putting every file's radio button in one toggle group lets only one file be selected at
        // a time.
        ToggleGroup group = new ToggleGroup();
        for(File file:fileList){
            HBox fileBox=new HBox(2);
            fileBox.setAlignment(Pos.TOP_LEFT);
            fileBox.getStyleClass().addAll("transparent");
            RadioButton fileLabel=new RadioButton(file.getName());
            fileLabel.setToggleGroup(group);
            fileLabel.setPadding(new Insets(0,8,0,8));
            fileLabel.getStyleClass().addAll("small-black-font","transparent");
            fileLabel.setAlignment(Pos.TOP_LEFT);
            fileLabel.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Finds the file by its display name, adds a fresh loading indicator to this
                    // row, and parses the file. The indicator is stored in the shared fields
                    // because initFile reads loadingView and loadingLabel.
                    RadioButton b=(RadioButton)event.getSource();
                    selectedMessage=null;
                    emailPane();
                    if(b.isSelected()){
                        for(File f:files){
                            if(f.getName().equals(b.getText())){
                                loadingView=new ImageView(new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/loading.gif")));
                                loadingView.setFitHeight(15);
                                loadingView.setFitWidth(15);
                                loadingLabel=new Label("Loading...");
                                loadingLabel.getStyleClass().add("small-black-font");
                                loading=new HBox();
                                loading.getStyleClass().add("transparent");
                                loading.getChildren().addAll(loadingView,loadingLabel);
                                loadingView.setVisible(false);
                                loadingLabel.setVisible(false);
                                fileBox.getChildren().add(loading);
                                initFile(f);

                            }
                        }
                    }
                }
            });
            Label but=new Label("x");
            but.getStyleClass().addAll("tomato-font","small-font");
            // Removes the first file whose name matches this row, then rebuilds the left column
            // with nothing selected. If the removed file was the selected one, its folder tree is
            // dropped as well.
            but.setOnMouseClicked(new EventHandler<Event>() {
                public void handle(Event event) {
                    Label l=(Label)event.getSource();
                    HBox parent=(HBox)l.getParent();
                    RadioButton firstKid=(RadioButton)parent.getChildren().get(0);
                    String fileName=firstKid.getText();
                    for(File file:files){
                        if(fileName.equals(file.getName())){
                            files.remove(file);
                            if(firstKid.isSelected())
                                mailView=new TreeItem();
                            main.getItems().remove(0);
                            main.getItems().add(0,createLeft(files,""));
                            // The break is required: continuing a for-each loop after removing
                            // from files would throw ConcurrentModificationException on the next
                            // step.
                            break;
                        }
                    }
                }
            });
            fileBox.getChildren().add(fileLabel);
            fileBox.getChildren().add(but);
            pstList.getChildren().add(fileBox);
            if(selected.equals(file.getName())){
                loadingView=new ImageView(new Image(getClass().getResourceAsStream("/com/peltanor/client/gui/loading.gif")));
                loadingView.setFitHeight(15);
                loadingView.setFitWidth(15);
                loadingLabel=new Label("Loading...");
                loadingLabel.getStyleClass().add("small-black-font");
                loading=new HBox();
                loading.getStyleClass().add("transparent");
                loading.getChildren().addAll(loadingView,loadingLabel);
                loadingView.setVisible(false);
                loadingLabel.setVisible(false);
                // setSelected changes the state without firing the button's action event, so
                // pre-selecting the file here does not start initFile again.
                fileLabel.setSelected(true);
                fileBox.getChildren().add(loading);
            }
                
        }
        pstList.setMinHeight(50);
        return pstList;
    }
    
    /**
     * Runs when a tree item is selected. It resolves the item to a folder in pstFile by walking
     * the folder names from the root, then puts a new email pane for that folder into main's slot
     * 1.
     */
    public ChangeListener<TreeItem<String>> treeListener = new ChangeListener<TreeItem<String>>() {
        @Override
        public void changed(ObservableValue<? extends TreeItem<String>> observable, 
                TreeItem<String> oldValue, TreeItem<String> newValue) {
                // lastItem and currentItem are saved for createPage, which passes them on to
                // getMessages when the new pane's pagination builds its page.
                lastItem=oldValue;
                currentItem=newValue;
                List<String> path=new ArrayList();
                TreeItem<String> parent=newValue.getParent();
                if(oldValue!=null){
                    oldValue.setGraphic(new ImageView(closedFolderIcon.getImage()));
                }
                // Collect the folder names from the selected item up to the root
                path.add(newValue.getValue());
                // The walk stops at the hidden root item, so its name is never added. For example,
                // selecting Inbox under Top gives path [Inbox, Top], which is searched in reverse:
                // root → Top → Inbox.
                while(parent.getParent()!=null){
                    path.add(parent.getValue());
                    parent=parent.getParent();
                }
                try {
                    currentFolder=pstFile.getRootFolder();
                    System.out.println(path.toString());
                    for(int i=path.size()-1;i>=0;i--){
                        System.out.println(currentFolder.getDisplayName()+"->"+path.get(i));
                        // Each step looks up the next name among the current folder's subfolders
                        // through pstProcess. The result becomes the folder used for the next
                        // name.
                        currentFolder=pstProcess.searchFolder(currentFolder, path.get(i));
                    }
                } catch (PSTException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // The new pane's pagination gets its page count from the folder just resolved, and
                // its page factory leads to getMessages through createPage.
                emailPane=emailPane();
                selectedMessage=null;
                main.getItems().remove(1);
                main.getItems().add(emailPane);
        }
    };
    
    /**
     * Loads items start..end of currentFolder off the FX thread, then turns them into contact or
     * email rows. Preconditions: pstProcess, currentFolder and loadingLabel must already be set by
     * initFile and the file list.
     */
    public void getMessages(TreeItem<String> previousItem,TreeItem<String> currentItem,int start,int end){
        selectedMessage=null;
        selectedContact=null;
        // Clears the preview first, so the details of a message from the previous page or folder
        // are not left showing.
        refreshMessage();
        loadingLabel.setVisible(true);
        Task<Void> loadMessagesTask=new Task<Void>(){
            protected Void call(){
                messageList=new ArrayList();
                try {
                    ImageView image=new ImageView(loadingGif);
                    image.setFitHeight(15);
                    image.setFitWidth(15);
                    // The task runs on a worker thread, so the spinner icon is set through
                    // runLater, because scene-graph changes belong on the FX thread.
                    Platform.runLater(new Runnable() {
                        public void run() {
                            currentItem.setGraphic(image);
                        }
                    });
                    messageList=pstProcess.getMessages(currentFolder,start,end);
                    } catch (PSTException e) {
                        System.out.println("Error1:"+e.getMessage());
                        // A PSTException triggers one retry with the same range. If the retry also
                        // fails, messageList keeps whatever was assigned before, at worst the
                        // empty list from the start of call.
                        try {
                            messageList=pstProcess.getMessages(currentFolder,start,end);
                    } catch (PSTException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    System.out.println("Error2:"+e.getMessage());
                }
                System.out.println(messageList.size());
                return null;
            }
        };
        // Runs on the FX thread after call returns, so it can read messageList and change the
        // panes directly.
        loadMessagesTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
             @Override
             public void handle(WorkerStateEvent event) {
                 currentItem.setGraphic(new ImageView(folderIcon.getImage()));
            emailList=new ArrayList();
            contactList=new ArrayList();
            for(PSTMessage message:messageList){
                try {
                    // The contact check must come first: a contact is also a PSTMessage, so with
                    // the order swapped every contact would be treated as an email.
                    if(message instanceof PSTContact){
                        PSTContact contact=(PSTContact)message;
                        List<PSTAttachment> att=pstProcess.getAttachments(message.getNumberOfAttachments(), message);
                        ContactInfo contactInfo=new ContactInfo();
                        contactInfo.setGivenName(contact.getGivenName());
                        contactInfo.setAccount(contact.getAccount());
                        contactInfo.setHomePhone(contact.getHomeTelephoneNumber());
                        contactInfo.setBusinessPhone(contact.getBusinessTelephoneNumber());
                        contactInfo.setBusinessAddress(contact.getBusinessAddressCountry());
                        contactInfo.setEmail1(contact.getEmail1EmailAddress());
                        contactInfo.setPostalAddress(contact.getPostalAddress());
                        contactInfo.setSurname(contact.getSurname());
                        contactInfo.setAttachs(att);
                        contactList.add(contactInfo);
                    }else if(message instanceof PSTMessage){
                        List<PSTAttachment> att=pstProcess.getAttachments(message.getNumberOfAttachments(), message);
                        MessageInfo messageInfo=new MessageInfo();
                        // Sender text combines the display name and the address, as in
                        // "Name(address)".
                        messageInfo.setSender(message.getSenderName()+"("+message.getSenderEmailAddress()+")");
                        messageInfo.setSubject(message.getSubject());
                        messageInfo.setMessage(message.getBody());
                        messageInfo.setHtmlMessage(message.getBodyHTML());
                        messageInfo.setDate(message.getMessageDeliveryTime().toString());
                        messageInfo.setAttachs(att);
                        messageInfo.setRead(message.isRead());
                        // Each row gets its own ImageView built from the shared read or unread
                        // image, since one ImageView cannot sit in several table rows.
                        if(message.isRead()){
                            messageInfo.setView(new ImageView(readEmail));
                        }else{
                            messageInfo.setView(new ImageView(unreadEmail));
                        }
                        // Only messages with at least one attachment get a paperclip icon. For
                        // others the cell value is null, which leaves the attachment cell blank.
                        if(att.size()>0){
                            FontAwesomeIconView view=new FontAwesomeIconView(FontAwesomeIcon.PAPERCLIP);
                            view.setTranslateX(3);
                            view.setGlyphSize(13);
                            messageInfo.setAtt(view);
                        }else{
                            messageInfo.setAtt(null);
                        }
                        emailList.add(messageInfo);
                    }
                } catch (PSTException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // A folder holding contacts shows the contact pane instead of the email pane
            main.getItems().remove(1);
            // Any contact in the page switches the whole view to the contact pane. In that case
            // the emails in the same page are collected but not shown.
            if(!contactList.isEmpty()){
                main.getItems().add(contactsPane=contactPane());
            }else{
                main.getItems().add(emailPane);
                emailTableData(emailList);
            }
            loadingLabel.setVisible(false);
         }
        });
        Thread toRun=new Thread(loadMessagesTask);
        toRun.start();
    }
    
    /**
     * Can be called from any thread: the label update is posted to the FX thread. It assumes
     * loadingLabel has already been created by the file list.
     */
    public static void setProgress(String value){
        Platform.runLater(new Runnable() {
                 public void run() {
                     loadingLabel.setText("("+value+") Loading...");
                 }
        });
    }
    
    /**
     * Handles the open, close, minimize and maximize buttons. Every source is cast to Button, so
     * only buttons may register this handler.
     */
    @Override
    public void handle(ActionEvent event){
        Button b=(Button)event.getSource();
        if(b==openButton){
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extFilter =
                new FileChooser.ExtensionFilter("PST/OST files (*.pst,*.ost)", "*.pst","*.ost");
            fileChooser.getExtensionFilters().addAll(extFilter);
            // showOpenDialog blocks until the chooser closes and returns null on cancel, in which
            // case nothing changes.
            File file = fileChooser.showOpenDialog(primaryStage);
            if (file != null) {
                files.add(file);
                main.getItems().clear();
                // createLeft must run before initFile: marking the new file as selected is what
                // creates the loadingView and loadingLabel that initFile makes visible.
                main.getItems().addAll(createLeft(files,file.getName()),emailPane());
                initFile(file);
            }
        }else if(b==close){
            primaryStage.close();
        }else if(b==mini){
            primaryStage.setIconified(true);
        }else if(b==maxi){
            maxCont++;
            // For example, the first press gives 1, which maximizes, and the second gives 2, which
            // restores.
            if(maxCont%2==1){
                primaryStage.setMaximized(true);
            }else{
                primaryStage.setMaximized(false);
            }
        }
    }
    
    /**
     * Parses the file on a worker thread into pstFile, a new mailView tree and a root
     * currentFolder, then rebuilds the left column so the new tree appears. A new PSTProcess
     * replaces the previous one for every file opened.
     */
    public void initFile(File file){
        pstProcess=new PSTProcess();
        loadingView.setVisible(true);
        loadingLabel.setVisible(true);
        Task<Void> loadFileTask=new Task<Void>(){
            @Override
            public Void call(){
                try {
                    pstFile=new PSTFile(file);
                    System.out.println(pstFile.getMessageStore().getDisplayName());
                    mailView=new TreeItem(pstFile.getRootFolder().getDisplayName());
                    System.out.println("Popo"+pstFile.getRootFolder().getDisplayName());
                    // processFolder receives the root folder, mailView and the icons. The tree
                    // shown after success is whatever it has attached to mailView by then.
                    pstProcess.processFolder(pstFile.getRootFolder(), mailView, folderIcon, closedFolderIcon, pstFile,true);
                    currentFolder=pstFile.getRootFolder();
                } catch (PSTException | IOException ex) {
                    System.out.println(ex.getMessage());
                }
                
                return null;
            }
        };
        loadFileTask.setOnRunning(new EventHandler<WorkerStateEvent>() {
             @Override
             public void handle(WorkerStateEvent event) {
                 
             }
        });
        
        // Progress is reported as a fraction from 0 to 1, so 0.25 is shown as "(25.0%)
        // Loading...".
        loadFileTask.progressProperty().addListener(new ChangeListener<Number>() {
             @Override public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                 loadingLabel.setText("("+newValue.doubleValue()*100+"%) Loading...");
             }
           }); 
        // Replaces main's slot 0 with a rebuilt left column. That rebuild is what makes initTree
        // wrap the mailView filled by the task.
        loadFileTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
             @Override
             public void handle(WorkerStateEvent event) {
                 System.out.println("Rawr");
                 main.getItems().remove(0);
                 main.getItems().add(0,createLeft(files,file.getName()));
                 loadingView.setVisible(false);
                 loadingLabel.setVisible(false);
                
             }
        });
        Thread toRun=new Thread(loadFileTask);
        toRun.start();
    }
    
    /**
     * Wraps the current mailView in a new TreeView each time, so the left column must be rebuilt
     * whenever mailView is replaced.
     */
    private TreeView<String> initTree(){
        System.out.println(mailView.getChildren().size());
        optionsView=new TreeView(mailView);
        optionsView.getStyleClass().addAll("black-font","light-transparent");
        // The root item only holds the top-level folders, so hiding it leaves those folders as the
        // visible first level.
        optionsView.setShowRoot(false);
        optionsView.getSelectionModel().selectedItemProperty().addListener(treeListener);
        VBox.setVgrow(optionsView,Priority.ALWAYS);
        return optionsView;
    }
    
}
