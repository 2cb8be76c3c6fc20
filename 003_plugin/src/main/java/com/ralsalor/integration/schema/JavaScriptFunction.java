/*
 * Marks a procedure's javaScriptFunction element; none of the element's content is mapped.
 */
package com.ralsalor.integration.schema;

public class JavaScriptFunction {
}
