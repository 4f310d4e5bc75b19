/*
 * Round-trips the exchange XML types through Simple XML and checks the generated passphrase.
 * generateXML output is parsed by the JDK DOM parser to prove it is well-formed. Persister then
 * reads it back into the same classes. The result and status classes are read from literal XML and
 * written out again. The passphrase is decrypted here with javax.crypto and compared with the
 * plain text built from today's date.
 */
package renvitec.axceph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class AxCephXmlTest {

	@Test
	public void integrationXmlWithDocumentsAndFilesReadsBack() throws Exception {
		AxCephRomexisXML xml = new AxCephRomexisXML();
		xml.setComID("7");
		// "<" and "&" in values must come out escaped for the parse below to succeed; a null
		// description reads back as "".
		xml.setPatient(new AxPatient("P<1>", "Lind & Oskar", 19800102, "M", null));
		AxDocument doc = new AxDocument();
		doc.setId("d1");
		doc.setDocType(AxDocument.DOCUMENT_TYPE_IMAGE);
		doc.addFile(new AxFile("ceph.png", AxFile.FILE_TYPE_IMAGE, "20261217", "5"));
		xml.getRomexis().addDocument(doc);
		xml.getAxCeph().setAction(new AxAction(AxAction.COMMAND_OPEN, "a.acx"));
		// The same document object is added to both the Romexis and the AxCeph sections.
		xml.getAxCeph().addDocument(doc);
		String text = xml.generateXML();

		// well-formed
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		// strict false lets unmapped elements pass when reading back.
		AxCephRomexisXML back = new Persister().read(AxCephRomexisXML.class, text, false);
		assertEquals("Lind & Oskar", back.getPatient().getNameOfPatient());
		assertEquals("P<1>", back.getPatient().getPIDOutside());
		assertEquals("", back.getPatient().getDescription());
		AxFile file = back.getRomexis().getDocuments().getFirst().getFiles().getFirst();
		assertEquals("ceph.png", file.getFileName());
		assertEquals("20261217", file.getStagedate());
		assertEquals(AxAction.COMMAND_OPEN, back.getAxCeph().getAction().getCommand());
	}

	@Test
	public void integrationXmlWithoutActionHasNoActionElement() throws Exception {
		// A fresh object has no action set, so no action element may appear.
		String text = new AxCephRomexisXML().generateXML();
		assertEquals(0, DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("action").getLength());
	}

	@Test
	public void resultAndStatusReadFromXml() throws Exception {
		AxCephResultXML result = new Persister().read(AxCephResultXML.class,
				"<AxCephComData><Command>Result</Command><ResultStatus>403</ResultStatus><ResultMessage>Cancelled</ResultMessage></AxCephComData>");
		// Status 403 maps to AXCEPH_CANCEL_BY_USER, which counts as false.
		assertEquals(AxCephResultXML.AXCEPH_CANCEL_BY_USER, result.getResultStatus());
		assertFalse(result.getResultStatusBoolean());
		assertTrue(result.generateXML().contains("<ResultStatus>403</ResultStatus>"));

		RxStatusXML status = new Persister().read(RxStatusXML.class, "<AxCephComData><Status>1234</Status></AxCephComData>");
		assertEquals(1234L, status.getStatusValue());
		// The written status must end with exactly this layout, newlines included.
		assertTrue(status.generateXML().endsWith("<AxCephComData>\n<Status>1234</Status>\n</AxCephComData>\n"));
	}

	@Test
	public void passPhraseIsAesOfTodayAndPassphrase() throws Exception {
		Calendar c = Calendar.getInstance();
		// Day and month take two digits each (day 5, month 3 give "0503"); Calendar months start
		// at 0, hence the + 1.
		String plain = String.format("%02d%02d%dVENDORPW", c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.YEAR));
		// Decrypts the Base64 text with AES in ECB mode with PKCS5 padding, using the constant
		// key's UTF-8 bytes.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
		String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(AxCephRomexisXML.GeneratePassPhrase())),
				StandardCharsets.UTF_8);
		assertEquals(plain, decrypted);
	}
}
