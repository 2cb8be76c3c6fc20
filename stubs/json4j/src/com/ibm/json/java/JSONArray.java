// Stand-in for the maker's JSON library com.ibm.json.java (JSON4J, not served by Maven Central).
package com.ibm.json.java;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A JSON array as a raw list. Parsed whole numbers are Long, other numbers Double, booleans Boolean.
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class JSONArray extends ArrayList implements JSONArtifact {

	public static JSONArray parse(String text) throws IOException {
		return JSON.parse(new StringReader(text), JSONArray.class);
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
