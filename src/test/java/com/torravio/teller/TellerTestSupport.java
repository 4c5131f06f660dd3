/*
 * Test helpers that drive commands through Processor.run over XML. run writes the request to a
 * temporary file, parses it with Detail.fromXml, runs the command, then writes and re-reads the
 * response from that file. sql and query reach the database through Helper and close the session
 * when done. code and value read results from the returned Detail.
 */
package com.torravio.teller;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.Processor;

/**
 * Runs commands through the start, on the in-memory database the build points Hibernate at.
 */
public abstract class TellerTestSupport {

    /**
     * Only the opening tag; callers append a body and the closing tag, as the two-argument run
     * does.
     */
    protected static final String HEADER = "<detail company=\"2\" user=\"CAJERO1\" subsystem=\"04\" transaction=\"6001\" version=\"01\""
            + " originbranch=\"1\" originoffice=\"1\" language=\"ES\" terminal=\"T01\" channel=\"OFI\" messageid=\"M1\""
            + " reverse=\"0\" accountingdate=\"2026-12-18\">";

    /** Reads the request XML as the start does, runs the command and returns the response read back from its XML. */
    protected static Detail run(String command, String requestXml, String parameter) throws Exception {
        File request = File.createTempFile("request", ".xml");
        try {
            Files.write(request.toPath(), requestXml.getBytes("UTF-8"));
            Detail response = Processor.run(command, Detail.fromXml(request), parameter);
            // The response goes back into the same file and is parsed again, so assertions see
            // what survives serialization.
            Files.write(request.toPath(), response.toXml().getBytes("UTF-8"));
            return Detail.fromXml(request);
        } finally {
            // Deletes the temporary file whether the command succeeds or throws.
            Files.delete(request.toPath());
        }
    }

    protected static Detail run(String command, String body) throws Exception {
        return run(command, HEADER + body + "</detail>", null);
    }

    /** Runs statements (seed data) in one transaction. */
    protected static void sql(String... statements) {
        try {
            Helper.beginTransaction();
            // All statements share one transaction, and the commit comes only after the last one
            // runs.
            for (String statement : statements) {
                Helper.createSQLQuery(statement).executeUpdate();
            }
            Helper.commitTransaction();
        } finally {
            Helper.rollbackTransaction();
            Helper.closeSession();
        }
    }

    @SuppressWarnings("unchecked")
    protected static List<Object> query(String select) {
        try {
            return Helper.createSQLQuery(select).list();
        } finally {
            Helper.closeSession();
        }
    }

    protected static String code(Detail detail) {
        return detail.getResponse().getCode();
    }

    protected static Object value(Detail detail, String table, int record, String field) {
        return detail.findTableByName(table).findRecordByNumber(record).findFieldByName(field).getValue();
    }
}
