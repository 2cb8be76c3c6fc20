/*
 * Drives the project builder's adapter validation through real workspace files and reads back the
 * problem markers it leaves on each adapter folder. Each test creates a project, writes an
 * adapter's XML and -impl.js files, calls joinJobs, and then asserts on the markers' count,
 * message, resource and attributes. The assertions assume the builder has finished by the time
 * joinJobs returns. Each test uses its own project name, so markers from one test never reach the
 * other's queries.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.markers.AdapterProblemMarker;

/** The project builder marks the adapters that do not validate. */
public class AdapterValidationTest {

	/**
	 * Builds adapter XML with one procedure per given name, each with a single parameter named id
	 * and an empty javaScriptFunction element. Names are inserted without escaping, so a name such
	 * as get-all reaches the file exactly as written. With no procedures, the adapter holds only
	 * its name.
	 */
	static String xml(String name, String... procedures) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adapter>\n<name>" + name + "</name>\n");
		for (String procedure : procedures) {
			xml.append("<procedure><name>" + procedure + "</name><parameter><name>id</name></parameter><javaScriptFunction/></procedure>\n");
		}
		return xml.append("</adapter>\n").toString();
	}

	/**
	 * Searches the adapter folder and everything below it, so markers on the XML file and on the
	 * -impl.js file are both returned.
	 */
	static IMarker[] markers(IProject project, String adapter) throws Exception {
		return project.getFolder("adapters/" + adapter).findMarkers(AdapterProblemMarker.ID, true, IResource.DEPTH_INFINITE);
	}

	/**
	 * A marker without a message attribute yields an empty string rather than null, so whole-list
	 * comparisons stay well defined.
	 */
	static List<String> messages(IProject project, String adapter) throws Exception {
		return Arrays.stream(markers(project, adapter)).map(m -> m.getAttribute(IMarker.MESSAGE, "")).collect(Collectors.toList());
	}

	@Test
	public void procedureWithoutFunctionIsMarked() throws Exception {
		IProject project = TestProjects.ralsalorProject("h8marked");
		// The XML declares two procedures but the script implements only getOrders, so exactly one
		// marker, for addOrder, is expected.
		TestProjects.write(project, "adapters/orders/orders.xml", xml("orders", "getOrders", "addOrder"));
		TestProjects.write(project, "adapters/orders/orders-impl.js", "function getOrders(id) {\n\treturn { id : id };\n}\n");
		TestProjects.joinJobs();
		IMarker[] markers = markers(project, "orders");
		assertEquals(1, markers.length);
		assertEquals("Function addOrder is not implemented in orders-impl.js", markers[0].getAttribute(IMarker.MESSAGE));
		// The marker also carries a generated function skeleton that follows the procedure's
		// parameter list, here a single id.
		assertTrue(((String) markers[0].getAttribute(AdapterProblemMarker.ATTRIBUTE_JS_FUNCTION_IMPL)).contains("function addOrder(id) {"));

		// implementing it clears the marker
		TestProjects.write(project, "adapters/orders/orders-impl.js", TestProjects.read(project.getFile("adapters/orders/orders-impl.js")) + "function addOrder(id) {\n}\n");
		// Appending the missing function and rebuilding must remove the marker rather than leave
		// it or add another.
		TestProjects.joinJobs();
		assertEquals(0, markers(project, "orders").length);
	}

	@Test
	public void validationRules() throws Exception {
		IProject project = TestProjects.ralsalorProject("h8rules");
		TestProjects.write(project, "adapters/syntax/syntax.xml", xml("syntax", "get"));
		TestProjects.write(project, "adapters/syntax/syntax-impl.js", "function get(id) {\n\tvar = id;\n}\n");
		TestProjects.write(project, "adapters/noxml/noxml-impl.js", "function get(id) {}\n");
		TestProjects.write(project, "adapters/renamed/renamed.xml", xml("other", "get"));
		TestProjects.write(project, "adapters/twice/twice.xml", xml("twice", "get", "get"));
		TestProjects.write(project, "adapters/badproc/badproc.xml", xml("badproc", "get-all"));
		// The root element is never closed, so the XML is not well formed, and the marker is
		// expected on malformed.xml itself.
		TestProjects.write(project, "adapters/malformed/malformed.xml", "<adapter><name>malformed</name>");
		// Gives every XML-bearing adapter a valid script, so the only message expected for each is
		// the XML rule under test.
		for (String adapter : new String[] { "renamed", "twice", "badproc", "malformed" }) {
			TestProjects.write(project, "adapters/" + adapter + "/" + adapter + "-impl.js", "function get(id) {}\n");
		}
		TestProjects.joinJobs();

		IMarker syntax = markers(project, "syntax")[0];
		assertEquals(project.getFile("adapters/syntax/syntax-impl.js"), syntax.getResource());
		// The -1 default makes a missing line attribute fail the comparison instead of throwing.
		assertEquals(2, syntax.getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals(List.of("File 'noxml.xml' does not exist!"), messages(project, "noxml"));
		assertEquals(List.of("Adapter name 'other' defined inside the adapter xml file is different than the declared name 'renamed'"), messages(project, "renamed"));
		assertEquals(List.of("Found two procedures with the same name 'get'"), messages(project, "twice"));
		assertTrue(messages(project, "badproc").get(0).startsWith("Procedure name 'get-all' is not valid"));
		assertEquals(List.of("Adapter xml is not valid since its structure does not conform with its schema"), messages(project, "malformed"));
		assertEquals("malformed.xml", markers(project, "malformed")[0].getResource().getName());
	}
}
