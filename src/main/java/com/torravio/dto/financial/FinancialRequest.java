/*
 * Holds one financial posting as plain values: header fields, an ordered list of items and a list
 * of currency exchanges. Detail.toFinancialRequest fills it by calling the setters, adding each
 * item through addItem and appending each exchange straight to the list from getExchangeitems.
 * cloneMe starts a second request from the same header: Object.clone copies every field reference,
 * then the copy gets its own empty item list and its own list of the same exchange objects. The
 * items list is never null, since it starts as an empty list, has no setter and cloneMe replaces
 * it with a new one.
 */
package com.torravio.dto.financial;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A financial transaction to post: the header of the message, its items and its currency exchanges.
 */
public class FinancialRequest implements Cloneable {

    private Integer company;
    private String user;
    private String subsystem;
    private String transaction;
    private String version;
    private Integer originbranch;
    private Integer originoffice;
    private String terminal;
    private String channel;
    private String messageid;
    private String reverse;
    private String messageidreverse;
    private Date accountingdate;
    private Date tellerDate;
    private Date valuedate;
    private String description;
    private String innerusercode;
    private String authorizeruser;
    private String document;
    private String enddocument;
    private String depositcode;
    private String mode;
    private Integer transactionperson;
    private String persontype;
    private String identificationtype;
    private String identification;
    private String beneficiaryidentification;
    private String beneficiaryname;
    /**
     * Created empty here so addItem and getItems work on a new request; the list is replaced only
     * inside cloneMe.
     */
    private List<ItemRequest> items = new ArrayList<ItemRequest>();
    /**
     * Also created empty, which lets Detail.toFinancialRequest append to it at once; unlike items,
     * it can be replaced, and set to null, through setExchangeitems.
     */
    private List<ExchangeRequest> exchangeitems = new ArrayList<ExchangeRequest>();

    /**
     * A copy of the header, for another transaction of the same message (the buy or sell of an exchange):
     * its items start empty, its exchanges are those of this request.
     */
    public FinancialRequest cloneMe() throws CloneNotSupportedException {
        // Object.clone, allowed because the class implements Cloneable, makes a shallow copy: the
        // copy shares this request's Strings, Integers and Date objects, and until the next two
        // lines it also shares both list objects.
        FinancialRequest copy = (FinancialRequest) clone();
        // Without a new list, an item added to the copy would also appear in this request; the
        // copy never sees this request's items.
        copy.items = new ArrayList<ItemRequest>();
        // A new list of the same ExchangeRequest objects: adding or removing exchanges in one
        // request leaves the other's list alone, but a change to an exchange object is seen by
        // both; a null list stays null rather than failing.
        copy.exchangeitems = exchangeitems == null ? null : new ArrayList<ExchangeRequest>(exchangeitems);
        return copy;
    }

    /**
     * Appends at the end, so items keep the order in which they were added, as the records of the
     * FINANCIERO table do; duplicates are taken as given.
     */
    public void addItem(ItemRequest item) {
        items.add(item);
    }

    public Integer getCompany() { return company; }
    public void setCompany(Integer company) { this.company = company; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getSubsystem() { return subsystem; }
    public void setSubsystem(String subsystem) { this.subsystem = subsystem; }
    public String getTransaction() { return transaction; }
    public void setTransaction(String transaction) { this.transaction = transaction; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public Integer getOriginbranch() { return originbranch; }
    public void setOriginbranch(Integer originbranch) { this.originbranch = originbranch; }
    public Integer getOriginoffice() { return originoffice; }
    public void setOriginoffice(Integer originoffice) { this.originoffice = originoffice; }
    public String getTerminal() { return terminal; }
    public void setTerminal(String terminal) { this.terminal = terminal; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getMessageid() { return messageid; }
    public void setMessageid(String messageid) { this.messageid = messageid; }
    public String getReverse() { return reverse; }
    public void setReverse(String reverse) { this.reverse = reverse; }
    public String getMessageidreverse() { return messageidreverse; }
    public void setMessageidreverse(String messageidreverse) { this.messageidreverse = messageidreverse; }
    public Date getAccountingdate() { return accountingdate; }
    public void setAccountingdate(Date accountingdate) { this.accountingdate = accountingdate; }
    public Date getTellerDate() { return tellerDate; }
    public void setTellerDate(Date tellerDate) { this.tellerDate = tellerDate; }
    public Date getValuedate() { return valuedate; }
    public void setValuedate(Date valuedate) { this.valuedate = valuedate; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getInnerusercode() { return innerusercode; }
    public void setInnerusercode(String innerusercode) { this.innerusercode = innerusercode; }
    public String getAuthorizeruser() { return authorizeruser; }
    public void setAuthorizeruser(String authorizeruser) { this.authorizeruser = authorizeruser; }
    public String getDocument() { return document; }
    public void setDocument(String document) { this.document = document; }
    public String getEnddocument() { return enddocument; }
    public void setEnddocument(String enddocument) { this.enddocument = enddocument; }
    public String getDepositcode() { return depositcode; }
    public void setDepositcode(String depositcode) { this.depositcode = depositcode; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public Integer getTransactionperson() { return transactionperson; }
    public void setTransactionperson(Integer transactionperson) { this.transactionperson = transactionperson; }
    public String getPersontype() { return persontype; }
    public void setPersontype(String persontype) { this.persontype = persontype; }
    public String getIdentificationtype() { return identificationtype; }
    public void setIdentificationtype(String identificationtype) { this.identificationtype = identificationtype; }
    public String getIdentification() { return identification; }
    public void setIdentification(String identification) { this.identification = identification; }
    public String getBeneficiaryidentification() { return beneficiaryidentification; }
    public void setBeneficiaryidentification(String beneficiaryidentification) { this.beneficiaryidentification = beneficiaryidentification; }
    public String getBeneficiaryname() { return beneficiaryname; }
    public void setBeneficiaryname(String beneficiaryname) { this.beneficiaryname = beneficiaryname; }
    /**
     * Returns the held list itself, so callers that add to it change this request.
     */
    public List<ItemRequest> getItems() { return items; }
    public List<ExchangeRequest> getExchangeitems() { return exchangeitems; }
    /**
     * Replaces the list reference as given; a request cloned afterwards gets a copy of the new
     * list, or null.
     */
    public void setExchangeitems(List<ExchangeRequest> exchangeitems) { this.exchangeitems = exchangeitems; }
}
