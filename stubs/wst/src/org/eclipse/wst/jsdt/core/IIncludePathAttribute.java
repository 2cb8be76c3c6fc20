// Stand-in for Eclipse WST JSDT's IIncludePathAttribute (not served by Maven Central): an extra
// name/value attribute of an include path entry.
package org.eclipse.wst.jsdt.core;

public interface IIncludePathAttribute {
}
