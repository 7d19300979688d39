package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import ch.uzh.ifi.rerg.flexisketch.java.models.ElementsContainer;
import ch.uzh.ifi.rerg.flexisketch.java.models.Model;
import ch.uzh.ifi.rerg.flexisketch.java.models.StoredSketchState;
import ch.uzh.ifi.rerg.flexisketch.java.models.StoredSketchStateNoTypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.UndoManager;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionAddType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionCombined;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionDeleteType;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionImpl;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.ActionModifyElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.actions.IAction;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.ElementImpl;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.IElement;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Link;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Picture;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextBox;
import ch.uzh.ifi.rerg.flexisketch.java.models.elements.TextField;
import ch.uzh.ifi.rerg.flexisketch.java.models.paths.TracedPath;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.RectJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.XMLConverterPointJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.XMLConverterRectJ;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.XMLConverterUUID;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that turn model state, type libraries, actions, elements and traced paths into
 * Simple XML strings and back. No method throws on a parse or write failure: the error is logged,
 * readers return null or leave their target unchanged, and writers return whatever text was
 * written.
 */
public class XMLManager {
	private static final Logger log = LoggerFactory.getLogger(XMLManager.class);

	/**
	 * Generates a new Serializer and registers the required custom converters.
	 * Called internally before every serialization, or de-serialization
	 * procedure.
	 *
	 * @return A serializer with the custom converters registered.
	 */
	private static Serializer getSerializer() {
		// Setup registry with the custom converters
		Registry registry = new Registry();

		// A new registry and serializer are built on every call, so calls share no serializer
		// state. The CycleStrategy set up below writes an object reached twice once, with an "id"
		// attribute, and later occurrences as a "ref" to it. Shared references and cycles
		// therefore survive a round trip, and reading needs this same setup.
		try {

			// If a binding throws, the error is only logged and a serializer without the remaining
			// converters is still returned.
			registry.bind(PointJ.class, new XMLConverterPointJ());
			registry.bind(RectJ.class, new XMLConverterRectJ());
			registry.bind(UUID.class, new XMLConverterUUID());

		} catch (Exception e) {
			log.error(Logging.APP,
					"Registration of XML Converters failed!", e);
		}

		// Generate the strategy with registry and cycle strategy
		Strategy strategy = new RegistryStrategy(registry, new CycleStrategy(
				"id", "ref"));

		// UUIDs are matched as plain text values, see XMLConverterUUID.
		Matcher matcher = new Matcher() {
			@Override
			public Transform<?> match(Class type) {
				return type == UUID.class ? new XMLConverterUUID() : null;
			}
		};

		// Create serializer from strategy and return it
		return new Persister(strategy, matcher);
	}

	/**
	 * Parses an input xml string and reads it into a StoredSketchState.
	 *
	 * @param input
	 *            String of XML
	 */
	public static StoredSketchState readStateFromXML(String input) {

		log.debug(Logging.APP,
				"Creating stored state out of XML (whole sketch)");
		log.trace(Logging.APP,
				"Creating stored state out of XML (whole sketch) with input: {}",
				input);

		Serializer serializer = getSerializer();

		// Stays null when parsing fails, so callers must handle a null result.
		StoredSketchState state = null;

		try {
			state = serializer.read(StoredSketchState.class, input);
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!",
					e);
		}

