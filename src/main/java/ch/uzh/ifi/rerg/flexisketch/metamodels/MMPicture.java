/*
 * Holds one picture type of the metamodel: its type name, image file name and size, boundaries,
 * and minimum and maximum counts for labels and annotations. It does no checking of its own. The
 * name is set through setTypeName and is what the metamodel's case-insensitive lookups compare.
 * XStream leaves out the type and the four counts, while Simple XML writes them as attributes and
 * treats the file name and boundaries as optional.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import android.graphics.Rect;
import android.graphics.RectF;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Annotation;
import ch.uzh.ifi.rerg.flexisketch.models.elements.TextBox;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamInclude;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@XStreamAlias("Picture")
@XStreamInclude({ TextBox.class,  Annotation.class })
public class MMPicture implements IMMNode {

	@Attribute(required = false)
	private String fileName;

	// Unlike the fields around it, this field carries no serializer annotation.
	private Rect imageDimension; // width and height of the image

	@XStreamOmitField
	@Attribute
	private String type = "";
	// name defined in the metamodel and showed in the model name

	@Element(required = false)
	private RectF boundaries;

	// Occurrence bounds default to 0 until their setters run.
	@XStreamOmitField
	@Attribute
	private int labelMinOccurrence;
	@XStreamOmitField
	@Attribute
	private int labelMaxOccurrence;
	@XStreamOmitField
	@Attribute
	private int annotationMinOccurrence;
	@XStreamOmitField
	@Attribute
	private int annotationMaxOccurrence;

	// Returns "" until setTypeName is called.
	@Override
	public String getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public Rect getImageDimension() {
		return imageDimension;
	}

	public RectF getBoundaries() {
		return boundaries;
	}

	public int getLabelMinOccurrence() {
		return labelMinOccurrence;
	}

	public int getLabelMaxOccurrence() {
		return labelMaxOccurrence;
	}

	public int getAnnotationMinOccurrence() {
		return annotationMinOccurrence;
	}

	public int getAnnotationMaxOccurrence() {
		return annotationMaxOccurrence;
	}

	public void setTypeName(String typeName) {
		this.type = typeName;
	}

	public void setFileName(String filename) {
		this.fileName = filename;
	}

	public void setImageDimension(Rect imageDimension) {
		this.imageDimension = imageDimension;
	}

	public void setBoundaries(RectF boundaries) {
		this.boundaries = boundaries;
	}

	public void setLabelMinOccurrence(int labelMinOccurrence) {
		this.labelMinOccurrence = labelMinOccurrence;
	}

	public void setLabelMaxOccurrence(int labelMaxOccurrence) {
		this.labelMaxOccurrence = labelMaxOccurrence;
	}

	public void setAnnotationMinOccurrence(int annotationMinOccurrence) {
		this.annotationMinOccurrence = annotationMinOccurrence;
	}

	public void setAnnotationMaxOccurrence(int annotationMaxOccurrence) {
		this.annotationMaxOccurrence = annotationMaxOccurrence;
	}

}
