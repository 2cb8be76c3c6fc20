package com.ralsalor.metadata.nativeapp.ios;

import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Parses a native iOS application's application-descriptor.xml into a {@link com.ralsalor.nativeapp.ios.schema.IOSDescriptor}.
 */
public class NativeIOSDescriptorParser extends JAXBDescriptorParser {

	public NativeIOSDescriptorParser() {
		super("com.ralsalor.nativeapp.ios.schema");
	}
}
