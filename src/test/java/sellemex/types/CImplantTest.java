/*
 * Checks how CImplant classifies an implant and manages its attributes and abutment. implant()
 * wraps a fresh Implant with only the type and library ID set, and attrib() builds an attribute of
 * one type and string value. The tests read the classification flags, look attributes up by type,
 * and delete the abutment or the whole implant.
 */
package sellemex.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;

import org.junit.Test;

import sellemex.typesg.Abutment;
import sellemex.typesg.Implant;
import sellemex.typesg.ImplantAttrib;

public class CImplantTest {

	private static ImplantAttrib attrib(int type, String value) {
		ImplantAttrib a = new ImplantAttrib();
		a.setAttribType(type);
		a.setStringValue(value);
		return a;
	}

	private static CImplant implant(int type, int libID) {
		Implant i = new Implant();
		i.setImplantType(type);
		i.setImplantLibID(libID);
		return new CImplant(i);
	}

	@Test
	public void crownSurfaceScanAndSegmentedToothTests() {
		// isCrown holds for TYPE_CROWN and, among the IDs tried, for library ID 399 but not 299 or
		// 400. The two-piece realistic type is not a crown even with ID 350.
		assertTrue(implant(CImplant.TYPE_CROWN, 0).isCrown());
		assertFalse(implant(0, 299).isCrown());
		assertTrue(implant(0, 399).isCrown());
		assertFalse(implant(0, 400).isCrown());
		assertFalse(implant(CImplant.TYPE_TWO_PIECE_REALISTIC, 350).isCrown());

		assertTrue(implant(CImplant.TYPE_IOSCAN, 0).isSurfaceScan());
		// A plain implant becomes a surface scan once it carries the rotation-matrix offset
		// attribute, or when its model is SURFACE_SCAN with a source file. Setting a product line
		// turns the latter off again.
		CImplant scan = implant(0, 0);
		assertFalse(scan.isSurfaceScan());
		scan.setImplantAttrib(attrib(CImplant.AT_STIF_OFFSET_ROT_MATRIX, "1 0 0"));
		assertTrue(scan.isSurfaceScan());
		CImplant named = implant(0, 0);
		named.getImplant().setModel(CImplant.SURFACE_SCAN);
		named.getImplant().setSourceFile("scan.stl");
		assertTrue(named.isSurfaceScan());
		named.getImplant().setProductLine("Line");
		assertFalse(named.isSurfaceScan());

		assertTrue(implant(CImplant.TYPE_SEGMENTED_TOOTH, 0).isSegmentedTooth());
		assertFalse(implant(0, 0).isSegmentedTooth());
	}

	@Test
	public void attributesByType() {
		CImplant ci = implant(CImplant.TYPE_ONE_PIECE_REALISTIC, 0);
		// An attribute type that is not present gives null.
		assertNull(ci.getStringAttrib(CImplant.AT_STIF_OFFSET_XYZ));
		ci.setImplantAttrib(attrib(CImplant.AT_STIF_OFFSET_XYZ, "1 2 3"));
		ImplantAttrib rot = attrib(CImplant.AT_TYPE_RENDERING_ORIENTATION, "a");
		ci.setImplantAttrib(rot);
		// Setting a second attribute of a type already present updates the existing object in
		// place instead of adding one, so two attributes remain and rot now holds "b".
		ci.setImplantAttrib(attrib(CImplant.AT_TYPE_RENDERING_ORIENTATION, "b"));
		assertEquals(2, ci.getImplantAttribs().size());
		assertSame(rot, ci.getImplantAttrib(CImplant.AT_TYPE_RENDERING_ORIENTATION));
		assertEquals("b", rot.getStringValue());
		assertEquals("1 2 3", ci.getStringAttrib(CImplant.AT_STIF_OFFSET_XYZ));
	}

	@Test
	public void deleteAndDeleteAbutment() {
		// unsaved abutment: dropped with its attribute
		CImplant ci = implant(CImplant.TYPE_TWO_PIECE_REALISTIC, 0);
		ci.setAbutment(new Abutment());
		// The attribute list starts empty, so the count afterwards is exact.
		ci.setImplantAttribs(new LinkedList<ImplantAttrib>());
		ci.setImplantAttrib(attrib(CImplant.AT_TYPE_ABUTMENT, "5"));
		ci.setImplantAttrib(attrib(CImplant.AT_STIF_OFFSET_XYZ, "0 0 0"));
		assertTrue(ci.hasAbutment());
		ci.deleteAbutment();
		assertNull(ci.getAbutment());
		assertNull(ci.getImplantAttrib(CImplant.AT_TYPE_ABUTMENT));
		// Only the offset attribute is left.
		assertEquals(1, ci.getImplantAttribs().size());

		// stored abutment: everything marked deleted, nothing removed
		Abutment stored = new Abutment();
		// The non-zero updated date is what makes abutmentStoredToDB true in this test.
		stored.setUpdatedDate(20240101);
		ci.setAbutment(stored);
		ci.setImplantAttrib(attrib(CImplant.AT_TYPE_ABUTMENT, "5"));
		assertTrue(ci.abutmentStoredToDB());
		// delete() gives the implant, the stored abutment and every attribute status 3 and keeps
		// them attached. hasAbutment turns false, although getAbutment still returns the abutment.
		ci.delete();
		assertTrue(ci.isDeleted());
		assertSame(stored, ci.getAbutment());
		assertEquals(3, stored.getStatus());
		assertFalse(ci.hasAbutment());
		for (ImplantAttrib a : ci.getImplantAttribs())
			assertEquals(3, a.getStatus());
	}
}
