package com.torravio.common;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Gives new message numbers: the channel, the moment (yyMMddHHmmssSSS) and six random digits, so
 * numbers of the same run and of different runs differ.
 */
public final class MessageIdGenerator {

    private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

    private final SecureRandom random = new SecureRandom();
    private long last;

    private MessageIdGenerator() {
    }

    public static MessageIdGenerator getInstance() {
        return INSTANCE;
    }

    public synchronized String generateId(String pChannel) {
        long now = System.currentTimeMillis();
        last = now > last ? now : last + 1;
        return (pChannel == null ? "" : pChannel.trim()) + new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date(last))
                + String.format("%06d", random.nextInt(1000000));
    }
}
