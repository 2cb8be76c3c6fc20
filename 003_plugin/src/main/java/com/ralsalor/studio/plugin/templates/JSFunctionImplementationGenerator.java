/*
 * Renders a JavaScript function skeleton for one procedure as text, using the base-class helpers
 * for the wrapped description, the function name and the parameter list.
 */
package com.ralsalor.studio.plugin.templates;

import com.ralsalor.integration.schema.AdapterType;
import com.ralsalor.integration.schema.JavaScriptProcedure;

public class JSFunctionImplementationGenerator extends AbstractGenerator {

    /**
     * Emits a CRLF-terminated doc comment holding the wrapped description, followed by an empty
     * function stub named after the procedure and taking its declared parameters.
     */
    public String generate(AdapterType adapterModel, JavaScriptProcedure procedure) {
        StringBuffer builder = new StringBuffer();

        builder.append("\r\n");
        builder.append("/************************************************************************\r\n");
        builder.append(" * Implementation code for procedure - '").append(procedure.getName()).append("'\r\n");
        builder.append(" *\r\n");

        // The description is wrapped at the default 80-character preference, and each line is
        // prefixed with ' * '; an empty description adds no lines.
        for (String comment : toMultiline(getProcedureDescription(procedure))) {
            builder.append(" * ").append(comment).append("\r\n");
        }

        builder.append(" *\r\n");
        builder.append(" * @return - invocationResult\r\n");
        builder.append(" */\r\n \r\n");
        // For a procedure getData taking a and b, this emits 'function getData(a,b) {'.
        builder.append("function ").append(getFunctionName(procedure)).append("(").append(toFunctionParameters(procedure)).append(") {\r\n");
        // The body is a single whitespace-only line before the closing brace, so the stub stays
        // empty.
        builder.append("\t\t  \r\n");
        builder.append("}\r\n");

        return builder.toString();
    }

}
