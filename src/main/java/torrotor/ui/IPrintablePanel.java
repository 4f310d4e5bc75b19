package torrotor.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A view that can be printed or stored as an image: its picture (24-bit and 16-bit grey), the
 * decorations drawn on the printed picture and the geometry figures printed with it.
 */
public interface IPrintablePanel
{
	public BufferedImage getImage(boolean imagesMustMatch);

	public BufferedImage getImage16(boolean imagesMustMatch);

	public void paintCursors(Graphics2D g, double scale, int border, int h, boolean invert, boolean exString, boolean[] area);

	public void paintScaleX(Graphics g, int x, int y, int w, int h, double scale, boolean invert, double pixelSize, boolean exString);

	public void paintScaleY(Graphics g, int x, int y, int w, int h, double scale, boolean invert, double pixelSize, boolean exString);

	public void paintAccessories(Graphics2D g2d, int h, int oW, boolean invert, boolean exString);

	public Object[] getOrientationInfo();

	public void paintOrientationLabels(Graphics2D g2d, int w, int h);

	public void paintOrientationLabels(Graphics2D g2d, int oW, int oH, int h, int border, boolean invert, boolean exString);

	public String getModuleKey();

	public double getDistance();

	public double getThickness();

	public double getFullRangeInMM();

	public double getPositionInMM();

	public double getFocusInMM();

	public double getScale();

	public void setFullRangePrintPosition(int x);
}
