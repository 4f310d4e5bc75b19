package sellemex.tools;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * DICOM helpers.
 */
public class DicomTools {

    private DicomTools() {
    }

    /**
     * A new globally unique DICOM UID: the "2.25" root for UUID-derived UIDs, a random UUID as
     * a decimal number and the given kind of object (1 study, 2 series, 3 image) as the last
     * component. At most 46 characters.
     */
    public static String generateUID(int kind) {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return "2.25." + new BigInteger(1, bytes.array()) + "." + kind;
    }
}
