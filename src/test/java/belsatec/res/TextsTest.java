/*
 * Checks that two text classes load completely: every public static String field must be non-null
 * and non-empty, and each class must reach a minimum count of them. Every field whose name starts
 * with I_ must also name an icon that loads with both forms of loadIcon.
 */
package belsatec.res;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

import vallanix.res.ResResource;

public class TextsTest {

	/** Every text of the class, as loaded; a missing key fails the class's loading. */
	private static int checkTexts(Class<?> c) throws Exception {
		int n = 0;
		for (Field f : c.getFields()) {
			// getFields returns only public fields, inherited ones included; instance fields and
			// fields of other types are skipped and not counted.
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				String text = (String) f.get(null);
				assertFalse(f.getName(), text == null || text.isEmpty());
				n++;
			}
		}
		return n;
	}

	@Test
	public void admTextAndResResourceLoadEveryText() throws Exception {
		// The counts are lower bounds, so added texts still pass, but losing texts below these
		// numbers fails.
		assertTrue(checkTexts(AdmText.class) >= 282);
		assertTrue(checkTexts(ResResource.class) >= 323);
		for (String s : ResResource.GENDER_STRINGS)
			assertNotNull(s);
	}

	@Test
	public void resResourceLoadsEveryIcon() throws Exception {
		for (Field f : ResResource.class.getFields()) {
			if (f.getName().startsWith("I_")) {
				assertNotNull(f.getName(), ResResource.loadIcon((String) f.get(null)));
				assertNotNull(f.getName(), ResResource.loadIcon((String) f.get(null), true));
			}
		}
	}
}
