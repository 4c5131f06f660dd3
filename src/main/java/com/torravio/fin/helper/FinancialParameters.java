/*
 * Loads the financial properties through PropertiesHandler under the name "financial", once.
 * getInstance is synchronized, so concurrent first calls build a single instance, and every later
 * call reuses it.
 */
package com.torravio.fin.helper;

import com.torravio.common.properties.PropertiesHandler;

/**
 * The financial parameters of financial.properties on the classpath (localCurrency, exchangetype).
 */
public final class FinancialParameters extends PropertiesHandler {

    private static FinancialParameters instance = null;

    private FinancialParameters() {
        super("financial");
    }

    public static synchronized FinancialParameters getInstance() {
        if (instance == null) {
            instance = new FinancialParameters();
        }
        return instance;
    }
}
