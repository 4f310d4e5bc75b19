/* Stand-in: small replacement of the maker's romexis_lib_dicom library (DICOM files and services), written from its callers in this program. */
package romexis_lib_dicom.service;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import romexis_lib_base.tools.RxDateTime;
import romexis_lib_base.tools.RxTimeTools;
import romexis_lib_dicom.pmdicom.PMDcmTools;
import romexis_lib_resource.types.CPatient;
import sellemex.types.CDecodedImage;
import sellemex.types.CImage;
import sellemex.types.CStudy;
import sellemex.typesg.Study;

/**
 * DICOM Part 10 files of grey images: explicit VR little endian, as digital intra-oral X-ray
 * images.
 */
public class DcmImage {

	private static final String EXPLICIT_VR_LITTLE_ENDIAN = "1.2.840.10008.1.2.1";
	/** Digital Intra-Oral X-Ray Image Storage - For Presentation */
	private static final String SOP_CLASS = "1.2.840.10008.5.1.4.1.1.1.3";
	private static final String IMPLEMENTATION_CLASS_UID = "2.25.204579253216145640766813229136694780207";
	/** VRs with a 4-byte length field */
	private static final List<String> LONG_VRS = List.of("OB", "OD", "OF", "OL", "OW", "SQ", "UC", "UN", "UR", "UT");

	/**
	 * Writes the image (its original picture, as grey pixels of 8 or 16 bits) with the patient,
	 * study, series and image attributes into a DICOM file. A study without a UID gets a new one.
	 * The options (the booleans and the three references) belong to features of the library this
	 * stand-in does not have; the program passes false and null.
	 * 
	 * @param aeTitle source AE title written into the file meta information
	 * @param instanceNumber number of the image in its series
	 */
	public static void saveImage(String aeTitle, CPatient patient, CDecodedImage image, boolean option1,
			boolean option2, CStudy cStudy, String outFile, Object option3, boolean option4, boolean option5,
			int instanceNumber, boolean option6, Object option7, Object option8) throws Exception {
		BufferedImage img = image.getOrigImage();
		if (img.getType() != BufferedImage.TYPE_BYTE_GRAY && img.getType() != BufferedImage.TYPE_USHORT_GRAY) {
			BufferedImage grey = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g = grey.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			img = grey;
		}
		Study study = cStudy == null ? new Study() : cStudy.getStudy();
		if (study.getStudyInstanceUID() == null)
			study.setStudyInstanceUID(newUID());
		RxDateTime now = RxTimeTools.getRxDateTime();
		int studyDate = study.getStudyDate() != 0 ? study.getStudyDate() : now.m_Date;
		int studyTime = study.getStudyDate() != 0 ? study.getStudyTime() : now.m_Time;
		CImage cImage = image.getCImage();
		String sopInstanceUID = newUID();
		String name = (patient.getLastName() == null ? "" : patient.getLastName())
				+ (patient.getFirstName() == null ? "" : "^" + patient.getFirstName());
		String station = cImage.getStringAttrib(PMDcmTools.ATTRIB_STATION_NAME);
		boolean bits16 = img.getType() == BufferedImage.TYPE_USHORT_GRAY;

		Elements meta = new Elements();
		meta.add(0x00020001, "OB", new byte[] { 0, 1 });
		meta.add(0x00020002, "UI", SOP_CLASS);
		meta.add(0x00020003, "UI", sopInstanceUID);
		meta.add(0x00020010, "UI", EXPLICIT_VR_LITTLE_ENDIAN);
		meta.add(0x00020012, "UI", IMPLEMENTATION_CLASS_UID);
		meta.add(0x00020016, "AE", aeTitle);

		Elements data = new Elements();
		data.add(0x00080005, "CS", "ISO_IR 192");
		data.add(0x00080008, "CS", "ORIGINAL\\PRIMARY");
		data.add(0x00080016, "UI", SOP_CLASS);
		data.add(0x00080018, "UI", sopInstanceUID);
		data.add(0x00080020, "DA", String.format("%08d", studyDate));
		data.add(0x00080023, "DA", String.format("%08d", now.m_Date));
		data.add(0x00080030, "TM", String.format("%06d", studyTime));
		data.add(0x00080033, "TM", String.format("%06d", now.m_Time));
		data.add(0x00080050, "SH", cImage.getStringAttrib(PMDcmTools.ATTRIB_ACCESSION_NUMBER));
		data.add(0x00080060, "CS", "IO");
		if (station != null)
			data.add(0x00081010, "SH", station.length() > 16 ? station.substring(0, 16) : station);
		data.add(0x00100010, "PN", name);
		data.add(0x00100020, "LO", Integer.toString(patient.getPersonID()));
		data.add(0x0020000D, "UI", study.getStudyInstanceUID());
		data.add(0x0020000E, "UI", newUID());
		data.add(0x00200013, "IS", Integer.toString(instanceNumber));
		data.add(0x00280002, 1);
		data.add(0x00280004, "CS", "MONOCHROME2");
		data.add(0x00280010, img.getHeight());
		data.add(0x00280011, img.getWidth());
		if (cImage.getCalibScale() > 0)
			data.add(0x00280030, "DS", cImage.getCalibScale() + "\\" + cImage.getCalibScale());
		data.add(0x00280100, bits16 ? 16 : 8);
		data.add(0x00280101, bits16 ? 16 : 8);
		data.add(0x00280102, bits16 ? 15 : 7);
		data.add(0x00280103, 0);
		Object pixels = img.getRaster().getDataElements(0, 0, img.getWidth(), img.getHeight(), null);
		if (bits16) {
			ByteBuffer b = ByteBuffer.allocate(((short[]) pixels).length * 2).order(ByteOrder.LITTLE_ENDIAN);
			b.asShortBuffer().put((short[]) pixels);
			data.add(0x7FE00010, "OW", b.array());
		} else {
			data.add(0x7FE00010, "OB", (byte[]) pixels);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[128]);
		out.write("DICM".getBytes(StandardCharsets.US_ASCII));
		Elements groupLength = new Elements();
		groupLength.add(0x00020000, "UL", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(meta.size()).array());
		groupLength.writeTo(out);
		meta.writeTo(out);
		data.writeTo(out);
		Files.write(Paths.get(outFile), out.toByteArray());
	}

