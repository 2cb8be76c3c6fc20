/*
 * JAXB registry that lets a context built on this package create IOSDescriptor roots.
 */
package com.ralsalor.nativeapp.ios.schema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public IOSDescriptor createIOSDescriptor() {
		return new IOSDescriptor();
	}
}
