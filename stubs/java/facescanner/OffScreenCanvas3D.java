/* Stand-in for the face scanner library's off-screen canvas: renders the view it is attached to
 * into an image through Java 3D's off-screen rendering. */
package facescanner;

import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;

public class OffScreenCanvas3D extends Canvas3D {

	public OffScreenCanvas3D(GraphicsConfiguration config, boolean offScreen) {
		super(config, offScreen);
	}

	/** Renders the view into a new w x h RGB image and waits for it. */
	public BufferedImage doRender(int w, int h) {
		setOffScreenBuffer(new ImageComponent2D(ImageComponent.FORMAT_RGB, new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)));
		renderOffScreenBuffer();
		waitForOffScreenRendering();
		return getOffScreenBuffer().getImage();
	}
}
