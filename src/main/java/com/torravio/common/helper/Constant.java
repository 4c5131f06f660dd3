/*
 * Shared zero and one as BigDecimal constants, and zero as an Integer constant.
 */
package com.torravio.common.helper;

import java.math.BigDecimal;

/**
 * Values used across the application.
 */
public final class Constant {

    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;
    public static final BigDecimal BD_ONE = BigDecimal.ONE;
    public static final Integer BD_ZERO_INTEGER = Integer.valueOf(0);

    private Constant() {
    }
}
