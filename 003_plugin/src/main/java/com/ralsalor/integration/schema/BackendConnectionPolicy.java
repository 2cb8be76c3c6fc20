package com.ralsalor.integration.schema;

import com.ralsalor.adapters.http.schema.HTTPConnectionPolicyType;
import com.ralsalor.adapters.sql.schema.SQLConnectionPolicy;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * How the server reaches the back end. The connectionPolicy element names its kind with xsi:type.
 */
@XmlSeeAlso({ HTTPConnectionPolicyType.class, SQLConnectionPolicy.class })
public abstract class BackendConnectionPolicy {
}
