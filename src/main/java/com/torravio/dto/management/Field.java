/*
 * Holds one named value with its previous value, alias, datatype and pk text, as used by details,
 * records and criteria. The value is an untyped Object; the typed getters convert it through
 * BeanManager.convertObject on every call and never change what is stored.
 */
package com.torravio.dto.management;

import java.math.BigDecimal;

import com.torravio.common.BeanManager;

/**
 * A named value of a detail, of one of its records or of a criterion.
 */
public class Field {

    private String name;
    private Object value;
    private Object oldValue;
    private String alias;
    private String datatype;
    private String pk;

    public Field(String name) {
        this.name = name;
    }

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Record lookups compare names at the time they search, so a renamed field is then found under
     * its new name, ignoring case.
     */
    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Sets the value as it is shown, the same value the field holds. */
    public void setRealValue(Object value) {
        this.value = value;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getStringValue() {
        // The result is the conversion of the current value; the field keeps holding the original
        // object, such as a String read from XML.
        return (String) BeanManager.convertObject(value, String.class);
    }

    public Integer getIntegerValue() {
        return (Integer) BeanManager.convertObject(value, Integer.class);
    }

    public BigDecimal getBigDecimalValue() {
        return (BigDecimal) BeanManager.convertObject(value, BigDecimal.class);
    }
}
