/*
 * Checks CView3d's attribute lookup by type, module key and position, its sub-views and grouped
 * sub-image views, and how deletion spreads to all of them. Also writes an attribute list to a
 * file and reads it back.
 */
package sellemex.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.LinkedList;

import org.junit.Test;

import sellemex.typesg.ViewAttrib;

public class CView3dTest {

	private static ViewAttrib attrib(int type, String key, int pos, double value) {
		ViewAttrib a = new ViewAttrib();
		a.setAttribType(type);
		a.setModuleKey(key);
		a.setViewPosition(pos);
		a.setDoubleValue(value);
		return a;
	}

	private static CView3d view(int viewID, int type) {
		CView3d v = new CView3d();
		v.getView3d().setViewID(viewID);
		v.setViewType(type);
		return v;
	}

	@Test
	public void savedViewKeepsAttributesSubViewsAndGroupedImage() {
		CView3d view = view(12, 1);
		view.setGroupID(4);
		ViewAttrib sliceA = attrib(CView3d.AT_SLICE, "A", 1, 3.0);
		ViewAttrib sliceB = attrib(CView3d.AT_SLICE, "B", 2, 4.0);
		ViewAttrib subThick = attrib(CView3d.AT_THICKNESS, "A", 1 + CView3d.SUB_POSITION_OFFSET, 1.5);
		view.addViewAttribute(sliceA);
		view.addViewAttribute(sliceB);
		view.addViewAttribute(subThick);
		// Without a key, the first attribute of the type is returned, sliceA; with key "B", the
		// matching one.
		assertSame(sliceA, view.getViewAttribute(CView3d.AT_SLICE));
		assertSame(sliceB, view.getViewAttribute(CView3d.AT_SLICE, "B"));
		assertNull(view.getViewAttribute(CView3d.AT_THICKNESS, "B"));
		assertEquals(2, view.getViewAttributeList(CView3d.AT_SLICE).size());
		assertEquals(1, view.getViewAttributeList(CView3d.AT_SLICE, "A").size());
		// The sub-view attribute's position 1 + SUB_POSITION_OFFSET is found at 1001, so the
		// offset is 1000 here.
		assertSame(subThick, view.getViewAttributeListByPosition(1001).get(0));

		CView3d sub2 = view(0, 2), sub3 = view(0, 3);
		view.addSubView(sub2);
		view.addSubView(sub3);
		// Sub-views are found by view type; deleting type 2 leaves type 3.
		assertSame(sub3, view.getSubView(3));
		view.deleteSubViews(2);
		assertFalse(view.hasSubView(2));
		assertTrue(view.hasSubViews());

		CView3d image2 = view(0, 1);
		image2.setGroupID(4);
		view.setSubImageView(1, image2);
		// updateSubImageViewParentId copies view ID 12 to the sub-image as its parent. The
		// sub-image counts as this view's only while its group ID matches, 4, and never for a
		// fresh view.
		view.updateSubImageViewParentId();
		assertEquals(12, image2.getParentID());
		assertTrue(view.isSubImageViewOfThisView(image2.getView3d()));
		image2.setGroupID(5);
		assertFalse(view.isSubImageViewOfThisView(image2.getView3d()));
		assertFalse(view(0, 1).isSubImageViewOfThisView(image2.getView3d()));
		assertFalse(image2.storedToDB());

		// setDeleted gives status 3 to the view, its attributes, the remaining sub-view and the
		// sub-image view, and marks the view dirty.
		view.setDeleted();
		assertEquals(3, view.getStatus());
		assertEquals(3, sliceB.getStatus());
		assertEquals(3, subThick.getStatus());
		assertEquals(3, sub3.getStatus());
		assertEquals(3, image2.getStatus());
		assertTrue(view.isDirty());
	}

	@Test
	public void viewAttribListRoundTripsThroughFile() throws Exception {
		LinkedList<ViewAttrib> list = new LinkedList<ViewAttrib>();
		list.add(attrib(CView3d.AT_REND_GAMMA, "3D", 2, 1.25));
		list.add(attrib(CView3d.AT_SLICE, "PAN", 1, 40.0));
		File f = File.createTempFile("viewattribs", ".bin");
		f.deleteOnExit();
		// The attributes are read back in their original order, keeping type, module key, position
		// and value.
		CView3d.dumpViewAttribList(list, f.getPath());

		LinkedList<ViewAttrib> back = CView3d.loadViewAttribList(f.getPath());
		assertEquals(2, back.size());
		assertEquals(CView3d.AT_SLICE, back.get(1).getAttribType());
		assertEquals("PAN", back.get(1).getModuleKey());
		assertEquals(1, back.get(1).getViewPosition());
		assertEquals(1.25, back.get(0).getDoubleValue(), 0);
		// A missing file gives an empty list instead of an exception.
		assertTrue(CView3d.loadViewAttribList(f.getPath() + ".missing").isEmpty());
	}
}
