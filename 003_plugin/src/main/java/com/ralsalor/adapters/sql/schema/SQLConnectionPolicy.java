/*
 * JAXB binding of an SQL adapter's JDBC settings. With field access, driver, url, user and
 * password map to same-named child elements, and each stays null when its element is missing.
 */
package com.ralsalor.adapters.sql.schema;

import com.ralsalor.integration.schema.BackendConnectionPolicy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The JDBC data source of an SQL adapter: connectionPolicy xsi:type="sqlConnectionPolicy".
 */
@XmlType(name = "sqlConnectionPolicy")
@XmlAccessorType(XmlAccessType.FIELD)
public class SQLConnectionPolicy extends BackendConnectionPolicy {

	protected String driver;
	protected String url;
	protected String user;
	protected String password;
}
