package renvitec.smiledesign.ui;

import sellemex.types.CDecodedImage;

/**
 * One image layer of a smile-design project: a decoded stored image with its layer type (0 a
 * frontal photo, any other an angled one).
 */
public class LayerImage {

	private final CDecodedImage m_DecodedImage;
	private final int m_Type;

	public LayerImage(CDecodedImage decodedImage, int type) {
		m_DecodedImage = decodedImage;
		m_Type = type;
	}

	public CDecodedImage getDecodedImage() {
		return m_DecodedImage;
	}

	public int getType() {
		return m_Type;
	}
}
