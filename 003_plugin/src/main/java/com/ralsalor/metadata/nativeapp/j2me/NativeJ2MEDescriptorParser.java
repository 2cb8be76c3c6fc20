package com.ralsalor.metadata.nativeapp.j2me;

import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Parses a native Java ME application's application-descriptor.xml into a {@link com.ralsalor.nativeapp.javame.schema.JavaMEDescriptor}.
 */
public class NativeJ2MEDescriptorParser extends JAXBDescriptorParser {

	public NativeJ2MEDescriptorParser() {
		super("com.ralsalor.nativeapp.javame.schema");
	}
}
