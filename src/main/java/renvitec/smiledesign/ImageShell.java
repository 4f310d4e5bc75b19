/*
 * Keeps each image of a group paired with a thumbnail: addImage draws a bilinear-scaled RGB copy
 * of the decoded original and then appends image and thumbnail together, and removeImage drops
 * both at the same index, so one index names an image and its thumbnail in both lists.
 */
package renvitec.smiledesign;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import renvitec.smiledesign.interfaces.IShell;
import renvitec.smiledesign.ui.LayerImage;

/**
 * An image group of a project: its layer images and their thumbnails (at most THUMB_SIZE px).
 */
public class ImageShell implements IShell {

	private static final int THUMB_SIZE = 128;

	private final ArrayList<LayerImage> m_Images = new ArrayList<LayerImage>();
	private final ArrayList<BufferedImage> m_Thumbs = new ArrayList<BufferedImage>();

	/**
	 * Adds the image, which must be decoded.
	 */
	public void addImage(LayerImage image) {
		BufferedImage img = image.getDecodedImage().getOrigImage();
		// Scale fits the longer side to THUMB_SIZE but never enlarges: 1024x768 gives 128/1024 =
		// 0.125, so 128x96, while a 100x80 image stays at scale 1.0.
		double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(img.getWidth(), img.getHeight()));
		int w = (int) Math.round(img.getWidth() * scale), h = (int) Math.round(img.getHeight() * scale);
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		// Both lists grow only after the thumbnail is drawn, so a failure before this point leaves
		// the group unchanged.
		m_Images.add(image);
		m_Thumbs.add(thumb);
	}

	public void removeImage(int index) {
		m_Images.remove(index);
		m_Thumbs.remove(index);
	}

	public int getImageCount() {
		return m_Images.size();
	}

	public Object getImage(int index) {
		return m_Images.get(index);
	}

	public BufferedImage getImageThumb(int index) {
		return m_Thumbs.get(index);
	}

	public List<BufferedImage> getImageThumbs() {
		return m_Thumbs;
	}
}
