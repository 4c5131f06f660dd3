/*
 * Wraps one slf4j logger named com.torravio behind a singleton, turning any message into text with
 * String.valueOf, so null logs as "null".
 */
package com.torravio.common.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application's logger.
 */
public class TorravioLogger {

    private static final TorravioLogger INSTANCE = new TorravioLogger();

    private final Logger log = LoggerFactory.getLogger("com.torravio");

    public static TorravioLogger getLogger() {
        return INSTANCE;
    }

    public void debug(Object message) {
        log.debug(String.valueOf(message));
    }

    public void warn(Object message) {
        log.warn(String.valueOf(message));
    }

    public void error(Object message) {
        // A Throwable is logged with its own message and its stack trace, not only as text.
        if (message instanceof Throwable) {
            log.error(((Throwable) message).getMessage(), (Throwable) message);
        } else {
            log.error(String.valueOf(message));
        }
    }
}
