// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.invoke;

import com.ralsalor.server.bundle.api.RalsalorBundles;
import com.ralsalor.server.integration.api.DataAccessService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A deployed adapter archive run with Rhino: its &lt;name&gt;-impl.js with WL.Server, whose SQL calls
 * go over JDBC and whose HTTP calls go to the connectionPolicy of its &lt;name&gt;.xml.
 */
public class DeployedAdapter {

	// WL.Server over the back-end functions __sql(statement, values) and __http(options)
	private static final String WL_SERVER = "var WL = { Server : {\n"
			+ "createSQLStatement : function (sql) { return sql; },\n"
			+ "invokeSQLStatement : function (o) { return __sql(o.preparedStatement, o.parameters || []); },\n"
			+ "invokeSQLStoredProcedure : function (o) { var p = o.parameters || [], marks = [];\n"
			+ "  for (var i = 0; i < p.length; i++) { marks.push('?'); }\n"
			+ "  return __sql('{call ' + o.procedure + '(' + marks.join(', ') + ')}', p); },\n"
			+ "invokeHttp : function (o) { return __http(o); },\n"
			+ "invokeCastIron : function (o) { return __http(o); } } };\n"
			// calls a procedure or WL.Server function with the JSON array of its arguments
			+ "function __call(name, args) {\n"
			+ "  var f = name.indexOf('WL.Server.') == 0 ? WL.Server[name.substring(10)] : this[name];\n"
			+ "  if (typeof f != 'function') { throw new Error('The adapter has no function ' + name); }\n"
			+ "  var result = f.apply(null, JSON.parse(args));\n"
			+ "  if (result === null || typeof result != 'object' || result instanceof Array) { result = { result : result }; }\n"
			+ "  if (result.isSuccessful === undefined) { result.isSuccessful = true; }\n"
			+ "  if (result.statusCode === undefined) { result.statusCode = 200; result.statusReason = 'OK'; }\n"
			+ "  return JSON.stringify(result); }\n";

	private final Map<String, byte[]> files = new HashMap<>();
	private final String name;
	private final Element policy;
	private final int timeoutMillis;

