package com.torravio.common.dtoutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;

import org.hibernate.Hibernate;

import com.torravio.dto.management.Record;

/**
 * Turns an entity into a record of a detail: one field per property, named as its column (upper
 * case), with the properties of the key (pk) in place of the key itself. Each field carries the
 * entity's value as its value and as its old value.
 */
public class RecordUtil {

    private final Object bean;

    public RecordUtil(Object pBean) {
        this.bean = pBean;
    }

    public Record getRecord() throws Exception {
        Record record = new Record();
        addFields(record, Hibernate.unproxy(bean));
        return record;
    }

    private static void addFields(Record pRecord, Object pBean) throws Exception {
        if (pBean == null) {
            return;
        }
        for (Field property : pBean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(property.getModifiers())) {
                continue;
            }
            property.setAccessible(true);
            Object value = property.get(pBean);
            if (property.isAnnotationPresent(EmbeddedId.class) || property.getType().isAnnotationPresent(Embeddable.class)) {
                addFields(pRecord, value);
            } else {
                com.torravio.dto.management.Field field = pRecord.findFieldByNameCreate(property.getName().toUpperCase());
                field.setValue(value);
                field.setOldValue(value);
            }
        }
    }
}
