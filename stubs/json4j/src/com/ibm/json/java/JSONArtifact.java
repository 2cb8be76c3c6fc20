// Stand-in for the maker's JSON library com.ibm.json.java (JSON4J, not served by Maven Central).
package com.ibm.json.java;

/**
 * A JSON value that holds others: a JSONObject or a JSONArray.
 */
public interface JSONArtifact {

	/**
	 * The JSON text of this value, indented over several lines when pretty is true.
	 */
	String serialize(boolean pretty);
}
