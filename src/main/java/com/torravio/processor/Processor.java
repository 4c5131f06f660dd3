package com.torravio.processor;

import java.io.File;
import java.io.PrintStream;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;

/**
 * The start: runs one command for one request.
 * <pre>java -jar target/teller.jar &lt;command class&gt; &lt;request.xml&gt; [command parameter]</pre>
 * The command class is its full name, or its path under com.torravio.teller (maintenance/TellerCommand).
 * Prints the resulting detail as XML; exits with status 1 when the command fails.
 */
public final class Processor {

    private static final String COMMAND_PACKAGE = "com.torravio.teller.";

    private Processor() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("uso: java -jar teller.jar <clase del comando> <request.xml> [parametro]");
            System.exit(2);
        }
        System.setProperty("org.jboss.logging.provider", "slf4j");
        Detail detail = Detail.fromXml(new File(args[1]));
        // What a command itself prints goes to standard error: standard output holds the response alone.
        PrintStream out = System.out;
        System.setOut(System.err);
        detail = run(args[0], detail, args.length > 2 ? args[2] : null);
        out.println(detail.toXml());
        System.exit("0".equals(detail.getResponse().getCode()) ? 0 : 1);
    }

    /** Runs the command in one transaction and answers the detail with its response. */
    public static Detail run(String commandName, Detail detail, String parameter) {
        Detail result = detail;
        detail.setResponse(null);
        try {
            AbstractCommand command = createCommand(commandName);
            command.setParameter(parameter);
            Helper.beginTransaction();
            Detail answer = command.executeCommand(detail);
            if (answer != null) {
                result = answer;
            }
            Helper.commitTransaction();
            if (result.getResponse() == null) {
                result.setResponse(new GeneralResponse("0", "OK"));
            }
        } catch (Throwable e) {
            TorravioLogger.getLogger().error(e instanceof TorravioException ? e.getMessage() : e);
            try {
                Helper.rollbackTransaction();
            } catch (RuntimeException rollback) {
                TorravioLogger.getLogger().error(rollback);
            }
            if (e instanceof TorravioException) {
                TorravioException te = (TorravioException) e;
                result.setResponse(new GeneralResponse(te.getCode(), te.getFormattedMessage()));
            } else {
                result.setResponse(new GeneralResponse("999", String.valueOf(e)));
            }
        } finally {
            Helper.closeSession();
        }
        return result;
    }

    private static AbstractCommand createCommand(String name) throws Exception {
        Class<?> type;
        try {
            type = Class.forName(name);
        } catch (ClassNotFoundException e) {
            type = Class.forName(COMMAND_PACKAGE + name.replace('/', '.'));
        }
        return (AbstractCommand) type.getDeclaredConstructor().newInstance();
    }
}
