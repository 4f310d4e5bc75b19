package torrotor.surfacescan;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import torrotor.res.ResImg3D;

/**
 * Debug software rendering: rasterizes triangles like TriangleRasterizer (no region) and paints
 * each in its grey into an image, which drawTriangleImage shows in a window.
 */
public class TriangleRasterizerDebug extends TriangleRasterizer
{
	private final BufferedImage m_Image;
	private final byte[] m_Pixels;

	public TriangleRasterizerDebug(int w, int h)
	{
		super(w, h);
		m_Image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_BYTE_GRAY);
		m_Pixels = new byte[w * h];
	}

	public void drawTriangle(final byte grey, int[] ownerBuf, int triIdx, int x1, int y1, int x2, int y2, int x3, int y3)
	{
		rasterize(ownerBuf, triIdx, x1, y1, x2, y2, x3, y3, new PixelTest()
		{
			public boolean accept(int x, int y)
			{
				m_Pixels[y * m_Width + x] = grey;
				return true;
			}
		});
	}

	public void drawTriangleImage()
	{
		if (m_Pixels.length > 0)
		{
			m_Image.getRaster().setDataElements(0, 0, m_Width, m_Height, m_Pixels);
		}
		JFrame frame = new JFrame(ResImg3D.L_SOFTWARE_RENDERING);
		frame.getContentPane().add(new JLabel(new ImageIcon(m_Image)));
		frame.pack();
		frame.setVisible(true);
	}
}
