/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

import java.util.Map;

/**
 * Writes log lines with date and time to stderr.
 */
public class RxLogWriter {

	public static void writeLogMsg(String msg) {
		writeLogMsg(msg, false);
	}

	/** The flag marks an error; both kinds go to the same log. */
	public static synchronized void writeLogMsg(String msg, boolean error) {
		System.err.println(RxTimeTools.getDateTimeString() + (error ? " ERROR " : " ") + msg);
	}

	public static void writeLogMsg(String msg, Throwable t) {
		writeLogMsg(msg + "\n" + t, true);
	}

	public static void writeAllStackTraces() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StringBuilder sb = new StringBuilder(e.getKey().getName());
			for (StackTraceElement el : e.getValue())
				sb.append("\n\tat ").append(el);
			writeLogMsg(sb.toString(), false);
		}
	}
}
