package com.ralsalor.common.xml.jaxb;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.Binder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A JAXB model kept with the DOM it was read from. Writing the model back changes in that DOM only
 * what the model changed, so nodes the model does not cover, comments and layout are kept.
 * (Binder.updateXML alone re-marshals the whole element and drops them.)
 */
public class SyncedJAXBObject<T> {

	private final Class<T> modelClass;
	private DocumentBuilder builder;
	private Document document;
	private Binder<Node> binder;
	private Object root;
	/** The model as last synchronised with the DOM, marshalled: the nodes the model covers. */
	private Document covered;

	public SyncedJAXBObject(Class<T> modelClass) {
		this.modelClass = modelClass;
	}

	/** Reads the XML into a DOM and binds it to the JAXB classes of the context package. */
	public void parse(InputStream in, String ctxPackage, ClassLoader classLoader) throws ParserConfigurationException, SAXException, IOException,
			JAXBException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		builder = factory.newDocumentBuilder();
		document = builder.parse(in);
		binder = JAXBContext.newInstance(ctxPackage, classLoader).createBinder();
		root = binder.unmarshal(document);
		covered = marshal();
	}

	public T getModel() {
		return modelClass.cast(root instanceof JAXBElement ? ((JAXBElement<?>) root).getValue() : root);
	}

	/** @return the XML of the DOM after the changes of the model are written into it */
	public String getUpdatedXml() throws JAXBException, TransformerException {
		Document updated = marshal();
		merge(document.getDocumentElement(), covered.getDocumentElement(), updated.getDocumentElement());
		covered = updated;
		document.setXmlStandalone(true);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	private Document marshal() throws JAXBException {
		Document result = builder.newDocument();
		binder.marshal(root, result);
		return result;
	}

	/** Applies to target the differences between before and after (the model's XML of target before and now). */
	private void merge(Element target, Element before, Element after) {
		NamedNodeMap attributes = after.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			String ns = a.getNamespaceURI();
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(ns)
					&& !(before.hasAttributeNS(ns, a.getLocalName()) && a.getValue().equals(before.getAttributeNS(ns, a.getLocalName())))) {
				target.setAttributeNS(ns, a.getName(), a.getValue());
			}
		}
		attributes = before.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && !after.hasAttributeNS(a.getNamespaceURI(), a.getLocalName())) {
				target.removeAttributeNS(a.getNamespaceURI(), a.getLocalName());
			}
		}

		List<Element> beforeChildren = children(before, null);
		List<Element> afterChildren = children(after, null);
		if (beforeChildren.isEmpty() && afterChildren.isEmpty()) {
			if (!after.getTextContent().equals(before.getTextContent())) {
				target.setTextContent(after.getTextContent());
			}
			return;
		}
		// Children are matched by name and position among the children of that name.
		Map<String, Integer> seen = new HashMap<String, Integer>();
		Node previous = null;
		for (Element a : afterChildren) {
			String key = key(a);
			int index = seen.merge(key, 1, Integer::sum) - 1;
			List<Element> befores = children(before, key);
			if (index < befores.size()) {
				previous = children(target, key).get(index);
				merge((Element) previous, befores.get(index), a);
			} else {
				previous = insert(target, previous, document.importNode(a, true));
			}
		}
		for (Element b : beforeChildren) {
			String key = key(b);
			int count = children(after, key).size();
			List<Element> targets = children(target, key);
			if (targets.size() > count) {
				remove(targets.get(count));
			}
		}
	}

	/** Inserts node after previous (first when null), with the indentation of its neighbour. */
	private Node insert(Element parent, Node previous, Node node) {
		List<Element> elements = children(parent, null);
		Node reference = previous != null ? previous : elements.isEmpty() ? null : elements.get(0);
		Node indent = reference != null && isWhitespace(reference.getPreviousSibling()) ? reference.getPreviousSibling().cloneNode(false) : null;
		if (previous != null) {
			parent.insertBefore(node, previous.getNextSibling());
			if (indent != null) {
				parent.insertBefore(indent, node);
			}
		} else {
			parent.insertBefore(node, reference);
			if (indent != null) {
				parent.insertBefore(indent, reference);
			}
		}
		return node;
	}

	private static void remove(Node node) {
		Node parent = node.getParentNode();
		if (isWhitespace(node.getPreviousSibling())) {
			parent.removeChild(node.getPreviousSibling());
		}
		parent.removeChild(node);
	}

	private static boolean isWhitespace(Node node) {
		return node != null && node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty();
	}

	private static String key(Node node) {
		return node.getNamespaceURI() + "}" + node.getLocalName();
	}

	/** @return the child elements, all or those with this key */
	private static List<Element> children(Element parent, String key) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (key == null || key.equals(key(n)))) {
				result.add((Element) n);
			}
		}
		return result;
	}
}
