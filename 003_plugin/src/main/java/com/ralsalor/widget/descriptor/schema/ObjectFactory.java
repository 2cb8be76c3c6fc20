/*
 * JAXB registry that lets a context built on this package create AppDescriptor roots.
 */
package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public AppDescriptor createAppDescriptor() {
		return new AppDescriptor();
	}
}
