/*
 * JAXB registry that lets a context built on this package create AndroidDescriptor roots.
 */
package com.ralsalor.nativeapp.android.schema;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public AndroidDescriptor createAndroidDescriptor() {
		return new AndroidDescriptor();
	}
}
