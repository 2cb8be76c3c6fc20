/*
 * JAXB registry that lets a context built on this package create JavaMEDescriptor roots.
 */
package com.ralsalor.nativeapp.javame.schema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public JavaMEDescriptor createJavaMEDescriptor() {
		return new JavaMEDescriptor();
	}
}
