/*
 * Holds one message as a header, a list of fields and a list of tables, each table with its
 * criteria and numbered records, and moves it between three forms. fromXml builds a Detail from an
 * XML file, toXml writes the same element and attribute layout back, and toFinancialRequest maps
 * the header, chosen fields and the FINANCIERO and EXCHANGE tables onto a FinancialRequest. Both
 * XML directions treat an empty or absent attribute as null and write no attribute for a null
 * value, so absent values stay absent across a round trip. Conversions between text and typed
 * values go through BeanManager.convertObject.
 */
package com.torravio.dto.management;

import java.io.File;
import java.io.StringWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.torravio.common.BeanManager;
import com.torravio.dto.GeneralResponse;

/**
 * A request and its response: the header of the message, its fields and its tables.
 */
public class Detail {

    private Integer company;
    private String user;
    private String subsystem;
    private String transaction;
    private String version;
    private Integer originbranch;
    private Integer originoffice;
    private String language;
    private String terminal;
    private String channel;
    private String area;
    private String messageid;
    private String reverse;
    private String messageidreverse;
    private Date accountingdate;
    private String processtype;
    private GeneralResponse response;
    /** The fields of the detail, kept as those of a record. */
    private final Record fields = new Record();
    /**
     * Filled directly by fromXml, which keeps duplicate table names, and otherwise through
     * addTable, which replaces a table of the same name.
     */
    private final List<Table> tables = new ArrayList<Table>();

