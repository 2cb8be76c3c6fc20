package com.ralsalor.studio.plugin.wizards.jsonstore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the procedures of an adapter xml.
 */
public class AdapterHelper {

	/**
	 * @return the names of the procedure elements, in document order; a name is the "name"
	 *         attribute of the procedure or else its "name" child element
	 */
	public ArrayList<String> getAdapterProcedures(InputStream adapterXml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		NodeList procedures = factory.newDocumentBuilder().parse(adapterXml).getElementsByTagNameNS("*", "procedure");
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < procedures.getLength(); i++) {
			Element procedure = (Element) procedures.item(i);
			String name = procedure.getAttribute("name");
			for (Node n = procedure.getFirstChild(); name.isEmpty() && n != null; n = n.getNextSibling()) {
				if ("name".equals(n.getLocalName())) {
					name = n.getTextContent().trim();
				}
			}
			names.add(name);
		}
		return names;
	}
}
