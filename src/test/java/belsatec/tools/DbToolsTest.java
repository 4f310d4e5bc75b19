/*
 * Exercises DbTools' setting updates, launch-target choice, DICOM AE lookup and device and person
 * names against the file-backed proxies built on stubs/data. Local settings are checked both in
 * the static CLocalSettings cache and on the proxy itself, and global ones in RxSettings. These
 * caches and DbTools.m_ResourceProxy are static and shared by all tests. The settings tests keep
 * their writes apart by each using its own keys, from 700 to 706.
 */
package belsatec.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import belsatec.res.AdmText;
import romexis_lib_base.types.CLocalSettings;
import romexis_lib_base.types.RxSettings;
import romexis_lib_base.typesg.LaunchTarget;
import romexis_lib_base.typesg.LocalSetting;
import rxserver.BaseProxyImpl;
import rxserver.ImagingProxyImpl;
import rxserver.ResourceProxyImpl;

public class DbToolsTest {

	private static final File DATA = new File("stubs/data");

	@Test
	public void localSettingIsInsertedThenUpdated() throws Exception {
		BaseProxyImpl proxy = new BaseProxyImpl(DATA);
		// Key 700 is written for the first time here; its setting ID is kept so the second write
		// can be checked to update that same entry.
		DbTools.updateSettingN(proxy, 1, 700, 5);
		int id = CLocalSettings.getSetting(700).getSettingID();
		assertEquals(5, CLocalSettings.getIntVal(700));

		DbTools.updateSettingN(proxy, 1, 700, 6);
		assertEquals(6, CLocalSettings.getIntVal(700));
		assertEquals(id, CLocalSettings.getSetting(700).getSettingID());
		LocalSetting example = new LocalSetting();
		example.setSKey(700);
		// Querying the proxy by key must find exactly one stored row holding the second value, not
		// two rows.
		LinkedList<LocalSetting> stored = proxy.selectLocalSettings(example);
		assertEquals(1, stored.size());
		assertEquals(6, stored.getFirst().getIntValue());
	}

	@Test
	public void failedUpdateThrowsAndKeepsCache() throws Exception {
		LocalSetting stale = new LocalSetting();
		stale.setSKey(701);
		stale.setSettingID(999);
		stale.setIntValue(1);
		// The cache now holds key 701 with setting ID 999 and value 1. The update below must throw
		// with a message naming the key, and the cached value must still be 1 afterwards.
		CLocalSettings.replaceSetting(stale);
		try {
			DbTools.updateSetting(new BaseProxyImpl(DATA), null, 701, 1, new LocalSetting());
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("Key: 701"));
		}
		assertEquals(1, CLocalSettings.getIntVal(701));
	}

	@Test
	public void globalSettingIsReplaced() throws Exception {
		assertTrue(DbTools.replaceGlobalSettingN(new BaseProxyImpl(DATA), 702, 3, null));
		// The default of -1 makes a missing global setting show up as a failure rather than as a
		// stored value.
		assertEquals(3, RxSettings.getGN(702, -1));
	}

	@Test
	public void launchTargetsAndDefault() throws Exception {
		BaseProxyImpl proxy = new BaseProxyImpl(DATA);
		LinkedList<LaunchTarget> targets = DbTools.getLaunchTargets(proxy, 7);
		assertEquals(2, targets.size());
		// Key 703 holds no default yet, so no target is chosen.
		assertNull(DbTools.getDefaultLaunchTarget(proxy, 7, null, null, 703));

		DbTools.updateSettingN(proxy, 1, 703, 2);
		assertEquals(2, DbTools.getDefaultLaunchTarget(proxy, 7, null, null, 703).getLtID());
		LinkedList<LaunchTarget> one = new LinkedList<LaunchTarget>(targets.subList(0, 1));
		// Given a list holding only the first target (ID 1), the stored default ID 2 is not in it
		// and that first target comes back; given an empty list, the result is null.
		assertEquals(1, DbTools.getDefaultLaunchTarget(proxy, 7, one, null, 703).getLtID());
		assertNull(DbTools.getDefaultLaunchTarget(proxy, 7, new LinkedList<LaunchTarget>(), null, 703));
	}

	@Test
	public void dicomAeDefinedAndUndefined() throws Exception {
		ImagingProxyImpl proxy = new ImagingProxyImpl(DATA);
		RxSettings.replaceGN(704, 1);
		assertNotNull(DbTools.getDicomAE(proxy, null, 704, "AE"));

		JFrame parent = new JFrame();
		// Key 705 has no value at all, while key 706 holds 5; each case gives a different warning,
		// and the call returns null.
		assertEquals(AdmText.MSG_DICOM_AE_NOT_DEFINED, warningOf(() -> DbTools.getDicomAE(proxy, parent, 705, "AE")));
		RxSettings.replaceGN(706, 5);
		assertEquals(AdmText.MSG_DICOM_AE_IS_NOT_CORRECTLY_SET_UP,
				warningOf(() -> DbTools.getDicomAE(proxy, parent, 706, "AE")));
		parent.dispose();
	}

	@Test
	public void deviceAndPersonNames() throws Exception {
		// With no resource proxy, getName returns the ID as text.
		DbTools.m_ResourceProxy = null;
		assertEquals("2", DbTools.getName(2));

		DbTools.m_ResourceProxy = new ResourceProxyImpl(DATA);
		assertEquals("Image plate scanner", DbTools.getDeviceName(4));
		assertEquals("99", DbTools.getDeviceName(99));
		// Global setting 51 is switched between 1 and 0 to check the names given for IDs 2 and 3
		// in both states; ID 0 gives an empty string.
		RxSettings.replaceGN(51, 1);
		assertEquals("Oskar Lind", DbTools.getName(2));
		RxSettings.replaceGN(51, 0);
		assertEquals("Sand Maria", DbTools.getName(3));
		assertEquals("Oskar Lind", DbTools.getName(2));
		assertEquals("", DbTools.getName(0));
	}

	/** Runs the call, closes the warning it shows and returns the warning's text; the call must give null. */
	private static String warningOf(java.util.concurrent.Callable<Object> call) throws Exception {
		AtomicReference<String> message = new AtomicReference<String>();
		// The call runs on the test thread and may wait while its warning is shown. A second
		// thread therefore polls every 50 ms, records the first showing dialog's message and
		// disposes it on the event thread.
		Thread closer = new Thread(() -> {
			while (message.get() == null) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						// A dialog made by JOptionPane holds the pane as the first component of
						// its content pane.
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						message.set(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		assertNull(call.call());
		// The wait is capped at 5 seconds; if no warning appeared, null is returned.
		closer.join(5000);
		return message.get();
	}
}
