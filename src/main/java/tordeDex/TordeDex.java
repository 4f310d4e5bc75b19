/*
 * Loads a native codec library once, when the class is initialised, and exposes its encode and
 * decode functions as instance methods. The library name is picked from the os.name and os.arch
 * system properties. A failed load is logged and recorded rather than thrown, and isLoaded reports
 * the outcome.
 */
package tordeDex;

import romexis_lib_base.tools.RxLogWriter;

public class TordeDex {

  	private static boolean m_IsLoaded = false;
    private static boolean m_isWindows = false;
    private static boolean m_is64bit = true;
    private static final String LIB_DCM_CODEC = "DcmCodecJ";
    private static final String LIB_DCM_CODEC64 = "DcmCodecJ_64";
    private static final String LIB_DCM_CODECOSX = "DcmCodecJ";

    static {
        // The 64-bit name is the default. On Windows an arch starting with x86 selects the 32-bit
        // name and clears m_is64bit, so "x86" does and "amd64" does not. Any other OS uses the OSX
        // constant and keeps m_is64bit true.
        String lib = LIB_DCM_CODEC64;  
        String arch = System.getProperty("os.arch");
        if (System.getProperty("os.name").contains("Windows")) {
        	m_isWindows = true;
            if (arch != null && arch.toLowerCase().indexOf("x86") == 0) {
        		lib = LIB_DCM_CODEC;
        		m_is64bit = false;
        	}
        } else {
        	lib = LIB_DCM_CODECOSX;
        }
        try {
        	// loadLibrary maps the bare name to the platform's file name and searches the library
        	// path.
        	System.loadLibrary(lib);    
        	m_IsLoaded = true;
    		System.out.println("Loaded libary " + lib);
        } catch (UnsatisfiedLinkError e) {
        	// Catching the link error lets class initialisation finish, so the class stays usable
        	// with m_IsLoaded false.
        	e.printStackTrace(System.out);
			RxLogWriter.writeLogMsg("Failed to load library " + lib, false);
    		System.out.println("Could not load libary " + lib);
        	m_IsLoaded = false;
        }
    }

  	public boolean isLoaded() { return m_IsLoaded; }

    private native int Encode(byte[] ImageBuffer, long ImageBufferLength, String SyntaxUID);
    private native int EncodeLS(byte[] ImageBuffer, long ImageBufferLength, String SyntaxUID);
    private native int Decode(byte[] EncapsulatedData, long ByteLength, byte[] DecodedBuffer, long BufferLength);
    private native int Decode32(byte[] EncapsulatedData, int ByteLength, byte[] DecodedBuffer, int BufferLength);
    private native int DecodeLS(byte[] EncapsulatedData, long ByteLength, byte[] DecodedBuffer, long BufferLength);

    public int encode(byte[] ImageBuffer, int ImageBufferLength, String SyntaxUID)  {
        // The int length is widened to the long the native method takes.
        return Encode(ImageBuffer, ImageBufferLength, SyntaxUID);
    }
    public int encodeLS(byte[] ImageBuffer, int ImageBufferLength, String SyntaxUID)  {
        return EncodeLS(ImageBuffer, ImageBufferLength, SyntaxUID);
    }

    public int decodeJ(byte[] EncapsulatedData, long ByteLength, byte[] DecodedBuffer, long BufferLength) throws Exception {
        int retval;
        if (m_is64bit) {
            retval = Decode(EncapsulatedData, ByteLength, DecodedBuffer, BufferLength);
        } else {
            // The 32-bit entry takes int lengths, so the casts keep only the low 32 bits of larger
            // values.
            retval = Decode32(EncapsulatedData, (int)ByteLength, DecodedBuffer, (int)BufferLength);        	
        }
    	return retval;
    }

    public int decodeLS(byte[] EncapsulatedData, long ByteLength, byte[] DecodedBuffer, long BufferLength) {
        return DecodeLS(EncapsulatedData, ByteLength, DecodedBuffer, BufferLength);
    }
}
