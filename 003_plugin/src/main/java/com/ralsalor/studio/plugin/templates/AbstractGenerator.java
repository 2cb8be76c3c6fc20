/*
 * Supplies stateless helpers for JavaScript generators: procedure names and descriptions, default
 * parameter descriptions, comma-joined parameter lists and word wrapping. Wrapping runs
 * toMultiline to normalise whitespace, then the recursive breakTextToLines, which appends to one
 * shared list.
 */
package com.ralsalor.studio.plugin.templates;

import com.ralsalor.integration.schema.AbstractProcedure;
import com.ralsalor.integration.schema.JavaScriptFunction;
import com.ralsalor.integration.schema.JavaScriptProcedure;
import com.ralsalor.integration.schema.ParameterType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Base class for JavaScript code generators.
 */
public class AbstractGenerator {

    protected boolean isJavaScriptProcedure(AbstractProcedure procedure) {
        return procedure.getImplementation() instanceof JavaScriptFunction;
    }

    protected String getProcedureDescription(JavaScriptProcedure procedure) {
        return StringUtils.stripToEmpty(procedure.getDescription());
    }

    protected List<String> toMultiline(String text) {
        return toMultiline(text, 80);
    }

    protected List<String> toMultiline(String text, int preferredMaxLineLength) {
        List<String> lines = new ArrayList<String>();
        if (StringUtils.isNotBlank(text)) {
            // Each run of whitespace, newlines included, becomes one space, so input line breaks
            // are lost; null or blank text yields an empty list.
            breakTextToLines(text.replaceAll("\\p{Space}+", " "), preferredMaxLineLength, lines);
        }
        return lines;
    }

    private void breakTextToLines(String text, int preferredMaxLineLength, List<String> lines) {
        String trimmedText = text.trim();

        if (trimmedText.isEmpty())
            return;

        // Text with no space is left whole, even past the limit.
        if (trimmedText.length() > preferredMaxLineLength && trimmedText.contains(" ")) {
            // Taking limit+1 characters lets a space at index limit count, so a line can be
            // exactly limit long: with 10, 'aaaa bbbb cccc' cuts at index 9, giving 'aaaa bbbb',
            // then 'cccc'.
            String tempLine = trimmedText.substring(0, preferredMaxLineLength + 1);
            int lastBlankIndexInLine = tempLine.lastIndexOf(" ");

            if (lastBlankIndexInLine >= 0) {
                lines.add(trimmedText.substring(0, lastBlankIndexInLine).trim());
                breakTextToLines(trimmedText.substring(lastBlankIndexInLine), preferredMaxLineLength, lines);
            } else {
                // A first word longer than the limit stays whole: with 10, 'abcdefghijkl x' gives
                // 'abcdefghijkl', then 'x'.
                int firstBlankIndex = trimmedText.indexOf(" ");
                lines.add(trimmedText.substring(0, firstBlankIndex).trim());
                breakTextToLines(trimmedText.substring(firstBlankIndex), preferredMaxLineLength, lines);
            }
        } else {
            lines.add(trimmedText);
        }
    }

    protected String getParameterDescription(ParameterType parameter) {
        // Only a null or empty description falls back, so a parameter named userId gets 'The
        // userId'; whitespace-only descriptions are kept.
        return StringUtils.defaultIfEmpty(parameter.getDescription(), "The " + parameter.getName());
    }

    protected String getFunctionName(JavaScriptProcedure procedure) {
        return procedure.getName();
    }

    protected String toFunctionParameters(AbstractProcedure procedure) {
        List<String> parameterNames = new ArrayList<String>();

        if (procedure.getParameterOrUserIdParameter() != null) {
            for (ParameterType parameter : procedure.getParameterOrUserIdParameter()) {
                parameterNames.add(parameter.getName());
            }
        }

        // Names are joined with a bare comma, as 'a,b'; a null or empty list gives an empty
        // string.
        return StringUtils.join(parameterNames.toArray(), ",");
    }
}
