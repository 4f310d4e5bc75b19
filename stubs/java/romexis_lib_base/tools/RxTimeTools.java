/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

import java.time.LocalDateTime;

/**
 * Dates as int yyyymmdd, times as int hhmmss.
 */
public class RxTimeTools {

	/** yyyymmdd as yyyy-mm-dd. */
	public static String formatDate(int date) {
		return String.format("%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
	}

	public static int getDateInt() {
		return getRxDateTime().m_Date;
	}

	public static RxDateTime getRxDateTime() {
		LocalDateTime now = LocalDateTime.now();
		RxDateTime dt = new RxDateTime();
		dt.m_Date = now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth();
		dt.m_Time = now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond();
		return dt;
	}

	public static String getDateTimeString() {
		RxDateTime dt = getRxDateTime();
		return formatDate(dt.m_Date) + String.format(" %02d:%02d:%02d", dt.m_Time / 10000, dt.m_Time / 100 % 100, dt.m_Time % 100);
	}
}
