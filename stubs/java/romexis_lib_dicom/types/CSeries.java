/* Stand-in: small replacement of the maker's romexis_lib_dicom library (DICOM files and services), written from its callers in this program. */
package romexis_lib_dicom.types;

import java.util.LinkedList;

import sellemex.types.CDecodedImage;

/**
 * A DICOM series: the images taken in one performed procedure step.
 */
public class CSeries {

	private final LinkedList<CDecodedImage> m_Images = new LinkedList<CDecodedImage>();

	public void addImage(CDecodedImage image) {
		m_Images.add(image);
	}
}
