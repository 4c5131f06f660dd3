/*
 * Converts one value to a requested type: null and already-matching values pass through, blank
 * text becomes null, and each supported target has its own branch; any other target throws
 * IllegalArgumentException.
 */
package com.torravio.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * Converts a value of a detail or of the database to the type a command asks for.
 */
public final class BeanManager {

    private BeanManager() {
    }

    public static Object convertObject(Object value, Class<?> type) {
        // A java.util.Date requested as java.util.Date does not pass through but falls to the date
        // branch, so a Timestamp comes back as a java.sql.Date with the same milliseconds.
        if (value == null || type.isInstance(value) && !(value instanceof java.util.Date && type == java.util.Date.class)) {
            return value;
        }
        // Whitespace-only text becomes null for every target except String.
        if (value instanceof String && ((String) value).trim().isEmpty() && type != String.class) {
            return null;
        }
        if (type == String.class) {
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toPlainString();
            }
            if (value instanceof java.sql.Date || value instanceof Timestamp) {
                return value.toString();
            }
            if (value instanceof java.util.Date) {
                return new Timestamp(((java.util.Date) value).getTime()).toString();
            }
            return value.toString();
        }
        if (type == Integer.class) {
            // Numbers narrow with intValue; text goes through intValueExact, so "12.0" gives 12
            // while "12.5" throws ArithmeticException.
            return value instanceof Number ? ((Number) value).intValue() : new BigDecimal(value.toString().trim()).intValueExact();
        }
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString().trim()).longValueExact();
        }
        if (type == BigDecimal.class) {
            if (value instanceof BigInteger) {
                return new BigDecimal((BigInteger) value);
            }
            return new BigDecimal(value.toString().trim());
        }
        if (type == Timestamp.class) {
            if (value instanceof java.util.Date) {
                return new Timestamp(((java.util.Date) value).getTime());
            }
            String text = value.toString().trim();
            // Text of ten characters, a bare yyyy-MM-dd, gets a midnight time so Timestamp.valueOf
            // accepts it.
            return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text);
        }
        if (type == java.sql.Date.class || type == java.util.Date.class) {
            if (value instanceof java.util.Date) {
                return new java.sql.Date(((java.util.Date) value).getTime());
            }
            String text = value.toString().trim();
            // Longer text keeps its first ten characters, the yyyy-MM-dd part.
            return java.sql.Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text);
        }
        if (type == Boolean.class) {
            // Only "1" or any case of "true" gives true; anything else, "0" included, gives false.
            return Boolean.valueOf("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
        }
        throw new IllegalArgumentException("No se puede convertir " + value.getClass().getName() + " a " + type.getName());
    }
}