    public Integer getCompany() { return company; }
    public String getUser() { return user; }
    public String getSubsystem() { return subsystem; }
    public void setSubsystem(String subsystem) { this.subsystem = subsystem; }
    public String getTransaction() { return transaction; }
    public void setTransaction(String transaction) { this.transaction = transaction; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public Integer getOriginbranch() { return originbranch; }
    /**
     * Both spellings return the same field; the pairs below for office, message id and accounting
     * date work the same way.
     */
    public Integer getOriginBranch() { return originbranch; }
    public Integer getOriginoffice() { return originoffice; }
    public Integer getOriginOffice() { return originoffice; }
    public String getLanguage() { return language; }
    public String getTerminal() { return terminal; }
    public String getChannel() { return channel; }
    public String getArea() { return area; }
    public String getMessageid() { return messageid; }
    public String getMessageId() { return messageid; }
    public void setMessageid(String messageid) { this.messageid = messageid; }
    public String getReverse() { return reverse; }
    public String getMessageidreverse() { return messageidreverse; }
    public Date getAccountingdate() { return accountingdate; }
    public Date getAccountingDate() { return accountingdate; }
    public void setAccountingdate(Date accountingdate) { this.accountingdate = accountingdate; }
    public String getProcessType() { return processtype; }
    public GeneralResponse getResponse() { return response; }
    public void setResponse(GeneralResponse response) { this.response = response; }
    /**
     * The record's own list, not a copy: adding to it bypasses the same-name replacement that
     * addField performs.
     */
    public List<Field> getFields() { return fields.getFields(); }
    public List<Table> getTables() { return tables; }

    /**
     * Delegates to Record: returns the first field whose name matches ignoring case, or null.
     */
    public Field findFieldByName(String name) {
        return fields.findFieldByName(name);
    }

    /**
     * When no field matches, a new Field with that name and a null value is appended to the
     * detail's fields and returned.
     */
    public Field findFieldByNameCreate(String name) {
        return fields.findFieldByNameCreate(name);
    }

    /**
     * Record.addField removes the first field of the same name, ignoring case, and appends this
     * one, so a replaced field moves to the end.
     */
    public void addField(Field field) {
        fields.addField(field);
    }

    /**
     * Searches in list order; the first table whose name matches ignoring case wins, so when XML
     * holds duplicate names, the later tables are never found here.
     */
    public Table findTableByName(String name) {
        for (Table table : tables) {
            if (table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table table : tables) {
            // The argument is the receiver, so a table without an alias never matches, and the
            // alias passed in must not be null.
            if (alias.equalsIgnoreCase(table.getAlias())) {
                return table;
            }
        }
        return null;
    }

    /** Adds a table, in the place of the table of the same name when the detail holds one. */
    public void addTable(Table table) {
        // A replacing table takes the held table's position, so the order of tables, which toXml
        // follows, is kept.
        Table held = findTableByName(table.getName());
        if (held != null) {
            tables.set(tables.indexOf(held), table);
        } else {
            tables.add(table);
        }
    }

    /** Removes the table of that name, or else the table of that alias. */
    public void removeTable(String name) {
        Table table = findTableByName(name);
        // The alias is tried only when no name matches; when neither matches, remove(null) finds
        // nothing in a list without null entries, and the detail is unchanged.
        tables.remove(table != null ? table : findTableByAlias(name));
    }

    /** Reads a request (or a printed response) from its XML file. */
    public static Detail fromXml(File file) throws Exception {
        // The root element's tag is not checked; only its attributes and direct children are read.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        Detail detail = new Detail();
        // Company, branch, office and accounting date arrive as text, or as null when absent or
        // empty, and are converted to their types.
        detail.company = (Integer) BeanManager.convertObject(attribute(root, "company"), Integer.class);
        detail.user = attribute(root, "user");
        detail.subsystem = attribute(root, "subsystem");
        detail.transaction = attribute(root, "transaction");
        detail.version = attribute(root, "version");
        detail.originbranch = (Integer) BeanManager.convertObject(attribute(root, "originbranch"), Integer.class);
        detail.originoffice = (Integer) BeanManager.convertObject(attribute(root, "originoffice"), Integer.class);
        detail.language = attribute(root, "language");
        detail.terminal = attribute(root, "terminal");
        detail.channel = attribute(root, "channel");
        detail.area = attribute(root, "area");
        detail.messageid = attribute(root, "messageid");
        detail.reverse = attribute(root, "reverse");
        detail.messageidreverse = attribute(root, "messageidreverse");
        detail.accountingdate = (Date) BeanManager.convertObject(attribute(root, "accountingdate"), Date.class);
        detail.processtype = attribute(root, "processtype");
        // Fields go straight into the list, not through addField, so two field elements with the
        // same name both stay; children returns only direct children, so fields inside tables do
        // not land here.
        for (Element element : children(root, "field")) {
            detail.fields.getFields().add(readField(new Field(element.getAttribute("name")), element));
        }
        for (Element element : children(root, "table")) {
            // The name uses getAttribute and becomes an empty string when missing, while the alias
            // becomes null when missing or empty.
            Table table = new Table(element.getAttribute("name"), attribute(element, "alias"));
            // The page and the requested record count are set only when present; a value that is
            // not a whole number makes Integer.valueOf throw NumberFormatException and stops the
            // whole read.
            if (attribute(element, "page") != null) {
                table.setPageNumber(Integer.valueOf(element.getAttribute("page")));
            }
            if (attribute(element, "records") != null) {
                table.setRequestedRecords(Integer.valueOf(element.getAttribute("records")));
            }
            table.setHasMorePages(attribute(element, "hasmorepages"));
            // Each flag is true only for the exact text "1", which is what toXml writes; "true" or
            // "yes" read as false.
            table.setReadonly("1".equals(element.getAttribute("readonly")));
            table.setSpecial("1".equals(element.getAttribute("special")));
            table.setFinancial("1".equals(element.getAttribute("financial")));
            for (Element c : children(element, "criterion")) {
                // readField returns the object it was given, so the Criterion created here comes
                // back as itself; without a condition attribute, the criterion keeps its default
                // "=".
                Criterion criterion = (Criterion) readField(new Criterion(c.getAttribute("name")), c);
                if (attribute(c, "condition") != null) {
                    criterion.setCondition(c.getAttribute("condition"));
                }
                table.addCriterion(criterion);
            }
            for (Element r : children(element, "record")) {
                // The number attribute is converted from text, or is null when absent; the
                // record's fields are collected before the record is handed to the table.
                Record record = new Record((Integer) BeanManager.convertObject(attribute(r, "number"), Integer.class));
                for (Element f : children(r, "field")) {
                    record.getFields().add(readField(new Field(f.getAttribute("name")), f));
                }
                table.addRecord(record);
            }
            detail.tables.add(table);
        }
        // Only the first response element is read; its code may be null, and its message is its
        // whole text content.
        List<Element> response = children(root, "response");
        if (!response.isEmpty()) {
            detail.response = new GeneralResponse(attribute(response.get(0), "code"), response.get(0).getTextContent());
        }
        return detail;
    }

    /** Writes the detail as XML, in the form that {@link #fromXml} reads. */
    public String toXml() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("detail");
        doc.appendChild(root);
        // Each call below skips null values, so absent header values produce no attribute,
        // matching fromXml, which reads a missing attribute as null.
        attribute(root, "company", company);
        attribute(root, "user", user);
        attribute(root, "subsystem", subsystem);
        attribute(root, "transaction", transaction);
        attribute(root, "version", version);
        attribute(root, "originbranch", originbranch);
        attribute(root, "originoffice", originoffice);
        attribute(root, "language", language);
        attribute(root, "terminal", terminal);
        attribute(root, "channel", channel);
        attribute(root, "area", area);
        attribute(root, "messageid", messageid);
        attribute(root, "reverse", reverse);
        attribute(root, "messageidreverse", messageidreverse);
        attribute(root, "accountingdate", accountingdate);
        attribute(root, "processtype", processtype);
        // Fields, then tables, then the response are appended in that order; fromXml finds each by
        // tag, so this order does not affect reading back.
        for (Field field : fields.getFields()) {
            root.appendChild(writeField(doc, "field", field));
        }
        for (Table table : tables) {
            Element element = doc.createElement("table");
            attribute(element, "name", table.getName());
            attribute(element, "alias", table.getAlias());
            attribute(element, "page", table.getPageNumber());
            attribute(element, "records", table.getRequestedRecords());
            attribute(element, "hasmorepages", table.getHasMorePages());
            // Flags appear only when true, as "1"; a false flag leaves no attribute, which fromXml
            // reads as false.
            attribute(element, "readonly", table.isReadonly() ? "1" : null);
            attribute(element, "special", table.isSpecial() ? "1" : null);
            attribute(element, "financial", table.isFinancial() ? "1" : null);
            for (Criterion criterion : table.getCriteria()) {
                Element c = writeField(doc, "criterion", criterion);
                // The condition is written whenever it is not null, so the default "=" also
                // appears in the output.
                attribute(c, "condition", criterion.getCondition());
                element.appendChild(c);
            }
            for (Record record : table.getRecords()) {
                Element r = doc.createElement("record");
                attribute(r, "number", record.getNumber());
                for (Field field : record.getFields()) {
                    r.appendChild(writeField(doc, "field", field));
                }
                element.appendChild(r);
            }
            root.appendChild(element);
        }
        if (response != null) {
            Element r = doc.createElement("response");
            attribute(r, "code", response.getCode());
            // With a null message the response element has no text, and fromXml reads it back as
            // empty text rather than null.
            if (response.getMessage() != null) {
                r.setTextContent(response.getMessage());
            }
            root.appendChild(r);
        }
        // An identity transform with indentation turns the DOM into text; the StringWriter keeps
        // that text in memory, and its content is returned.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static Field readField(Field field, Element element) {
        // An element with no child node gives a null value; otherwise the value is the element's
        // whole text as a String, whatever its datatype. Example: <field name="A"/> reads as null,
        // while <field name="A">12</field> reads as the String "12", not as an Integer.
        field.setValue(element.getFirstChild() == null ? null : element.getTextContent());
        // Attributes that are absent or empty read as null, matching writeField, which writes none
        // for null.
        field.setOldValue(attribute(element, "oldvalue"));
        field.setAlias(attribute(element, "alias"));
        field.setDatatype(attribute(element, "datatype"));
        field.setPk(attribute(element, "pk"));
        return field;
    }

    private static Element writeField(Document doc, String tag, Field field) throws Exception {
        Element element = doc.createElement(tag);
        attribute(element, "name", field.getName());
        attribute(element, "alias", field.getAlias());
        attribute(element, "datatype", field.getDatatype());
        attribute(element, "oldvalue", field.getOldValue());
        attribute(element, "pk", field.getPk());
        // A null value writes an empty element, which readField reads back as null; an empty
        // String also writes no text node, so it reads back as null as well.
        if (field.getValue() != null) {
            element.setTextContent((String) BeanManager.convertObject(field.getValue(), String.class));
        }
        return element;
    }

    private static void attribute(Element element, String name, Object value) throws Exception {
        // Null values leave the attribute out entirely instead of writing an empty one; other
        // values are converted to text.
        if (value != null) {
            element.setAttribute(name, (String) BeanManager.convertObject(value, String.class));
        }
    }

    private static String attribute(Element element, String name) {
        // getAttribute returns an empty string for a missing attribute, so missing and empty
        // attributes both become null here.
        return element.getAttribute(name).isEmpty() ? null : element.getAttribute(name);
    }

    /**
     * Collects the direct children with exactly this tag, in document order; unlike the name
     * lookups, this tag match is case sensitive, and deeper descendants are skipped.
     */
    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && tag.equals(node.getNodeName())) {
                list.add((Element) node);
            }
        }
        return list;
    }

    /**
     * The detail as a financial request: the header, one item per FINANCIERO record and one exchange per
     * EXCHANGE record. The header values the detail's header lacks come from its fields named as the
     * TMOVIMIENTOSCAJA columns they fill (DETALLE, FVALOR, NUMERODOCUMENTO...).
     */
    public com.torravio.dto.financial.FinancialRequest toFinancialRequest() throws Exception {
        com.torravio.dto.financial.FinancialRequest request = new com.torravio.dto.financial.FinancialRequest();
        // The header is copied value by value; language, area and processtype have no place in the
        // financial request and are dropped.
        request.setCompany(company);
        request.setUser(user);
        request.setSubsystem(subsystem);
        request.setTransaction(transaction);
        request.setVersion(version);
        request.setOriginbranch(originbranch);
        request.setOriginoffice(originoffice);
        request.setTerminal(terminal);
        request.setChannel(channel);
        request.setMessageid(messageid);
        request.setReverse(reverse);
        request.setMessageidreverse(messageidreverse);
        request.setAccountingdate(accountingdate);
        // Each field is looked up ignoring case; a missing field gives null through fieldValue, so
        // the request's value stays null rather than failing.
        request.setDescription((String) fieldValue(findFieldByName("DETALLE"), String.class));
        request.setValuedate((Date) fieldValue(findFieldByName("FVALOR"), Date.class));
        request.setInnerusercode((String) fieldValue(findFieldByName("CCODIGOUSUARIO"), String.class));
        request.setAuthorizeruser((String) fieldValue(findFieldByName("CUSUARIO_AUTORIZADOR"), String.class));
        request.setDocument((String) fieldValue(findFieldByName("NUMERODOCUMENTO"), String.class));
        request.setEnddocument((String) fieldValue(findFieldByName("NUMERODOCUMENTOFINAL"), String.class));
        request.setDepositcode((String) fieldValue(findFieldByName("CODIGODEPOSITO"), String.class));
        request.setMode((String) fieldValue(findFieldByName("MODO"), String.class));
        request.setTransactionperson((Integer) fieldValue(findFieldByName("CPERSONA_TRANSACCION"), Integer.class));
        request.setPersontype((String) fieldValue(findFieldByName("CTIPOPERSONA"), String.class));
        request.setIdentificationtype((String) fieldValue(findFieldByName("CTIPOIDENTIFICACION"), String.class));
        request.setIdentification((String) fieldValue(findFieldByName("IDENTIFICACION"), String.class));
        request.setBeneficiaryidentification((String) fieldValue(findFieldByName("IDENTIFICACIONBENEFICIARIO"), String.class));
        request.setBeneficiaryname((String) fieldValue(findFieldByName("NOMBREBENEFICIARIO"), String.class));
        // Each record of FINANCIERO, in order, becomes one item; a field missing from a record
        // passes null to the constructor. Without the table, the request has no items.
        Table financiero = findTableByName("FINANCIERO");
        if (financiero != null) {
            for (Record record : financiero.getRecords()) {
                com.torravio.dto.financial.ItemRequest item = new com.torravio.dto.financial.ItemRequest(
                        (Integer) fieldValue(record.findFieldByName("CODIGO"), Integer.class),
                        (Integer) fieldValue(record.findFieldByName("COMPANIA"), Integer.class),
                        (String) fieldValue(record.findFieldByName("CUENTA"), String.class),
                        (Integer) fieldValue(record.findFieldByName("SUBCUENTA"), Integer.class),
                        (java.math.BigDecimal) fieldValue(record.findFieldByName("VALOR"), java.math.BigDecimal.class),
                        (String) fieldValue(record.findFieldByName("MONEDACUENTA"), String.class));
                // The concept is set after construction, since the constructor takes no concept.
                item.setConcept((String) fieldValue(record.findFieldByName("CONCEPTO"), String.class));
                request.addItem(item);
            }
        }
        Table exchange = findTableByName("EXCHANGE");
        if (exchange != null) {
            for (Record record : exchange.getRecords()) {
                com.torravio.dto.financial.ExchangeRequest item = new com.torravio.dto.financial.ExchangeRequest();
                item.setOrigincurrency((String) fieldValue(record.findFieldByName("MONEDAORIGEN"), String.class));
                item.setOriginamount((java.math.BigDecimal) fieldValue(record.findFieldByName("VALORORIGEN"), java.math.BigDecimal.class));
                item.setDestinycurrency((String) fieldValue(record.findFieldByName("MONEDADESTINO"), String.class));
                item.setDestinyamount((java.math.BigDecimal) fieldValue(record.findFieldByName("VALORDESTINO"), java.math.BigDecimal.class));
                item.setBuyrate((java.math.BigDecimal) fieldValue(record.findFieldByName("COTIZACIONCOMPRA"), java.math.BigDecimal.class));
                item.setSalerate((java.math.BigDecimal) fieldValue(record.findFieldByName("COTIZACIONVENTA"), java.math.BigDecimal.class));
                item.setExchangetype((String) fieldValue(record.findFieldByName("TIPODECAMBIO"), String.class));
                item.setOrigendestiny((String) fieldValue(record.findFieldByName("ORIGENDESTINO"), String.class));
                // Exchanges are appended straight to the request's list, which starts empty;
                // without the EXCHANGE table, that list stays empty.
                request.getExchangeitems().add(item);
            }
        }
        return request;
    }

    private static Object fieldValue(Field field, Class<?> type) {
        // A missing field gives null at once without a conversion; otherwise the stored value,
        // which after fromXml is a String, is converted to the wanted type.
        return field == null ? null : BeanManager.convertObject(field.getValue(), type);
    }
}
