/*
 * Holds one mail's display data for a table row and the mail view: sender, subject, plain and HTML
 * bodies, date text, attachments, a read flag and two icon nodes. Values are stored as given, with
 * no checks.
 */
package com.peltanor.pojo;

import com.pff.PSTAttachment;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.List;

import javafx.scene.image.ImageView;

public class MessageInfo {

    private String sender;
    private String subject;
    private String message;
    private String htmlMessage;
    /**
     * The date is kept as text, so comparing two values compares strings, not times.
     */
    private String date;
    private List<PSTAttachment> attachs;
    /**
     * False until setRead is called.
     */
    private boolean read;
    /**
     * view and att hold JavaFX nodes, each of which can be shown in only one place, so every
     * MessageInfo needs its own instances.
     */
    private ImageView view;
    /**
     * The email table test expects this to stay null for a mail without attachments and to be set
     * for a mail with a Word attachment.
     */
    private FontAwesomeIconView att;

    public String getSender(){
        return sender;
    }

    public void setSender(String sender){
        this.sender=sender;
    }

    public String getSubject(){
        return subject;
    }

    public void setSubject(String subject){
        this.subject=subject;
    }

    public String getMessage(){
        return message;
    }

    public void setMessage(String message){
        this.message=message;
    }

    public String getHtmlMessage(){
        return htmlMessage;
    }

    public void setHtmlMessage(String htmlMessage){
        this.htmlMessage=htmlMessage;
    }

    public String getDate(){
        return date;
    }

    public void setDate(String date){
        this.date=date;
    }

    public List<PSTAttachment> getAttachs(){
        return attachs;
    }

    public void setAttachs(List<PSTAttachment> attachs){
        this.attachs=attachs;
    }

    public boolean isRead(){
        return read;
    }

    public void setRead(boolean read){
        this.read=read;
    }

    public ImageView getView(){
        return view;
    }

    public void setView(ImageView view){
        this.view=view;
    }

    public FontAwesomeIconView getAtt(){
        return att;
    }

    public void setAtt(FontAwesomeIconView att){
        this.att=att;
    }

}
