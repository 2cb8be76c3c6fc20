package com.ralsalor.metadata.nativeapp.android;

import com.ralsalor.metadata.JAXBDescriptorParser;

/**
 * Parses a native Android application's application-descriptor.xml into a {@link com.ralsalor.nativeapp.android.schema.AndroidDescriptor}.
 */
public class NativeAndroidDescriptorParser extends JAXBDescriptorParser {

	public NativeAndroidDescriptorParser() {
		super("com.ralsalor.nativeapp.android.schema");
	}
}
