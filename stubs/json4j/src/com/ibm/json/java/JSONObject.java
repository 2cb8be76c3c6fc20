// Stand-in for the maker's JSON library com.ibm.json.java (JSON4J, not served by Maven Central).
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A JSON object as a raw map. Parsed whole numbers are Long, other numbers Double, booleans Boolean.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class JSONObject extends HashMap implements JSONArtifact {

	public static JSONObject parse(String text) throws IOException {
		return JSON.parse(new StringReader(text), JSONObject.class);
	}

	/**
	 * Reads UTF-8 text; the stream is left open.
	 */
	public static JSONObject parse(InputStream in) throws IOException {
		return JSON.parse(new InputStreamReader(in, StandardCharsets.UTF_8), JSONObject.class);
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
