/* Stand-in: small replacement of the maker's romexis_lib_base library, written from its callers in this program. */
package romexis_lib_base.tools;

/**
 * The encrypted model files are not decoded here: the call is logged and gives null, which the
 * callers handle as a failed decryption.
 */
public class Obfuscator {

	public static byte[] getCryptedFileAsByteArray(String path) {
		RxLogWriter.writeLogMsg("Obfuscator: encrypted file not decoded: " + path, false);
		return null;
	}
}