		return state;

	}

	/**
	 * Serializes the model of the current state to a XML encoded String.
	 *
	 * @return A String containing the XML tree.
	 */
	public static String writeStateToXML(Model model) {

		log.debug(Logging.APP,
				"Creating XML out of stored state (whole sketch)");

		Serializer serializer = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		// On failure the stream may hold nothing or a partial document, and that text is returned
		// as is.
		try {
			serializer.write(new StoredSketchState(
					model.getElementsContainer(), model.getUndoManager(),
					model.getTypeLibrary()), ba);
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}
		return new String(ba.toByteArray(), Charset.forName("UTF-8"));
	}

	/**
	 * Writes the current state of the model as XML. Does NOT serialize the type
	 * library.
	 *
	 * @param model
	 *            The model to serialize
	 * @return A String containing the XML tree, or null if serialization failed.
	 */
	public static String writeStateWithoutTypeLibraryToXML(Model model) {

		log.debug(Logging.APP,
				"Creating XML of current sketch (without type library)");

		Serializer serializer = getSerializer();
		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		try {
			serializer.write(
					new StoredSketchStateNoTypeLibrary(model
							.getElementsContainer(), model.getUndoManager()),
					ba);
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
			return null;
		}
		return new String(ba.toByteArray(), Charset.forName("UTF-8"));
	}

	/**
	 * Parses an input xml string and restores its state into the app.
	 *
	 * @param input
	 *            String of XML
	 * @param model
	 *            The model to restore the state into
	 */
	public static void readAndRestoreStateWithoutTypeLibraryFromXML(
			String input, Model model) {

		log.debug(Logging.APP,
				"Reading stored state into editor");
		log.trace(Logging.APP, "State input: {}", input);

		Serializer serializer = getSerializer();

		StoredSketchStateNoTypeLibrary state = null;

		try {
			state = serializer.read(StoredSketchStateNoTypeLibrary.class,
					input);
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!",
					e);
		}

		// Elements and undo history are replaced only after a successful parse; on failure the
		// model keeps its current state.
		if (state != null) {

			// Set model
			final ElementsContainer elementsContainer = model
					.getElementsContainer();
			elementsContainer.setElements(state.model);

			// Set undo / redo manager
			final UndoManager undoManager = model.getUndoManager();
			undoManager.setManager(state.undoManager);

		}
	}

	/**
	 * Serializes the type library of the current state to a XML encoded String.
	 *
	 * @param library
	 *            Type library to serialize
	 * @return A String containing the XML tree, or null if serialization failed.
	 */
	public static String writeTypeLibraryToXML(TypeLibrary library) {

		log.debug(Logging.APP,
				"Creating XML of current state (type library only)");

		Serializer serializer = getSerializer();

		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		try {
			serializer.write(library, ba);
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
			return null;
		}

		String output = new String(ba.toByteArray(), Charset.forName("UTF-8"));

		return output;
	}

	/**
	 * Parses an input xml string and merges it into an existing type library.
	 *
	 * @param input
	 *            String of XML to merge
	 * @param typeLibrary
	 *            The type library to merge into
	 * @return True if duplicates were found (partially imported), false
	 *         otherwise
	 */
	public static boolean readAndRestoreTypeLibraryFromXML(String input,
			TypeLibrary typeLibrary) {

		log.debug(Logging.APP,
				"Reading stored type library state into editor");
		log.trace(Logging.APP, "Type library state input: {}", input);

		Serializer serializer = getSerializer();

		TypeLibrary library = null;

		try {
			library = serializer.read(TypeLibrary.class, input);
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!",
					e);
		}

		boolean duplicatesFound = false;

		// A failed parse also returns false, the same as a merge without duplicates, so false
		// alone does not show that anything was imported.
		if (library != null) {
			duplicatesFound = typeLibrary.setLibrary(library);
		}

		return duplicatesFound;
	}

	/**
	 * Serializes an action to XML.
	 *
	 * @param action
	 *            The action to be serialized.
	 * @return A String containing the XML tree of the action.
	 */
	public static String actionToXml(IAction action) {
		// The action is dereferenced here, outside the try block, so a null action throws instead
		// of being logged.
		log.debug(Logging.APP, "Creating XML of Action: {}",
				action.getID());

		Serializer serializer = getSerializer();

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			serializer.write(action, ba);
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}

		String result = new String(ba.toByteArray(), Charset.forName("UTF-8"));

		return result;
	}

	/**
	 * Restores an inputed string of XML into an Action.
	 *
	 * @param xml
	 *            String that should be parsed
	 * @param elementClass
	 *            Class of element to be deserialized.
	 * @return The restored action, or null if it could not be restored.
	 */
	public static IAction xmlToAction(String xml,
			Class<? extends IAction> elementClass) {
		log.debug(Logging.APP,
				"Creating Action out of XML");
		log.trace(Logging.APP,
				"Creating Action out of XML: {}", xml);

		ActionImpl impl;

		try {
			Serializer serializer = getSerializer();
			// Classes are compared by identity, so a subclass of a listed action class falls into
			// the unknown branch and yields null.
			if (elementClass == ActionAddElement.class) {
				impl = serializer.read(ActionAddElement.class, xml);
			} else if (elementClass == ActionAddType.class) {
				impl = serializer.read(ActionAddType.class, xml);
			} else if (elementClass == ActionCombined.class) {
				impl = serializer.read(ActionCombined.class, xml);
			} else if (elementClass == ActionDeleteElement.class) {
				impl = serializer.read(ActionDeleteElement.class, xml);
			} else if (elementClass == ActionDeleteType.class) {
				impl = serializer.read(ActionDeleteType.class, xml);
			} else if (elementClass == ActionModifyElement.class) {
				impl = serializer.read(ActionModifyElement.class, xml);
			} else {
				log.warn(Logging.APP,
						"XML de-serialization to Action failed, unknown action category!");
				impl = null;
			}
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!",
					e);
			// Unlike the other readers, this one also prints the stack trace on top of logging it.
			e.printStackTrace();
			impl = null;
		}

		return impl;
	}

	/**
	 * Restores an inputed string of XML into an element implementation.
	 *
	 * @param xml
	 *            String that should be parsed
	 * @param elementClass
	 *            Class of element to be deserialized.
	 * @return The restored element, or null if it could not be restored.
	 */
	public static IElement xmlToIElement(String xml, Class<?> elementClass) {
		log.debug(Logging.APP,
				"Creating Element out of XML");
		log.trace(Logging.APP,
				"Creating Element out of XML: {}", xml);

		ElementImpl impl;

		try {
			Serializer serializer = getSerializer();
			// Matching is by exact class; any other element class, including a subclass of a
			// listed one, yields null.
			if (elementClass == Symbol.class) {
				impl = serializer.read(Symbol.class, xml);
			} else if (elementClass == Link.class) {
				impl = serializer.read(Link.class, xml);
			} else if (elementClass == Picture.class) {
				impl = serializer.read(Picture.class, xml);
			} else if (elementClass == TextBox.class) {
				impl = serializer.read(TextBox.class, xml);
			} else if (elementClass == TextField.class) {
				impl = serializer.read(TextField.class, xml);
			} else {
				log.warn(Logging.APP,
						"XML de-serialization to Element failed, unknown element category!");
				impl = null;
			}
		} catch (Exception e) {
			log.error(Logging.APP, "XML de-serialization failed!",
					e);
			impl = null;
		}

		return impl;
	}

	/**
	 * Serializes an element implementation to XML.
	 *
	 * @param element
	 *            The element to be serialized.
	 * @return A String containing the XML tree of the element.
	 */
	public static String iElementToXml(IElement element) {
		log.debug(Logging.APP,
				"Creating XML out of Element");

		Serializer serializer = getSerializer();

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			serializer.write(element, ba);
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}

		String result = new String(ba.toByteArray(), Charset.forName("UTF-8"));

		return result;
	}

	/**
	 * Serializes the traced path to XML.
	 *
	 * @param tracedPath
	 *            List of the TracedPath
	 * @return A String containing the XML tree of the traced path.
	 */
	public static String tracedPathToXml(List<TracedPath> tracedPath) {
		log.debug(Logging.APP,
				"Creating XML out of TracedPath");

		Serializer serializer = getSerializer();

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		try {
			serializer.write(tracedPath, ba);
		} catch (Exception e) {
			log.error(Logging.APP, "XML serialization failed!", e);
		}

		String result = new String(ba.toByteArray(), Charset.forName("UTF-8"));

		return result;
	}

	/**
	 * Creates an independent, deep copy of an IElement by serializing it to
	 * XML and reading it back.
	 */
	public static IElement createDeepCopy(IElement element) {
		// The element must be non-null, since its server ID is read for the log line.
		log.debug(Logging.APP,
				"Creating deep copy of element {} (using XML)",
				element.getServerID());

		String temp = iElementToXml(element);
		// The copy is read back as the element's runtime class. It therefore only works for the
		// five classes xmlToIElement accepts, and any other class or a failed round trip gives
		// null. The result is a new object graph built from the XML text, not the same objects as
		// the original.
		IElement result = xmlToIElement(temp, element.getClass());

		return result;
	}

}
