package com.torravio.query;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.Query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Field;

/**
 * Binds the criteria a query command collected to its query.
 */
public final class QueryHelper {

    private QueryHelper() {
    }

    /**
     * Binds each field's value to the parameter of the field's name, as the field's data type
     * (Integer, BigDecimal, String otherwise).
     */
    public static void addRestriction(Query<?> pQuery, List<Field> pCriteria) throws Exception {
        for (Field field : pCriteria) {
            String datatype = field.getDatatype();
            if ("Integer".equalsIgnoreCase(datatype)) {
                pQuery.setParameter(field.getName(), (Integer) BeanManager.convertObject(field.getValue(), Integer.class),
                        org.hibernate.type.IntegerType.INSTANCE);
            } else if ("BigDecimal".equalsIgnoreCase(datatype)) {
                pQuery.setParameter(field.getName(),
                        (BigDecimal) BeanManager.convertObject(field.getValue(), BigDecimal.class),
                        org.hibernate.type.BigDecimalType.INSTANCE);
            } else {
                pQuery.setParameter(field.getName(), (String) BeanManager.convertObject(field.getValue(), String.class),
                        org.hibernate.type.StringType.INSTANCE);
            }
        }
    }
}
