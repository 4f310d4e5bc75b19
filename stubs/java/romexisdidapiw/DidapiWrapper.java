/* Stand-in: the maker's wrapper of the scanner device API (a native device driver). The device is
 * not here; the program only passes this type around. */
package romexisdidapiw;

public class DidapiWrapper {
}
