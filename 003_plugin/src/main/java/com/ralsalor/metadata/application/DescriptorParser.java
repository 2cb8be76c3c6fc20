package com.ralsalor.metadata.application;

import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Parses a web application's application-descriptor.xml into a {@link com.ralsalor.widget.descriptor.schema.AppDescriptor}.
 */
public class DescriptorParser extends JAXBDescriptorParser {

	public DescriptorParser() {
		super("com.ralsalor.widget.descriptor.schema");
	}
}
