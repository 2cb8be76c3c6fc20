package com.ralsalor.metadata.shell;

import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Parses shell-descriptor.xml into a {@link com.ralsalor.shell.schema.ShellDescriptor}.
 */
public class ShellDescriptorParser extends JAXBDescriptorParser {

	public ShellDescriptorParser() {
		super("com.ralsalor.shell.schema");
	}
}
