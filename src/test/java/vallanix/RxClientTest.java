/*
 * The client is started as a user would: a stub server on a random port, then the client over RMI.
 * The tests check the main frame's user label, the patient chooser and the menu, and check that
 * connecting where no server listens fails. all() flattens the component tree for these searches.
 */
package vallanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

import rxserver.StubServer;

public class RxClientTest {

	/** The start as the README gives it: the server, then the client over RMI. */
	@Test
	public void startShowsUserAndPatientsFromServer() throws Exception {
		// The port, from 20000 to 39999, reaches StubServer through the rx.server.port property.
		int port = 20000 + (int) (Math.random() * 20000);
		System.setProperty("rx.server.port", Integer.toString(port));
		StubServer.main(new String[0]);

		RxClient client = RxClient.connect("localhost", port, 1, 1);
		JFrame frame = client.createMainFrame();

		List<String> labels = new ArrayList<String>();
		JComboBox<?> chooser = null;
		for (Component c : all(frame.getContentPane())) {
			if (c instanceof JLabel)
				labels.add(((JLabel) c).getText());
			if (c instanceof JComboBox)
				chooser = (JComboBox<?>) c;
		}
		assertTrue(labels.toString(), labels.contains("Currently logged in: Anna Berg"));
		// The server offers two patients, and the client selects person 2.
		assertEquals(2, chooser.getItemCount());
		assertEquals(2, client.getCurrentPatient().getPersonID());
		assertEquals("Modules", frame.getJMenuBar().getMenu(0).getText());
	}

	@Test(expected = ConnectException.class)
	public void connectWithoutServerFails() throws Exception {
		// Port 1 has no server, so RMI refuses the connection.
		RxClient.connect("localhost", 1, 1, 1);
	}

	/** Every component below the root, depth first. */
	public static List<Component> all(Container root) {
		List<Component> list = new ArrayList<Component>();
		for (Component c : root.getComponents()) {
			list.add(c);
			// A container comes before its children, giving a depth-first preorder.
			if (c instanceof Container)
				list.addAll(all((Container) c));
		}
		return list;
	}
}
