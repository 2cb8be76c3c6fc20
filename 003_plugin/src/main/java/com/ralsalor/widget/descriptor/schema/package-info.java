/**
 * JAXB model of application-descriptor.xml (no namespace, fields mapped directly).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
