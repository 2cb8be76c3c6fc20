// Stand-in helper of the Eclipse WST stand-in (not served by Maven Central): reads and writes the
// XML settings files WST keeps in a project (.jsdtscope, the facet and component files).
package org.eclipse.wst.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SettingsXml {

	/** The root element of the file, or null when the file does not exist. */
	public static Element read(IFile file) throws CoreException {
		if (!file.exists())
			return null;
		try (InputStream in = file.getContents(true)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException | ParserConfigurationException | SAXException e) {
			throw new CoreException(Status.error(file.getFullPath() + ": " + e.getMessage(), e));
		}
	}

	/** The root element of a new, empty document. */
	public static Element newRoot(String name) throws CoreException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			return (Element) document.appendChild(document.createElement(name));
		} catch (ParserConfigurationException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
	}

	/** Appends a new child element and returns it. */
	public static Element add(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}

	/** The descendants of parent with that tag, none when parent is null. */
	public static List<Element> elements(Element parent, String tag) {
		List<Element> elements = new ArrayList<Element>();
		if (parent != null) {
			NodeList nodes = parent.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++)
				elements.add((Element) nodes.item(i));
		}
		return elements;
	}

	/** Writes the document of root into the file, creating the file and its folder as needed. */
	public static void write(IFile file, Element root, IProgressMonitor monitor) throws CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()), new StreamResult(out));
		} catch (TransformerException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
		if (!file.getParent().exists())
			((IFolder) file.getParent()).create(true, true, null);
		file.write(out.toByteArray(), true, false, false, monitor);
	}
}
