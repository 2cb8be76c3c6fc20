/**
 * JAXB model of an adapter's XML file (no namespace, fields mapped directly).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ralsalor.integration.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
