// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.bundle.api;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The SMS settings of the started project, read from its conf/SMSConfig.xml.
 */
public class SMSConfiguration {

	private static SMSConfiguration instance;

	// null when the project has no SMS configuration
	private final Document document;

	private SMSConfiguration(Document document) {
		this.document = document;
	}

	/**
	 * Loads the configuration from the stream, which is closed, or an empty one for null, and makes
	 * it the current one.
	 */
	public static synchronized SMSConfiguration getInstance(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		Document document = null;
		if (in != null) {
			try {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		}
		instance = new SMSConfiguration(document);
		return instance;
	}
}
