/*
 * Holds one contact's details as strings, plus its attachments, for the contact table and detail
 * view to read through getter and setter pairs. Nothing is checked or converted, and every field
 * stays null until its setter runs.
 */
package com.peltanor.pojo;

import com.pff.PSTAttachment;

import java.util.List;

public class ContactInfo {

    private String givenName;
    private String account;
    private String homePhone;
    private String businessPhone;
    private String businessAddress;
    private String email1;
    private String postalAddress;
    private String surname;
    /**
     * Stores the caller's list itself, not a copy, and getAttachs hands back that same list, so a
     * change made through either reference is seen through both.
     */
    private List<PSTAttachment> attachs;

    public String getGivenName(){
        return givenName;
    }

    public void setGivenName(String givenName){
        this.givenName=givenName;
    }

    public String getAccount(){
        return account;
    }

    public void setAccount(String account){
        this.account=account;
    }

    public String getHomePhone(){
        return homePhone;
    }

    public void setHomePhone(String homePhone){
        this.homePhone=homePhone;
    }

    public String getBusinessPhone(){
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone){
        this.businessPhone=businessPhone;
    }

    public String getBusinessAddress(){
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress){
        this.businessAddress=businessAddress;
    }

    public String getEmail1(){
        return email1;
    }

    public void setEmail1(String email1){
        this.email1=email1;
    }

    public String getPostalAddress(){
        return postalAddress;
    }

    public void setPostalAddress(String postalAddress){
        this.postalAddress=postalAddress;
    }

    public String getSurname(){
        return surname;
    }

    public void setSurname(String surname){
        this.surname=surname;
    }

    public List<PSTAttachment> getAttachs(){
        return attachs;
    }

    public void setAttachs(List<PSTAttachment> attachs){
        this.attachs=attachs;
    }

}
