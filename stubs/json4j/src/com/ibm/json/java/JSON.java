// Stand-in for the maker's JSON library com.ibm.json.java (JSON4J, not served by Maven Central).
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Map;

/**
 * The reader and writer of JSON text behind JSONObject and JSONArray.
 */
final class JSON {

	private final Reader in;
	// the character after the ones read, -1 at the end of the text
	private int next;

	private JSON(Reader in) throws IOException {
		this.in = in;
		next = in.read();
	}

	/**
	 * The whole text as one value of the given type.
	 */
	static <T> T parse(Reader reader, Class<T> type) throws IOException {
		JSON parser = new JSON(reader);
		Object value = parser.value();
		parser.skipSpace();
		if (parser.next != -1) {
			throw error("text after the value");
		}
		if (!type.isInstance(value)) {
			throw error("not a " + type.getSimpleName());
		}
		return type.cast(value);
	}

	private static IOException error(String what) {
		return new IOException("Invalid JSON: " + what);
	}

	private int read() throws IOException {
		int c = next;
		next = in.read();
		return c;
	}

	private void skipSpace() throws IOException {
		while (next == ' ' || next == '\t' || next == '\n' || next == '\r') {
			read();
		}
	}

	private void expect(char c) throws IOException {
		skipSpace();
		if (read() != c) {
			throw error("'" + c + "' expected");
		}
	}

	@SuppressWarnings("unchecked")
	private Object value() throws IOException {
		skipSpace();
		if (next == '{') {
			read();
			JSONObject object = new JSONObject();
			skipSpace();
			if (next != '}') {
				do {
					skipSpace();
					if (next != '"') {
						throw error("key expected");
					}
					String key = string();
					expect(':');
					object.put(key, value());
					skipSpace();
				} while (next == ',' && read() == ',');
			}
			expect('}');
			return object;
		}
		if (next == '[') {
			read();
			JSONArray array = new JSONArray();
			skipSpace();
			if (next != ']') {
				do {
					array.add(value());
					skipSpace();
				} while (next == ',' && read() == ',');
			}
			expect(']');
			return array;
		}
		if (next == '"') {
			return string();
		}
		StringBuilder word = new StringBuilder();
		while (next != -1 && "{}[]:,\" \t\r\n".indexOf(next) < 0) {
			word.append((char) read());
		}
		return literal(word.toString());
	}

	private static Object literal(String word) throws IOException {
		switch (word) {
		case "true":
			return Boolean.TRUE;
		case "false":
			return Boolean.FALSE;
		case "null":
			return null;
		}
		if (!word.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
			throw error("unexpected '" + word + "'");
		}
		if (word.matches("-?[0-9]+")) {
			try {
				return Long.valueOf(word);
			} catch (NumberFormatException tooBig) {
				// falls through to Double
			}
		}
		return Double.valueOf(word);
	}

	private String string() throws IOException {
		read();
		StringBuilder s = new StringBuilder();
		for (int c = read(); c != '"'; c = read()) {
			if (c == -1) {
				throw error("unterminated string");
			}
			if (c == '\\') {
				c = read();
				switch (c) {
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					char[] hex = new char[4];
					for (int i = 0; i < 4; i++) {
						hex[i] = (char) read();
					}
					try {
						c = Integer.parseInt(new String(hex), 16);
					} catch (NumberFormatException e) {
						throw error("bad \\u escape");
					}
					break;
				case '"': case '\\': case '/':
					break;
				default:
					throw error("bad escape");
				}
			}
			s.append((char) c);
		}
		return s.toString();
	}

	/**
	 * Maps become objects, collections arrays, numbers, booleans and null stay bare, anything else
	 * is written as a string.
	 */
	static String write(Object value, boolean pretty) {
		StringBuilder out = new StringBuilder();
		write(out, value, pretty ? "\n" : null);
		return out.toString();
	}

	// indent is null for compact text, else a newline and the indentation of the current level
	private static void write(StringBuilder out, Object value, String indent) {
		if (value instanceof Map || value instanceof Collection) {
			boolean isMap = value instanceof Map;
			Collection<?> items = isMap ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value;
			String inner = indent == null ? null : indent + "  ";
			out.append(isMap ? '{' : '[');
			int count = 0;
			for (Object item : items) {
				if (count++ > 0) {
					out.append(',');
				}
				if (inner != null) {
					out.append(inner);
				}
				if (isMap) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
					quote(out, String.valueOf(entry.getKey()));
					out.append(inner == null ? ":" : ": ");
					item = entry.getValue();
				}
				write(out, item, inner);
			}
			if (count > 0 && indent != null) {
				out.append(indent);
			}
			out.append(isMap ? '}' : ']');
		} else if (value == null || value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			quote(out, value.toString());
		}
	}

	private static void quote(StringBuilder out, String s) {
		out.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			case '\b': out.append("\\b"); break;
			case '\f': out.append("\\f"); break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}
}
