package sellemex.tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

/**
 * Image files.
 */
public class IpFile {

    private IpFile() {
    }

    /**
     * Encodes the image in the format of the file extension ("jpg", "png", "tif", ...).
     * 
     * @param quality compression quality 0..1 where the format has one (JPEG)
     * @param dpi resolution written into the file, 0 none
     */
    public static byte[] writeImageToArray(BufferedImage img, String ext, float quality, int dpi) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix(ext);
        if (!writers.hasNext())
            throw new IOException("No image writer for " + ext);
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // a format without a default compression (TIFF) is written as it comes
            if (param.getCompressionType() == null)
                param.setCompressionMode(ImageWriteParam.MODE_DEFAULT);
            else
                param.setCompressionQuality(quality);
        }
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
        if (dpi > 0 && meta != null && !meta.isReadOnly())
            setDpi(meta, dpi);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, meta), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    /*
     * Writes the resolution into the image metadata: the JPEG and PNG plugins get it in their
     * own trees (JFIF density in dpi, pHYs in pixels per metre), others in the standard tree
     * (pixel size in mm).
     */
    private static void setDpi(IIOMetadata meta, int dpi) throws IOException {
        String format = meta.getNativeMetadataFormatName();
        if ("javax_imageio_jpeg_image_1.0".equals(format)) {
            IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree(format);
            NodeList jfif = tree.getElementsByTagName("app0JFIF");
            if (jfif.getLength() > 0) {
                IIOMetadataNode app0 = (IIOMetadataNode) jfif.item(0);
                app0.setAttribute("resUnits", "1");
                app0.setAttribute("Xdensity", Integer.toString(dpi));
                app0.setAttribute("Ydensity", Integer.toString(dpi));
                meta.setFromTree(format, tree);
            }
        } else if ("javax_imageio_png_1.0".equals(format)) {
            IIOMetadataNode phys = new IIOMetadataNode("pHYs");
            String ppm = Long.toString(Math.round(dpi / 0.0254));
            phys.setAttribute("pixelsPerUnitXAxis", ppm);
            phys.setAttribute("pixelsPerUnitYAxis", ppm);
            phys.setAttribute("unitSpecifier", "meter");
            IIOMetadataNode root = new IIOMetadataNode(format);
            root.appendChild(phys);
            meta.mergeTree(format, root);
        } else if (meta.isStandardMetadataFormatSupported()) {
            IIOMetadataNode dim = new IIOMetadataNode("Dimension");
            for (String name : new String[] { "HorizontalPixelSize", "VerticalPixelSize" }) {
                IIOMetadataNode size = new IIOMetadataNode(name);
                size.setAttribute("value", Double.toString(25.4 / dpi));
                dim.appendChild(size);
            }
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
            root.appendChild(dim);
            meta.mergeTree("javax_imageio_1.0", root);
        }
    }
}
