package com.torravio.processor.query;

import java.lang.reflect.Field;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.AbstractCommand;
import com.torravio.processor.bijection.In;

/**
 * A query command whose @In members are injected from the detail before execute() runs: a Detail
 * member gets the detail itself; a Criterion member the criterion of the detail's tables, and a
 * Field member the field of the detail, named as the member in upper case and marked with the
 * alias of its annotation.
 */
public abstract class QueryCommandNG extends AbstractCommand {

    public Detail executeCommand(Detail detail) throws Exception {
        for (Class<?> type = getClass(); type != QueryCommandNG.class; type = type.getSuperclass()) {
            for (Field member : type.getDeclaredFields()) {
                In in = member.getAnnotation(In.class);
                if (in != null) {
                    member.setAccessible(true);
                    member.set(this, inject(detail, member.getType(), member.getName().toUpperCase(), in.alias()));
                }
            }
        }
        execute();
        return detail;
    }

    public abstract void execute() throws Exception;

    private static Object inject(Detail detail, Class<?> type, String name, String alias) {
        if (Detail.class.isAssignableFrom(type)) {
            return detail;
        }
        if (Criterion.class.isAssignableFrom(type)) {
            for (Table table : detail.getTables()) {
                for (Criterion criterion : table.getCriteria()) {
                    if (criterion.getName().equalsIgnoreCase(name) && isMarked(criterion, alias)) {
                        return criterion;
                    }
                }
            }
            return null;
        }
        for (com.torravio.dto.management.Field field : detail.getFields()) {
            if (field.getName().equalsIgnoreCase(name) && isMarked(field, alias)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isMarked(com.torravio.dto.management.Field field, String alias) {
        return alias.length() == 0 || alias.equalsIgnoreCase(field.getAlias());
    }
}
