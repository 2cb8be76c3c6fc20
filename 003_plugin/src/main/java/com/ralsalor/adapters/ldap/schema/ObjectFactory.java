package com.ralsalor.adapters.ldap.schema;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Part of the adapter context path; declares no types.
 */
@XmlRegistry
public class ObjectFactory {
}
