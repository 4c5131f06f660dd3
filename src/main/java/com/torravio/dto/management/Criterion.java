package com.torravio.dto.management;

/**
 * A filter of a table's query: a field's name, its value and the condition that compares them.
 */
public class Criterion extends Field {

    private String condition = "=";

    public Criterion(String name) {
        super(name);
    }

    public Criterion(String name, Object value) {
        super(name, value);
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
