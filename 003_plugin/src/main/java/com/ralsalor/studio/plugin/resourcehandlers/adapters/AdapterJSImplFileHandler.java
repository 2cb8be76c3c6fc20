/*
 * Reads an adapter's JavaScript implementation file and compiles it with Rhino, either to list its
 * functions' names and parameter lists or only to check that it compiles. Signatures are parsed on
 * the first query and cached in a map for the life of this handler. addFunction appends raw text
 * to the file without touching that cache.
 */
package com.ralsalor.studio.plugin.resourcehandlers.adapters;

import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.debug.DebuggableScript;

/**
 * Represents the adapter JS-implementation file.
 */
public class AdapterJSImplFileHandler {

	public static final String FILE_SUFFIX = "-impl.js";	

	private final IFile adapterJSImplFile;	
	/**
	 * Null until the first query; afterwards maps each function name to its display signature.
	 */
	private Map<String,String> jsFunctionSignatures;	

	public AdapterJSImplFileHandler(IFile adapterJSImplFile){
		super();

		this.adapterJSImplFile = adapterJSImplFile;
	}

	public IFile getFile() {
		return adapterJSImplFile;
	}

	public String getFileName() {
		return adapterJSImplFile.getName();
	}

	public String getFunctionSignature( String functionName ) throws Exception {
	    loadJsFunctionSignatures();
	    return jsFunctionSignatures.get( functionName );
	}
	
	public Set<String> getFunctionNames() throws Exception {
	    loadJsFunctionSignatures();
	    return jsFunctionSignatures.keySet();
	}
	
	public void addFunction( String function ) throws UnsupportedEncodingException, CoreException {
	    // The text is appended as UTF-8 with no separator, forcing the write and keeping local
	    // history, so the caller must supply any line breaks.
	    adapterJSImplFile.appendContents( new ByteArrayInputStream( function.getBytes( "UTF-8" ) ), true, true, null );
	}
	
	private void loadJsFunctionSignatures() throws Exception {
	    if ( jsFunctionSignatures == null ) {
	        extractFunctionSignatures();
	    }
	}

    private void extractFunctionSignatures() throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = adapterJSImplFile.getContents();

            String content = PluginUtils.getContentAsString( inputStream );
            String jsFilePath = adapterJSImplFile.getLocation().toOSString();
            
            Context cx = Context.enter();
            try {
                // Level -1 selects interpreted mode, which Rhino needs for getDebuggableView to
                // return the function metadata read below.
                cx.setOptimizationLevel( -1 );
                // A compile error propagates as an exception and leaves the cache null, so the
                // next query parses the file again.
                Script script = cx.compileString( content, jsFilePath, 1, null );
                extractFunctionSignatures( Context.getDebuggableView( script ) );
            } finally {
                // Context.exit must pair with Context.enter on the same thread, which is why it
                // sits in a finally block.
                Context.exit();
            }
        } finally {
            IOUtils.closeQuietly( inputStream );
        }
    }

    private void extractFunctionSignatures( DebuggableScript debug ) {
        jsFunctionSignatures = new HashMap<String,String>();
        for ( int funcIdx = 0; funcIdx < debug.getFunctionCount(); ++funcIdx ) {
            DebuggableScript function = debug.getFunction( funcIdx );
            StringBuilder sb = new StringBuilder();
            // Remember that args contains the variable declarations not just the args
            for ( int argIdx = 0; argIdx < function.getParamCount(); ++argIdx ) {
                sb.append( function.getParamOrVarName( argIdx ) );
                if ( argIdx < function.getParamCount() - 1 ) {
                    sb.append( ", " );
                }
            }
            // For function add(a, b) the loop builds "a, b" and the entry becomes add -> "add (a,
            // b)"; a function with no parameters yields "add ()". A later function with the same
            // name replaces the earlier entry.
            String funcSignature = function.getFunctionName() + " (" + sb.toString() + ")"; 
            jsFunctionSignatures.put( function.getFunctionName(), funcSignature );
        }
    }
    
    /**
     * Validates the Javascript code.
     */
    public void validateJs() throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = adapterJSImplFile.getContents();

            String content = PluginUtils.getContentAsString( inputStream );
            String jsFilePath = adapterJSImplFile.getLocation().toOSString();

            Context cx = Context.enter();
            try {
                cx.setOptimizationLevel( -1 );
                // The script is only compiled and never executed; a syntax error surfaces as the
                // thrown exception.
                cx.compileString( content, jsFilePath, 1, null );
            } finally {
                Context.exit();
            }
        } finally {
            IOUtils.closeQuietly( inputStream );
        }
    }

}
