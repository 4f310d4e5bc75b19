package belsatec.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import sellemex.types.CDecodedImage;

/**
 * Image preview: shows one image scaled to fit the panel and centred on a black background.
 */
@SuppressWarnings("serial")
public class IntraOffsetPanel extends JPanel {

	/** true: paint the original picture; false: the view image (pseudo colours if on). */
	protected boolean m_PaintOrigImage = true;

	/** The image shown, or null. */
	protected CDecodedImage m_CDImage;

	public IntraOffsetPanel() {
		setBackground(Color.BLACK);
	}

	/**
	 * Shows a new image (null: none).
	 */
	public void setImage(CDecodedImage cdImage) {
		replaceImage(cdImage);
	}

	/**
	 * Shows the image in place of the current one.
	 */
	public void replaceImage(CDecodedImage cdImage) {
		m_CDImage = cdImage;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage img = m_CDImage == null ? null : m_PaintOrigImage ? m_CDImage.getOrigImage() : m_CDImage.getImage();
		if (img == null)
			return;
		double scale = Math.min((double) getWidth() / img.getWidth(), (double) getHeight() / img.getHeight());
		int w = (int) (img.getWidth() * scale), h = (int) (img.getHeight() * scale);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(img, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		g2.dispose();
	}
}
