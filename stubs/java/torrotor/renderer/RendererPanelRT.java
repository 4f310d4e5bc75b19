/* Stand-in for the volume renderer of the 3D module: the volume is not rendered; the panel draws the
 * volume's box turned by the image controller's rotation and tilt, its previews the box from the side. */
package torrotor.renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import sellemex.typesg.Image3d;

import torrotor.module.ImageController;

public class RendererPanelRT extends JPanel {

	private static final int[][] EDGES = { { 0, 1 }, { 1, 3 }, { 3, 2 }, { 2, 0 }, { 4, 5 }, { 5, 7 }, { 7, 6 },
			{ 6, 4 }, { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 } };

	private final ImageController m_ImageController;
	private double m_Rotation, m_Tilt;

	public RendererPanelRT(ImageController imageController) {
		m_ImageController = imageController;
		setBackground(Color.BLACK);
		updateViewOperations();
	}

	/** Takes over the rotation and tilt of the image controller. */
	public void updateViewOperations() {
		m_Rotation = m_ImageController.getRendRotation();
		m_Tilt = m_ImageController.getRendTilt();
	}

	/** Draws again. */
	public void update() {
		repaint();
	}

	/**
	 * The box of the volume (mm), turned about the vertical axis by the rotation and about the
	 * horizontal one by the tilt, seen from the front.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Image3d image = m_ImageController.getImage();
		if (image == null)
			return;
		double[] half = { image.getSizeX() * image.getVoxelSize() / 2, image.getSizeY() * image.getVoxelSize() / 2,
				image.getSizeZ() * image.getVoxelSize() / 2 };
		double radius = Math.sqrt(half[0] * half[0] + half[1] * half[1] + half[2] * half[2]);
		double scale = Math.min(getWidth(), getHeight()) * 0.45 / radius;
		int[] sx = new int[8], sy = new int[8];
		for (int i = 0; i < 8; i++) {
			double x = (i & 1) == 0 ? -half[0] : half[0];
			double y = (i & 2) == 0 ? -half[1] : half[1];
			double z = (i & 4) == 0 ? -half[2] : half[2];
			double xr = x * Math.cos(m_Rotation) - y * Math.sin(m_Rotation);
			double yr = x * Math.sin(m_Rotation) + y * Math.cos(m_Rotation);
			double zt = z * Math.cos(m_Tilt) - yr * Math.sin(m_Tilt);
			sx[i] = (int) Math.round(getWidth() / 2.0 + xr * scale);
			sy[i] = (int) Math.round(getHeight() / 2.0 - zt * scale);
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1.5f));
		g2.setColor(Color.LIGHT_GRAY);
		for (int[] e : EDGES)
			g2.drawLine(sx[e[0]], sy[e[0]], sx[e[1]], sy[e[1]]);
	}

	/**
	 * A preview of the volume seen from the side at the rotation (radians, about the vertical
	 * axis, no tilt), one pixel a voxel: as high as the volume has slices (z, top first), as wide
	 * as its turned box; its outline on dark grey.
	 */
	public BufferedImage getPreviewImage(double rotation) {
		Image3d image = m_ImageController.getImage();
		int w = Math.max(1, (int) Math.round(Math.abs(image.getSizeX() * Math.cos(rotation))
				+ Math.abs(image.getSizeY() * Math.sin(rotation))));
		int h = image.getSizeZ();
		BufferedImage preview = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = preview.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0, 0, w - 1, h - 1);
		g.dispose();
		return preview;
	}

	/**
	 * The image with the overlay (may be null, may be wider) drawn on it, cropped to the smallest
	 * rectangle that holds every pixel that is not black; null if all are black.
	 */
	public static BufferedImage trimBlackEdges(BufferedImage img, BufferedImage overlay) {
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage all = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = all.createGraphics();
		g.drawImage(img, 0, 0, null);
		if (overlay != null)
			g.drawImage(overlay, 0, 0, null);
		g.dispose();
		int minX = w, minY = h, maxX = -1, maxY = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if ((all.getRGB(x, y) & 0xffffff) != 0) {
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			}
		}
		if (maxX < 0)
			return null;
		return all.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}
}
