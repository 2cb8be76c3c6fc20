/*
 * JAXB binds the nativeAndroidApp root through its fields, so id, platformVersion and
 * publicSigningKey map to same-named child elements without any accessors.
 */
package com.ralsalor.nativeapp.android.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a native Android application's application-descriptor.xml.
 */
@XmlRootElement(name = "nativeAndroidApp")
@XmlAccessorType(XmlAccessType.FIELD)
public class AndroidDescriptor {

	protected String id;
	protected String platformVersion;
	protected String publicSigningKey;
}
