/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

/**
 * A date (yyyymmdd) and time (hhmmss) pair.
 */
public class RxDateTime {
	public int m_Date;
	public int m_Time;
}
