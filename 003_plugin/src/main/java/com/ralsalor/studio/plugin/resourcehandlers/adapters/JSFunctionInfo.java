/*
 * Pairs a JavaScript function's name with its implementation text; both are set once in the
 * constructor and only read afterward.
 */
package com.ralsalor.studio.plugin.resourcehandlers.adapters;

public class JSFunctionInfo {
    private String functionName; 
    private String implementation;
    
    public JSFunctionInfo( String functionName, String implementation ) {
        super();
        this.functionName = functionName;
        this.implementation = implementation;
    }

    public String getFunctionName() {
        return functionName;
    }
    
    public String getImplementation() {
        return implementation;
    }
}
