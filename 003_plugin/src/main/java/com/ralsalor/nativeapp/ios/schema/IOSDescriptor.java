/*
 * JAXB binds the nativeIOSApp root through its fields, so id, platformVersion and bundleId map to
 * same-named child elements without any accessors.
 */
package com.ralsalor.nativeapp.ios.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a native iOS application's application-descriptor.xml.
 */
@XmlRootElement(name = "nativeIOSApp")
@XmlAccessorType(XmlAccessType.FIELD)
public class IOSDescriptor {

	protected String id;
	protected String platformVersion;
	protected String bundleId;
}
