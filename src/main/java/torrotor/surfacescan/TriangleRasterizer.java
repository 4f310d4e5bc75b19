package torrotor.surfacescan;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.LinkedList;

/**
 * Software rasterizer of screen triangles into a per-pixel owner buffer of w x h pixels (row by
 * row). A pixel is covered when its integer position lies inside the triangle or on its edges, in
 * either winding.
 */
public class TriangleRasterizer
{
	protected final int m_Width, m_Height;

	public TriangleRasterizer(int w, int h)
	{
		m_Width = w;
		m_Height = h;
	}

	/**
	 * Writes triIdx into the covered pixels that lie inside any of the brush ellipses. True if it
	 * wrote any.
	 */
	public boolean markTriangle(int[] ownerBuf, int triIdx, int x1, int y1, int x2, int y2, int x3, int y3, LinkedList<Ellipse2D> brush)
	{
		// a copy, as the brush may grow while the canvas renders; only ellipses near the triangle
		int minX = Math.min(x1, Math.min(x2, x3)), minY = Math.min(y1, Math.min(y2, y3));
		int maxX = Math.max(x1, Math.max(x2, x3)), maxY = Math.max(y1, Math.max(y2, y3));
		final LinkedList<Ellipse2D> near = new LinkedList<Ellipse2D>();
		Ellipse2D[] all = null;
		while (all == null)
		{
			try
			{
				all = brush.toArray(new Ellipse2D[0]);
			}
			catch (RuntimeException e)
			{
				// the renderer added an ellipse while copying (it adds without a lock): copy again
			}
		}
		for (Ellipse2D e : all)
		{
			if (e != null && e.intersects(minX, minY, maxX - minX + 1, maxY - minY + 1))
			{
				near.add(e);
			}
		}
		if (near.isEmpty())
		{
			return false;
		}
		return rasterize(ownerBuf, triIdx, x1, y1, x2, y2, x3, y3, new PixelTest()
		{
			public boolean accept(int x, int y)
			{
				for (Ellipse2D e : near)
				{
					if (e.contains(x, y))
					{
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Writes triIdx into the covered pixels inside the region of interest. True if it wrote any.
	 * The owner buffer is written in either case; with depthSort the caller reads the owners.
	 */
	public boolean markTriangle(int[] ownerBuf, int triIdx, int x1, int y1, int x2, int y2, int x3, int y3, final Shape roi, boolean depthSort)
	{
		return rasterize(ownerBuf, triIdx, x1, y1, x2, y2, x3, y3, new PixelTest()
		{
			public boolean accept(int x, int y)
			{
				return roi.contains(x, y);
			}
		});
	}

	protected interface PixelTest
	{
		boolean accept(int x, int y);
	}

	/**
	 * Scans the triangle's bounding box, clipped to the buffer, with edge functions.
	 */
	protected boolean rasterize(int[] ownerBuf, int triIdx, int x1, int y1, int x2, int y2, int x3, int y3, PixelTest test)
	{
		long area = (long) (x2 - x1) * (y3 - y1) - (long) (y2 - y1) * (x3 - x1);
		if (area == 0)
		{
			return false;
		}
		int sign = area > 0 ? 1 : -1;
		int minX = Math.max(0, Math.min(x1, Math.min(x2, x3)));
		int maxX = Math.min(m_Width - 1, Math.max(x1, Math.max(x2, x3)));
		int minY = Math.max(0, Math.min(y1, Math.min(y2, y3)));
		int maxY = Math.min(m_Height - 1, Math.max(y1, Math.max(y2, y3)));
		boolean any = false;
		for (int y = minY; y <= maxY; y++)
		{
			for (int x = minX; x <= maxX; x++)
			{
				long e1 = sign * ((long) (x2 - x1) * (y - y1) - (long) (y2 - y1) * (x - x1));
				long e2 = sign * ((long) (x3 - x2) * (y - y2) - (long) (y3 - y2) * (x - x2));
				long e3 = sign * ((long) (x1 - x3) * (y - y3) - (long) (y1 - y3) * (x - x3));
				if (e1 >= 0 && e2 >= 0 && e3 >= 0 && test.accept(x, y))
				{
					ownerBuf[y * m_Width + x] = triIdx;
					any = true;
				}
			}
		}
		return any;
	}
}