	/**
	 * The picture of a DICOM file as saveImage writes it (explicit VR little endian, grey pixels of
	 * 8 or 16 bits).
	 */
	public static BufferedImage readImage(byte[] file) throws IOException {
		if (file.length < 132 || !"DICM".equals(new String(file, 128, 4, StandardCharsets.US_ASCII)))
			throw new IOException("Not a DICOM file");
		ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
		b.position(132);
		int rows = 0, columns = 0, bits = 0;
		while (b.remaining() >= 8) {
			int tag = (b.getShort() & 0xffff) << 16 | (b.getShort() & 0xffff);
			String vr = new String(new byte[] { b.get(), b.get() }, StandardCharsets.US_ASCII);
			long length = LONG_VRS.contains(vr) ? b.getInt(b.position() + 2) & 0xffffffffL : b.getShort() & 0xffff;
			if (LONG_VRS.contains(vr))
				b.position(b.position() + 6);
			if (length > b.remaining())
				throw new IOException("DICOM element " + Integer.toHexString(tag) + " is not read");
			int at = b.position();
			if (tag == 0x00280010)
				rows = b.getShort(at) & 0xffff;
			else if (tag == 0x00280011)
				columns = b.getShort(at) & 0xffff;
			else if (tag == 0x00280100)
				bits = b.getShort(at) & 0xffff;
			else if (tag == 0x7FE00010) {
				BufferedImage img = new BufferedImage(columns, rows,
						bits == 16 ? BufferedImage.TYPE_USHORT_GRAY : BufferedImage.TYPE_BYTE_GRAY);
				if (bits == 16) {
					short[] pixels = new short[rows * columns];
					b.asShortBuffer().get(pixels);
					img.getRaster().setDataElements(0, 0, columns, rows, pixels);
				} else {
					img.getRaster().setDataElements(0, 0, columns, rows, Arrays.copyOfRange(file, at, at + rows * columns));
				}
				return img;
			}
			b.position(at + (int) length);
		}
		throw new IOException("The DICOM file has no pixel data");
	}

	private static String newUID() {
		UUID uuid = UUID.randomUUID();
		ByteBuffer bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits());
		return "2.25." + new BigInteger(1, bytes.array());
	}

	/*
	 * Data elements in explicit VR little endian, in the order added.
	 */
	private static class Elements extends ByteArrayOutputStream {

		void add(int tag, String vr, String value) {
			byte[] text = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
			byte[] padded = Arrays.copyOf(text, text.length + text.length % 2);
			if (text.length % 2 == 1 && !vr.equals("UI"))
				padded[text.length] = ' ';
			add(tag, vr, padded);
		}

		void add(int tag, int us) {
			add(tag, "US", new byte[] { (byte) us, (byte) (us >> 8) });
		}

		void add(int tag, String vr, byte[] value) {
			byte[] v = value.length % 2 == 0 ? value : Arrays.copyOf(value, value.length + 1);
			ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
			head.putShort((short) (tag >>> 16)).putShort((short) tag).put(vr.getBytes(StandardCharsets.US_ASCII));
			if (LONG_VRS.contains(vr))
				head.putShort((short) 0).putInt(v.length);
			else
				head.putShort((short) v.length);
			write(head.array(), 0, head.position());
			write(v, 0, v.length);
		}
	}
}
