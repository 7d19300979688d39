package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import java.util.UUID;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.transform.Transform;

/**
 * Simple XML converter that stores a UUID as the text of its element. As a transform it also
 * makes Simple treat a UUID as a plain text value, so Simple never has to inspect the fields of
 * the JDK class (which newer JVMs do not allow).
 */
public final class XMLConverterUUID implements Converter<UUID>, Transform<UUID> {

	@Override
	public UUID read(InputNode node) throws Exception {
		return UUID.fromString(node.getValue().trim());
	}

	@Override
	public void write(OutputNode node, UUID value) throws Exception {
		node.setValue(value.toString());
	}

	@Override
	public UUID read(String value) throws Exception {
		return UUID.fromString(value.trim());
	}

	@Override
	public String write(UUID value) throws Exception {
		return value.toString();
	}

}
