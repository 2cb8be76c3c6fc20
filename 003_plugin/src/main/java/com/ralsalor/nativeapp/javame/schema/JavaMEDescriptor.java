/*
 * JAXB binds the nativeJavaMEApp root through its fields, mapping id and platformVersion to
 * same-named child elements without any accessors.
 */
package com.ralsalor.nativeapp.javame.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a native Java ME application's application-descriptor.xml.
 */
@XmlRootElement(name = "nativeJavaMEApp")
@XmlAccessorType(XmlAccessType.FIELD)
public class JavaMEDescriptor {

	protected String id;
	protected String platformVersion;
}
