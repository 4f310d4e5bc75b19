package renvitec.smiledesign.interfaces;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * An image group of a smile-design project: its images (LayerImages) with a thumbnail each.
 */
public interface IShell {

	public int getImageCount();

	/** The image at the index, a LayerImage. */
	public Object getImage(int index);

	public BufferedImage getImageThumb(int index);

	public List<BufferedImage> getImageThumbs();
}
