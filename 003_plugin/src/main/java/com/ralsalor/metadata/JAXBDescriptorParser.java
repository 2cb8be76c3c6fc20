package com.ralsalor.metadata;

import com.ralsalor.common.xml.FileReaderFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Reads a descriptor into the model of one schema package. The package knows only its own root
 * element, so a descriptor of another kind fails to parse; that is how the kinds are told apart.
 */
public abstract class JAXBDescriptorParser {

	private static final Map<String, JAXBContext> contexts = new ConcurrentHashMap<String, JAXBContext>();

	private final String contextPath;
	private Object model;

	protected JAXBDescriptorParser(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * @throws IOException when the file cannot be read or does not hold this kind of descriptor
	 */
	public void parse(FileReaderFactory readerFactory) throws IOException {
		model = null;
		Reader reader = readerFactory.createReader();
		try {
			JAXBContext context = contexts.get(contextPath);
			if (context == null) {
				context = JAXBContext.newInstance(contextPath, JAXBDescriptorParser.class.getClassLoader());
				contexts.put(contextPath, context);
			}
			model = context.createUnmarshaller().unmarshal(reader);
		} catch (JAXBException e) {
			throw new IOException(e);
		} finally {
			reader.close();
		}
	}

	public Object getModel() {
		return model;
	}
}
