/*
 * Serializes the sketch metamodel to XML for XStream, while unmarshalling hands back the current
 * sketch model instead of parsing anything. marshal reads the metamodel returned by
 * MMElements.getMetaModel(). It first writes a General Information block from Metamodel, then one
 * node per symbol, picture and link type, and hands each symbol and picture type to the context
 * for its nested content. marshalOld instead infers a metamodel from the concrete Elements model.
 * It keeps the first element of each type, derives label and annotation maxima and link
 * cardinalities by counting, and uses the instance fields as scratch state that it resets at its
 * start.
 */
package ch.uzh.ifi.rerg.flexisketch.metamodels;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Elements;
import ch.uzh.ifi.rerg.flexisketch.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.models.elements.Link;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * XStream converter that writes the sketch metamodel as XML.
 * 
 */
public class ElementsConverter implements Converter {

	/**
	 * Type strings already written by marshalOld, used as seen-sets so each symbol or picture type
	 * and each non-empty link type is written once; both lists are rebuilt at the start of every
	 * marshalOld call.
	 */
	private ArrayList collectedElements, collectedLinks;
	/**
	 * Running label and annotation maxima for the symbol or picture type marshalOld is currently
	 * writing; both go back to zero after each written element.
	 */
	private int labelCounter, annotationCounter;
	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {

		// Exact class comparison, so subclasses of MMElements are not accepted by this converter.
		return MMElements.class == clazz;
	}

