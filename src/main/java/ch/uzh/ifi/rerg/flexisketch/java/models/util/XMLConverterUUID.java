package ch.uzh.ifi.rerg.flexisketch.java.models.util;

import java.util.UUID;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Simple XML converter that stores a UUID as the text of its element.
 */
public final class XMLConverterUUID implements Converter<UUID> {

	@Override
	public UUID read(InputNode node) throws Exception {
		return UUID.fromString(node.getValue().trim());
	}

	@Override
	public void write(OutputNode node, UUID value) throws Exception {
		node.setValue(value.toString());
	}

}
