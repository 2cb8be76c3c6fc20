/*
 * JAXB registry that lets a context built on this package create ShellDescriptor roots.
 */
package com.ralsalor.shell.schema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ShellDescriptor createShellDescriptor() {
		return new ShellDescriptor();
	}
}
