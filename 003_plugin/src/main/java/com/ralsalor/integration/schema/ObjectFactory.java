package com.ralsalor.integration.schema;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The root element "adapter" is declared here, so it unmarshals to a JAXBElement of AdapterType.
 */
@XmlRegistry
public class ObjectFactory {

	@XmlElementDecl(name = "adapter")
	public JAXBElement<AdapterType> createAdapter(AdapterType value) {
		return new JAXBElement<AdapterType>(new QName("adapter"), AdapterType.class, value);
	}
}