	/**
	 * @param archive adapters/&lt;name&gt;.adapter under ralsalor.home
	 */
	public DeployedAdapter(File archive, int timeoutSeconds) throws Exception {
		try (ZipFile zip = new ZipFile(archive)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				files.put(new File(entry.getName()).getName(), zip.getInputStream(entry).readAllBytes());
			}
		}
		name = archive.getName().substring(0, archive.getName().length() - ".adapter".length());
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(name + ".xml")));
		policy = (Element) xml.getElementsByTagName("connectionPolicy").item(0);
		timeoutMillis = timeoutSeconds * 1000;
	}

	/**
	 * Runs a procedure, or "WL.Server.&lt;function&gt;", with the JSON array of its arguments.
	 *
	 * @return the JSON text of its result, with isSuccessful and statusCode
	 */
	public String call(String function, String arguments) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_1_8);
			ScriptableObject scope = cx.initStandardObjects();
			scope.put("__sql", scope, new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
					return sql(cx, ScriptableObject.getTopLevelScope(scope), Context.toString(args[0]), (NativeArray) args[1]);
				}
			});
			scope.put("__http", scope, new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
					return http(cx, ScriptableObject.getTopLevelScope(scope), (Scriptable) args[0]);
				}
			});
			cx.evaluateString(scope, WL_SERVER, "WL.Server", 1, null);
			cx.evaluateString(scope, new String(files.get(name + "-impl.js"), StandardCharsets.UTF_8), name + "-impl.js", 1, null);
			Function call = (Function) scope.get("__call", scope);
			return Context.toString(call.call(cx, scope, scope, new Object[] { function, arguments }));
		} finally {
			Context.exit();
		}
	}

	// the rows as resultSet, or else the update count as updateStatementResult.updateCount
	private Scriptable sql(Context cx, Scriptable scope, String statement, NativeArray parameters) {
		Object[] values = new Object[(int) parameters.getLength()];
		for (int i = 0; i < values.length; i++) {
			Object v = parameters.get(i, parameters);
			if (v instanceof Number) {
				double d = ((Number) v).doubleValue();
				values[i] = d == Math.rint(d) ? (Object) (long) d : d;
			} else {
				values[i] = v instanceof Boolean ? v : v == null || v instanceof Undefined ? null : Context.toString(v);
			}
		}
		RalsalorBundles bundles = RalsalorBundles.getInstance();
		DataAccessService data = bundles.getDataAccessService();
		Scriptable result = cx.newObject(scope);
		try (Connection connection = data.getConnection(bundles.getProjectClassLoader(), text("driver"), text("url"), text("user"), text("password"))) {
			Object out = data.execute(connection, statement, values);
			if (out instanceof List) {
				List<Object> rows = new ArrayList<>();
				for (Object row : (List<?>) out) {
					Scriptable jsRow = cx.newObject(scope);
					for (Map.Entry<?, ?> column : ((Map<?, ?>) row).entrySet()) {
						Object v = column.getValue();
						ScriptableObject.putProperty(jsRow, (String) column.getKey(), v == null || v instanceof Number || v instanceof Boolean ? v : v.toString());
					}
					rows.add(jsRow);
				}
				ScriptableObject.putProperty(result, "resultSet", cx.newArray(scope, rows.toArray()));
			} else {
				Scriptable update = cx.newObject(scope);
				ScriptableObject.putProperty(update, "updateCount", out);
				ScriptableObject.putProperty(result, "updateStatementResult", update);
			}
		} catch (Exception e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		return result;
	}

	// the reply's body (JSON, or XML after the xsl transformation, as objects) with its status and headers
	private Scriptable http(Context cx, Scriptable scope, Scriptable options) {
		try {
			String path = string(options, "path", "");
			URL url = new URL(text("protocol"), text("domain"), Integer.parseInt(text("port")), (path.startsWith("/") ? "" : "/") + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(string(options, "method", "get").toUpperCase());
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			Object body = ScriptableObject.getProperty(options, "body");
			if (body instanceof Scriptable) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", string((Scriptable) body, "contentType", "text/plain"));
				try (OutputStream out = connection.getOutputStream()) {
					out.write(string((Scriptable) body, "content", "").getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] reply = in == null ? new byte[0] : in.readAllBytes();
			String type = string(options, "returnedContentType", "");
			Scriptable result = cx.newObject(scope);
			if (reply.length == 0) {
				// no body
			} else if (type.equalsIgnoreCase("json")) {
				Object parsed = ScriptableObject.callMethod((Scriptable) scope.get("JSON", scope), "parse", new Object[] { new String(reply, StandardCharsets.UTF_8) });
				if (parsed instanceof Scriptable && !(parsed instanceof NativeArray)) {
					result = (Scriptable) parsed;
				} else {
					ScriptableObject.putProperty(result, "array", parsed);
				}
			} else if (type.equalsIgnoreCase("xml")) {
				Node document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(reply));
				Object transformation = ScriptableObject.getProperty(options, "transformation");
				if (transformation instanceof Scriptable) {
					DOMResult transformed = new DOMResult();
					byte[] xsl = files.get(string((Scriptable) transformation, "xslFile", ""));
					TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(xsl))).transform(new DOMSource(document), transformed);
					document = transformed.getNode();
				}
				Element root = ((Document) document).getDocumentElement();
				ScriptableObject.putProperty(result, root.getTagName(), toJs(cx, scope, root));
			} else {
				ScriptableObject.putProperty(result, "text", new String(reply, StandardCharsets.UTF_8));
			}
			Scriptable headers = cx.newObject(scope);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					ScriptableObject.putProperty(headers, header.getKey(), String.join(", ", header.getValue()));
				}
			}
			ScriptableObject.putProperty(result, "isSuccessful", status < 400);
			ScriptableObject.putProperty(result, "statusCode", status);
			ScriptableObject.putProperty(result, "statusReason", connection.getResponseMessage());
			ScriptableObject.putProperty(result, "responseHeaders", headers);
			return result;
		} catch (Exception e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
	}

	// attributes and child elements as properties (repeated ones as arrays); a bare element is its text
	private static Object toJs(Context cx, Scriptable scope, Element element) {
		Scriptable object = cx.newObject(scope);
		NamedNodeMap attributes = element.getAttributes();
		boolean bare = attributes.getLength() == 0;
		for (int i = 0; i < attributes.getLength(); i++) {
			ScriptableObject.putProperty(object, attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				bare = false;
				Element child = (Element) children.item(i);
				Object value = toJs(cx, scope, child);
				Object previous = ScriptableObject.getProperty(object, child.getTagName());
				if (previous instanceof NativeArray) {
					((NativeArray) previous).put((int) ((NativeArray) previous).getLength(), (NativeArray) previous, value);
				} else {
					ScriptableObject.putProperty(object, child.getTagName(), previous == Scriptable.NOT_FOUND ? value : cx.newArray(scope, new Object[] { previous, value }));
				}
			}
		}
		return bare ? element.getTextContent().trim() : object;
	}

	private String text(String field) {
		if (policy == null) {
			throw new IllegalStateException("Adapter '" + name + "' has no connectionPolicy");
		}
		NodeList nodes = policy.getElementsByTagName(field);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static String string(Scriptable object, String property, String defaultValue) {
		Object value = ScriptableObject.getProperty(object, property);
		return value == Scriptable.NOT_FOUND || value == null || value instanceof Undefined ? defaultValue : Context.toString(value);
	}
}
