/*
 * JAXB binding of an HTTP adapter's back end. With field access, protocol, domain and port map to
 * same-named child elements, and port stays 0 when its element is missing.
 */
package com.ralsalor.adapters.http.schema;

import com.ralsalor.integration.schema.BackendConnectionPolicy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The back end of an HTTP adapter: connectionPolicy xsi:type="httpConnectionPolicy".
 */
@XmlType(name = "httpConnectionPolicy")
@XmlAccessorType(XmlAccessType.FIELD)
public class HTTPConnectionPolicyType extends BackendConnectionPolicy {

	protected String protocol;
	protected String domain;
	protected int port;
}