	/**
	 * Writes the general information, the symbol, picture and link types of
	 * the metamodel, including label/annotation occurrences and connection
	 * cardinalities.
	 * 
	 * @param source
	 *            ignored; the metamodel is taken from MMElements
	 * @param writer
	 *            XML writer
	 * @param context
	 *            context used to convert the nested types
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		// model to be saved
		MMElements metamodel = MMElements.getMetaModel();
		// The seven information entries are written in a fixed order inside one wrapper node, and
		// each value is looked up by key in Metamodel rather than taken from the metamodel
		// instance.
		writer.startNode("General Information");
		writer.startNode("sketch name");
		writer.setValue(Metamodel.getMMInformationElement("sketch"));
		writer.endNode();
		writer.startNode("author");
		writer.setValue(Metamodel.getMMInformationElement("author"));
		writer.endNode();
		writer.startNode("version");
		writer.setValue(Metamodel.getMMInformationElement("version"));
		writer.endNode();
		writer.startNode("date");
		writer.setValue(Metamodel.getMMInformationElement("date"));
		writer.endNode();
		writer.startNode("perspective");
		writer.setValue(Metamodel.getMMInformationElement("perspective"));
		writer.endNode();
		writer.startNode("package");
		writer.setValue(Metamodel.getMMInformationElement("package"));
		writer.endNode();
		writer.startNode("comment");
		writer.setValue(Metamodel.getMMInformationElement("comment"));
		writer.endNode();
		writer.endNode();
		int i,j;
		// Iterating from the last index down writes the types in reverse of their list order; the
		// same holds for pictures, links and each link's connections.
		for (i = metamodel.getSymbolTypes().size()-1; i >= 0; i--) {
			writer.startNode("Symbol");
				writer.startNode("type");
				writer.setValue(metamodel.getSymbolTypes().get(i).getType());
				writer.endNode();
				writer.startNode("label");
					writer.startNode("min_occurrence");
					writer.setValue(Integer.toString(metamodel.getSymbolTypes().get(i).getLabelMinOccurrence()));
					writer.endNode();
					writer.startNode("max_occurrence");
					writer.setValue(Integer.toString(metamodel.getSymbolTypes().get(i).getLabelMaxOccurrence()));
					writer.endNode();
				writer.endNode();
				// Runs after the type and label nodes and before endNode, so whatever the context
				// writes for the symbol type becomes further children of the same Symbol node.
				context.convertAnother(metamodel.getSymbolTypes().get(i));
			writer.endNode();
		}
		for (i = metamodel.getPictureTypes().size()-1; i >= 0; i--) {
			writer.startNode("Picture");
				writer.startNode("type");
				writer.setValue(metamodel.getPictureTypes().get(i).getType());
				writer.endNode();
				writer.startNode("label");
				writer.startNode("min_occurrence");
				writer.setValue(Integer.toString(metamodel.getPictureTypes().get(i).getLabelMinOccurrence()));
				writer.endNode();
				writer.startNode("max_occurrence");
				writer.setValue(Integer.toString(metamodel.getPictureTypes().get(i).getLabelMaxOccurrence()));
				writer.endNode();
				writer.endNode();
				// Pictures, unlike symbols, also carry annotation occurrence bounds.
				writer.startNode("annotation");
				writer.startNode("min_occurrence");
				writer.setValue(Integer.toString(metamodel.getPictureTypes().get(i).getAnnotationMinOccurrence()));
				writer.endNode();
				writer.startNode("max_occurrence");
				writer.setValue(Integer.toString(metamodel.getPictureTypes().get(i).getAnnotationMaxOccurrence()));
				writer.endNode();
				writer.endNode();
				context.convertAnother(metamodel.getPictureTypes().get(i));
			writer.endNode();
		}
		// Shared by all link types and not reset per link, so connection node names stay unique
		// across the output: two link types with two and one connections yield connection_1,
		// connection_2 and connection_3.
		int connectionsCounter = 1;
		for (i = metamodel.getLinkTypes().size()-1; i >= 0; i--) {
			writer.startNode("Link");
				writer.startNode("type");
				writer.setValue(metamodel.getLinkTypes().get(i).getType());
				writer.endNode();
				writer.startNode("appearance");
					writer.startNode("line_style");
					// Line style, head styles and direction are written through toString, so their
					// text is whatever those types render.
					writer.setValue(metamodel.getLinkTypes().get(i).getAppearance().getLine().toString());
					writer.endNode();
					writer.startNode("start_head_style");
					writer.setValue(metamodel.getLinkTypes().get(i).getAppearance().getStartArrow().toString());
					writer.endNode();
					writer.startNode("end_head_style");
					writer.setValue(metamodel.getLinkTypes().get(i).getAppearance().getEndArrow().toString());
					writer.endNode();
				writer.endNode();
				writer.startNode("direction");
				writer.setValue(metamodel.getLinkTypes().get(i).getDirection().toString());
				writer.endNode();
				writer.startNode("connections");
				for (j = metamodel.getLinkTypes().get(i).getConnections().size()-1; j >= 0; j--) {
					writer.startNode("connection_"+connectionsCounter);
						writer.startNode("type");
						// Each connection records its link type name and its start and end element
						// types, then min and max cardinalities for each end.
						writer.setValue(metamodel.getLinkTypes().get(i).getConnections().get(j).getLinkType().getType());
						writer.endNode();
						writer.startNode("start_element");
						writer.setValue(metamodel.getLinkTypes().get(i).getConnections().get(j).getFromNodeType().getType());
						writer.endNode();
						writer.startNode("end_element");
						writer.setValue(metamodel.getLinkTypes().get(i).getConnections().get(j).getToNodeType().getType());
						writer.endNode();
						writer.startNode("start cardinalities");
							writer.startNode("min");
							writer.setValue(Integer.toString(metamodel.getLinkTypes().get(i).getConnections().get(j).getFromMin()));
							writer.endNode();
							writer.startNode("max");
							writer.setValue(Integer.toString(metamodel.getLinkTypes().get(i).getConnections().get(j).getFromMax()));
							writer.endNode();
						writer.endNode();
						writer.startNode("end cardinalities");
							writer.startNode("min");
							writer.setValue(Integer.toString(metamodel.getLinkTypes().get(i).getConnections().get(j).getToMin()));
							writer.endNode();
							writer.startNode("max");
							writer.setValue(Integer.toString(metamodel.getLinkTypes().get(i).getConnections().get(j).getToMax()));
							writer.endNode();
						writer.endNode();
					writer.endNode();
					connectionsCounter=connectionsCounter+1;
				}
				writer.endNode();
			writer.endNode();
		}
	}

	public void marshalOld(Object source, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		// model to be saved
		Elements elements = Elements.getModel();
		// Reset per call so types seen in an earlier marshalling do not suppress output now.
		collectedElements = new ArrayList<>();
		collectedLinks = new ArrayList<>();
		labelCounter = 0;
		annotationCounter = 0;
		int defaultSymbolCounter = 0, defaultLinkCounter = 0, i, j, k;
		String elementClass;
		// Symbols and pictures are recognized by a substring test on the runtime class name. An
		// empty type string is added to collectedElements like any other, so only the first
		// untyped symbol or picture is written, named from the element class and counter, e.g.
		// Symbol_0.
		for (i = elements.getElements().size()-1; i >= 0; i--) {
			// we put only the first occurrence of each element type
			if ((elements.getElements().get(i).getClass().getName().contains("Symbol") || elements.getElements().get(i)
					.getClass().getName().contains("Picture"))
					&& (!collectedElements.contains(((IElement.TypeableElement) elements
							.getElements().get(i)).getType()))) {
				if (elements.getElements().get(i).getClass().getName()
						.contains("Symbol"))
					elementClass = "Symbol";
				else
					elementClass = "Picture";
				writer.startNode(elementClass);
				writer.startNode("type");
				if (((IElement.TypeableElement) elements.getElements().get(i)).getType()
						.isEmpty()) {
					writer.setValue(elementClass + "_"
							+ Integer.toString(defaultSymbolCounter));
					defaultSymbolCounter++;
				} else
					writer.setValue(((IElement.TypeableElement) elements.getElements()
							.get(i)).getType());
				writer.endNode();
				// The concrete element's own conversion is nested right after its type node.
				context.convertAnother(elements.getElements().get(i));
				// First pass counts the TextBox children (labels) and Annotation children whose
				// parent is element i itself.
				for (j = elements.getElements().size()-1; j >= 0; j--) {
					if (elements.getElements().get(j).getClass().getName()
							.contains("TextBox")) {
						IElement parent = elements
								.getElements().get(j).getParent();
						if (parent.equals(elements.getElements().get(i)))
							labelCounter++;
					} else if (elements.getElements().get(j).getClass()
							.getName().contains("Annotation")) {
						IElement parent = elements.getElements()
								.get(j).getParent();
						if (parent.equals(elements.getElements().get(i)))
							annotationCounter++;
					}
				}
				// use the highest label/annotation count among all elements of the same type
				for (j = elements.getElements().size()-1; j >= 0; j--) {
					int localLabels = 0, localAnnotations = 0;
					// For every symbol or picture j sharing i's type, its labels and annotations
					// are counted over all elements k, and the larger value is kept. Example: if
					// three elements of one type have 1, 3 and 2 labels, labelCounter ends at 3.
					if ((elements.getElements().get(j).getClass().getName()
							.contains("Symbol") || elements.getElements()
							.get(j).getClass().getName().contains("Picture"))
							&& ((IElement.TypeableElement) elements.getElements().get(i))
									.getType()
									.equals(((IElement.TypeableElement) elements
											.getElements().get(j)).getType())) {
						for (k = elements.getElements().size()-1; k >= 0; k--) {
							if (elements.getElements().get(k).getClass()
									.getName().contains("TextBox")) {
								IElement parent = elements
										.getElements().get(k).getParent();
								if (parent.equals(elements.getElements().get(j)))
									localLabels++;
							} else if (elements.getElements().get(k).getClass()
									.getName().contains("Annotation")) {
								IElement parent = elements
										.getElements().get(k).getParent();
								if (parent.equals(elements.getElements().get(j)))
									localAnnotations++;
							}
						}
						if (localLabels > labelCounter)
							labelCounter = localLabels;
						if (localAnnotations > annotationCounter)
							annotationCounter = localAnnotations;
					}
				}
				// Label and annotation nodes are left out when no element of the type has any;
				// when present, the minimum is written as 0 and the maximum is the counted peak.
				if (labelCounter != 0) {
					writer.startNode("label");
					writer.startNode("min_occurrence");
					writer.setValue("0");
					writer.endNode();
					writer.startNode("max_occurrence");
					writer.setValue(Integer.toString(labelCounter));
					writer.endNode();
					writer.endNode();
				}
				if (annotationCounter != 0) {
					writer.startNode("annotation");
					writer.startNode("min_occurrence");
					writer.setValue("0");
					writer.endNode();
					writer.startNode("max_occurrence");
					writer.setValue(Integer.toString(annotationCounter));
					writer.endNode();
					writer.endNode();
				}
				writer.endNode();
				collectedElements.add(((IElement.TypeableElement) elements.getElements()
						.get(i)).getType());
				// Cleared so the next written type starts counting from zero.
				annotationCounter = 0;
				labelCounter = 0;
			}
		}
		// Unlike symbols, links with an empty type bypass the seen-set test, so each untyped link
		// is written separately as Link_0, Link_1 and so on.
		for (i = elements.getElements().size()-1; i >= 0; i--)
			if (elements.getElements().get(i).getClass().getName()
					.contains("Link")
					&& (!collectedLinks.contains(((IElement.TypeableElement) elements
							.getElements().get(i)).getType()) || ((IElement.TypeableElement) elements
							.getElements().get(i)).getType().isEmpty())) {
				writer.startNode("Link");
				writer.startNode("type");
				if (((IElement.TypeableElement) elements.getElements().get(i)).getType()
						.isEmpty()) {
					writer.setValue("Link_"
							+ Integer.toString(defaultLinkCounter));
					defaultLinkCounter++;
				} else
					writer.setValue(((IElement.TypeableElement) elements.getElements()
							.get(i)).getType());
				writer.endNode();
				int minCarFrom = 0, maxCarFrom = 0;
				// Starts as the type of this link's own first symbol and stays so when both stored
				// from-cardinalities are non-zero.
				String fromType = ((IElement.TypeableElement) ((Link) elements.getElements()
						.get(i)).getFirstSymbol()).getType();
				// A stored value of 0 counts as unset; only then is the from-side derived from the
				// other links in the model.
				if (((Link) elements.getElements().get(i)).getFromMin() == 0
						|| ((Link) elements.getElements().get(i)).getFromMax() == 0) {
					if (!((IElement.TypeableElement) elements.getElements().get(i))
							.getType().isEmpty()) {
						final Vector<Integer> fromMin = new Vector<Integer>();
						IElement firstSymbol, secondSymbol;
						// For each link j of the same type, counts the links k of that type that
						// end at j's second symbol, i.e. how many sources share one target.
						// Example: links A1 to B1, A2 to B1 and A3 to B2 of one type give counts
						// 2, 2 and 1, so min is 1 and max is 2. fromType is overwritten on every
						// match and ends as the first symbol type of the lowest-index matching
						// link.
						for (j = elements.getElements().size() - 1; j >= 0; j--) {
							int cardinalityFrom = 0;
							if (elements.getElements().get(j).getClass()
									.getName().contains("Link")
									&& ((IElement.TypeableElement) elements.getElements()
											.get(i))
											.getType()
											.equals(((IElement.TypeableElement) elements
													.getElements().get(j))
													.getType())) {
								secondSymbol = ((Link) elements.getElements()
										.get(j)).getSecondSymbol();
								firstSymbol = ((Link) elements.getElements()
										.get(j)).getFirstSymbol();
								fromType = ((IElement.TypeableElement) firstSymbol)
										.getType();
								for (k = elements.getElements().size() - 1; k >= 0; k--)
									if (elements.getElements().get(k).getClass()
											.getName().contains("Link")
											&& ((IElement.TypeableElement) elements
													.getElements().get(i))
													.getType()
													.equals(((IElement.TypeableElement) elements
															.getElements()
															.get(k)).getType())
											&& ((Link) elements.getElements()
													.get(k)).getSecondSymbol()
													.equals(secondSymbol)) {
										cardinalityFrom++;
									}
								fromMin.add(cardinalityFrom);
							}
						}
						// The vector is never empty here, because link i matches its own type in
						// the j loop.
						minCarFrom = Collections.min(fromMin);
						maxCarFrom = Collections.max(fromMin);
					} else {
						// An untyped link is not compared with other links, so its from-side is
						// set to exactly one.
						IElement firstSymbol = ((Link) elements.getElements().get(i))
								.getFirstSymbol();
						((Link) elements.getElements().get(i))
								.getSecondSymbol();
						fromType = ((IElement.TypeableElement) firstSymbol).getType();
						minCarFrom = 1;
						maxCarFrom = 1;
					}
				}
				writer.startNode("connection");
				writer.startNode("from");
				writer.startNode("type");
				writer.setValue(fromType);
				writer.endNode();
				writer.startNode("min_cardinality");
				// A non-zero stored bound is written in preference to the derived one. If only
				// fromMax was 0, the stored min is written here and the derived max below.
				if (((Link) elements.getElements().get(i)).getFromMin() != 0)
					writer.setValue(Integer.toString(((Link) elements.getElements()
							.get(i)).getFromMin()));
				else
					writer.setValue(Integer.toString(minCarFrom));
				writer.endNode();
				writer.startNode("max_cardinality");
				if (((Link) elements.getElements().get(i)).getFromMax() != 0)
					writer.setValue(Integer.toString(((Link) elements.getElements()
							.get(i)).getFromMax()));
				else
					writer.setValue(Integer.toString(maxCarFrom));
				writer.endNode();
				writer.endNode();
				int minCarTo = 0, maxCarTo = 0;
				String toType = ((IElement.TypeableElement) ((Link) elements.getElements()
						.get(i)).getSecondSymbol()).getType();
				if (((Link) elements.getElements().get(i)).getToMin() == 0
						|| ((Link) elements.getElements().get(i)).getToMax() == 0) {
					if (!((IElement.TypeableElement) elements.getElements().get(i))
							.getType().isEmpty()
							&& ((IElement.TypeableElement) elements.getElements().get(i)).getType() != "") {
						final Vector<Integer> toMin = new Vector<Integer>();
						IElement firstSymbol, secondSymbol;
						// Mirror of the from-side: counts the links of the same type leaving j's
						// first symbol, i.e. how many targets share one source. toType ends as the
						// second symbol type of the lowest-index match.
						for (j = elements.getElements().size() - 1; j >= 0; j--) {
							int cardinalityTo = 0;
							if (elements.getElements().get(j).getClass()
									.getName().contains("Link")
									&& ((IElement.TypeableElement) elements.getElements()
											.get(i))
											.getType()
											.equals(((IElement.TypeableElement) elements
													.getElements().get(j))
													.getType())) {
								firstSymbol = ((Link) elements.getElements()
										.get(j)).getFirstSymbol();
								secondSymbol = ((Link) elements.getElements()
										.get(j)).getSecondSymbol();
								toType = ((IElement.TypeableElement) secondSymbol)
										.getType();
								for (k = elements.getElements().size() - 1; k >= 0; k--) {
									if (elements.getElements().get(k).getClass()
											.getName().contains("Link")
											&& ((IElement.TypeableElement) elements
													.getElements().get(i))
													.getType()
													.equals(((IElement.TypeableElement) elements
															.getElements()
															.get(k)).getType())
											&& ((Link) elements.getElements()
													.get(k)).getFirstSymbol()
													.equals(firstSymbol)) {
										cardinalityTo++;
									}
								}
								toMin.add(cardinalityTo);
							}
						}
						// Non-empty for the same reason as fromMin: link i matches itself.
						minCarTo = Collections.min(toMin);
						maxCarTo = Collections.max(toMin);
					} else {
						((Link) elements.getElements().get(i))
								.getFirstSymbol();
						IElement secondSymbol = ((Link) elements.getElements().get(i))
								.getSecondSymbol();
						toType = ((IElement.TypeableElement) secondSymbol).getType();
						// Untyped links get a to-cardinality of exactly one, like the from-side.
						minCarTo = 1;
						maxCarTo = 1;
					}
				}
				writer.startNode("to");
				writer.startNode("type");
				writer.setValue(toType);
				writer.endNode();
				writer.startNode("min_cardinality");
				if (((Link) elements.getElements().get(i)).getToMin() != 0)
					writer.setValue(Integer.toString(((Link) elements.getElements()
							.get(i)).getToMin()));
				else
					writer.setValue(Integer.toString(minCarTo));
				writer.endNode();
				writer.startNode("max_cardinality");
				if (((Link) elements.getElements().get(i)).getToMax() != 0)
					writer.setValue(Integer.toString(((Link) elements.getElements()
							.get(i)).getToMax()));
				else
					writer.setValue(Integer.toString(maxCarTo));
				writer.endNode();
				writer.endNode();
				writer.endNode();
				// The link's own converted form is wrapped in a shape node after the connection
				// block.
				writer.startNode("shape");
				context.convertAnother(elements.getElements().get(i));
				writer.endNode();
				writer.endNode();
				// An empty type is added here too, but the isEmpty test in the loop condition
				// still lets later untyped links through.
				collectedLinks.add(((IElement.TypeableElement) elements.getElements().get(i))
						.getType());
			}
		// Every TextField element is written last, each as its own Comment node, with no
		// deduplication.
		for (i = elements.getElements().size()-1; i >= 0; i--)
			if (elements.getElements().get(i).getClass().getName()
					.contains("TextField")) {
				writer.startNode("Comment");
				context.convertAnother(elements.getElements().get(i));
				writer.endNode();
			}
	}

	/**
	 * Does not read the stream; returns the current sketch model.
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		// Reader and context are not used, so XML produced by marshal is never turned back into a
		// metamodel here.
		return Elements.getModel();
	}

}
