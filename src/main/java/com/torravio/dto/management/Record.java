/*
 * Holds an ordered list of fields and an optional number; every lookup walks the list and takes
 * the first name that matches ignoring case. findFieldByNameCreate and setValue append a new field
 * when none matches, and addField replaces a match by removing it and appending the new field.
 */
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a table: its number and its fields.
 */
public class Record {

    private Integer number;
    private final List<Field> fields = new ArrayList<Field>();

    public Record() {
    }

    public Record(Integer number) {
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Field findFieldByName(String name) {
        for (Field field : fields) {
            // Names match ignoring case, so "Valor" and "VALOR" are the same field.
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    public Field findFieldByNameCreate(String name) {
        Field field = findFieldByName(name);
        if (field == null) {
            field = new Field(name);
            fields.add(field);
        }
        return field;
    }

    public Field get(String name) {
        return findFieldByName(name);
    }

    public void setValue(String name, Object value) {
        findFieldByNameCreate(name).setValue(value);
    }

    /** A copy of the record's fields, without its number: the table that takes it numbers it. */
    public Record cloneMe() {
        Record copy = new Record();
        for (Field field : fields) {
            // These are new Field objects, so changing the copy's fields leaves the original's
            // fields alone, though the value objects themselves are shared.
            Field f = new Field(field.getName(), field.getValue());
            f.setOldValue(field.getOldValue());
            f.setAlias(field.getAlias());
            f.setDatatype(field.getDatatype());
            f.setPk(field.getPk());
            copy.fields.add(f);
        }
        return copy;
    }

    public void addField(Field field) {
        Field old = findFieldByName(field.getName());
        if (old != null) {
            // Only the first match is removed, and the new field goes to the end: fields A, B, C
            // with a new A become B, C, A.
            fields.remove(old);
        }
        fields.add(field);
    }
}
