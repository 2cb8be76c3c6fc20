/**
 * JAXB model of shell-descriptor.xml (no namespace, fields mapped directly).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ralsalor.shell.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
