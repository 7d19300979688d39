package ch.uzh.ifi.rerg.flexisketch.java.models.elements;

import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An image element. The image is kept as a Base64 string, so it travels inside the sketch XML;
 * its place and size on the canvas are the boundaries.
 */
@XStreamAlias("Picture")
@Root
public class Picture extends AbsoluteScalableLinkableTypableTextBoxableElement {

	@Element(name = "image")
	private final String imageBase64;

	/**
	 * Constructor used when loading from XML.
	 */
	public Picture(@Element(name = "image") String imageBase64,
			@Attribute(name = "visible") boolean visible,
			@Attribute(name = "type") String type,
			@Element(name = "boundaries") RectJ boundaries,
			@Element(name = "serverID") UUID serverID) {
		this.imageBase64 = imageBase64;
		this.visible = visible;
		this.type = type;
		this.boundaries = boundaries;
		this.serverID = serverID;
	}

	public Picture(String imageBase64, RectJ boundaries) {
		this.imageBase64 = imageBase64;
		this.boundaries = new RectJ(boundaries);
	}

	/**
	 * A new picture with the same image and type, placed on the part of the given boundaries that
	 * overlaps the source (or on the given boundaries if they do not overlap). It gets a fresh
	 * server ID.
	 */
	public Picture(Picture source, RectJ boundaries) {
		this.imageBase64 = source.imageBase64;
		this.type = source.type;
		this.boundaries = new RectJ(boundaries);
		RectJ sourceBoundaries = source.boundaries;
		if (this.boundaries.intersects(sourceBoundaries)) {
			this.boundaries.left = Math.max(this.boundaries.left, sourceBoundaries.left);
			this.boundaries.top = Math.max(this.boundaries.top, sourceBoundaries.top);
			this.boundaries.right = Math.min(this.boundaries.right, sourceBoundaries.right);
			this.boundaries.bottom = Math.min(this.boundaries.bottom, sourceBoundaries.bottom);
		}
	}

	/**
	 * Copies image, boundaries and type; the copy gets its own fresh server ID.
	 */
	public Picture(Picture source) {
		this(source, source.boundaries);
	}

	/**
	 * Keeps the original serverID and visibility, so the copy stands for the same element.
	 */
	public static Picture deepCopy(Picture picture) {
		Picture result = new Picture(picture);
		result.visible = picture.visible;
		result.serverID = UUID.fromString(picture.serverID.toString());
		return result;
	}

	public String getImageBase64() {
		return imageBase64;
	}

	@Override
	public void move(float delta_x, float delta_y) {
		boundaries.offset(delta_x, delta_y);
	}

	/**
	 * Scales about the canvas origin.
	 */
	@Override
	public void scale(float sx, float sy) {
		boundaries.left *= sx;
		boundaries.right *= sx;
		boundaries.top *= sy;
		boundaries.bottom *= sy;
	}
}
