/*
 * Holds one page of a query's records, the criteria that filter it and its paging state. Records
 * and criteria sit in two final lists made with the object. The getters hand out these live lists,
 * so a caller that adds through them skips addRecord's duplicate check and numbering. addRecord
 * numbers an unnumbered record by its position. findRecordByNumber and findCriterionByName search
 * in list order and return the first match or null.
 */
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a detail: its records, the criteria of its query and its paging.
 */
public class Table {

    private String name;
    private String alias;
    /**
     * Paging starts at page 1 with 10 records requested until a caller sets other values.
     */
    private Integer pageNumber = 1;
    private Integer requestedRecords = 10;
    /**
     * Kept as text rather than a boolean, so callers compare it as a string.
     */
    private String hasMorePages;
    private boolean readonly;
    private boolean special;
    private boolean financial;
    /**
     * The list is final and never replaced, so clear and clearRecords empty this same list that
     * getRecords and getRealData return.
     */
    private final List<Record> records = new ArrayList<Record>();
    private final List<Criterion> criteria = new ArrayList<Criterion>();

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isFinancial() {
        return financial;
    }

    public void setFinancial(boolean financial) {
        this.financial = financial;
    }

    public List<Record> getRecords() {
        return records;
    }

    /** The records as a plain list, in their order. */
    public List<Record> getRealData() {
        return records;
    }

    public int size() {
        return records.size();
    }

    public int getRecordCount() {
        return records.size();
    }

    /** Adds a record at the end; a record the table already holds is not added again. */
    public void addRecord(Record record) {
        // contains uses Record's equals, so what counts as a duplicate depends on Record; the
        // check walks the whole list on each add.
        if (records.contains(record)) {
            return;
        }
        // An unnumbered record takes the current size as its number: with three records held, the
        // fourth added gets 3.
        if (record.getNumber() == null) {
            record.setNumber(records.size());
        }
        records.add(record);
    }

    public void removeRecord(Record record) {
        records.remove(record);
    }

    /** Removes the record at the given position. */
    public void removeRecord(int index) {
        // An index outside 0 to size minus 1 makes the list throw IndexOutOfBoundsException.
        records.remove(index);
    }

    public void clearRecords() {
        records.clear();
    }

    public void clear() {
        records.clear();
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public Record findRecordByNumber(int number) {
        for (Record record : records) {
            // The null check comes first because comparing the Integer number with an int unboxes
            // it.
            if (record.getNumber() != null && record.getNumber() == number) {
                return record;
            }
        }
        return null;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public Criterion findCriterionByName(String name) {
        for (Criterion criterion : criteria) {
            // Matches ignoring case, so "Code" finds "CODE"; a null argument matches nothing.
            if (criterion.getName().equalsIgnoreCase(name)) {
                return criterion;
            }
        }
        return null;
    }

    public void addCriterion(Criterion criterion) {
        // Unlike addRecord there is no duplicate check, so with two criteria of one name
        // findCriterionByName returns the one added first.
        criteria.add(criterion);
    }
}
