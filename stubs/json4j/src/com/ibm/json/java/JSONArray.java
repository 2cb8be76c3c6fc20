// Stand-in for the maker's JSON library com.ibm.json.java (JSON4J, not served by Maven Central).
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A JSON array as a raw list. Parsed whole numbers are Long, other numbers Double, booleans Boolean.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class JSONArray extends ArrayList implements JSONArtifact {

	public static JSONArray parse(String text) throws IOException {
		return parse(new StringReader(text));
	}

	/**
	 * Reads UTF-8 text; the stream is left open.
	 */
	public static JSONArray parse(InputStream in) throws IOException {
		return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static JSONArray parse(Reader reader) throws IOException {
		Object value = JSON.parse(reader);
		if (!(value instanceof JSONArray)) {
			throw new IOException("JSON text is not an array");
		}
		return (JSONArray) value;
	}

	@Override
	public String serialize(boolean pretty) {
		return JSON.write(this, pretty);
	}

	@Override
	public String toString() {
		return serialize(false);
	}
}
