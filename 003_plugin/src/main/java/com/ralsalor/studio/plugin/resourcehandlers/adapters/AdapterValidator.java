/*
 * Checks a parsed adapter model in a fixed order. First the model must exist, then its name must
 * be a legal identifier that matches the expected adapter name, and finally every procedure name
 * must be unique and legal. Each check throws a private unchecked exception on failure, and
 * validateAdapter catches it and turns it into a result with a success flag and message. No checks
 * run after the first failure.
 */
package com.ralsalor.studio.plugin.resourcehandlers.adapters;

import com.ralsalor.integration.schema.AdapterType;
import com.ralsalor.integration.schema.JavaScriptProcedure;
import com.ralsalor.studio.plugin.utils.IdentifierValidity;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterValidator {

    /**
     * Serves only as internal control flow, since it is thrown only by private checks reached
     * through validateAdapter, which catches it.
     */
    private static class ValidationException extends RuntimeException {

        public ValidationException( final String message ) {
            super( message );
        }

    }

    private final AdapterType adapterModel;
    private final String adapterName;
    /**
     * Holds the message of the failing check; null means every check passed.
     */
    private String errorMessage;

    public AdapterValidator( final AdapterType adapterModel, final String adapterName ) {
        this.adapterModel = adapterModel;
        this.adapterName = adapterName;
        errorMessage = null;
    }

    public AdapterValidationResult validateAdapter() {
        try {
            // Must run first, because the following steps dereference the model.
            validateAdapterModelIsNotNull( adapterModel );
            validateAdapterName( adapterModel.getName() );
            validateProcedures( adapterModel.getProcedure() );
        } catch ( ValidationException e ) {
            errorMessage = e.getMessage();
        }
        return new AdapterValidationResult( errorMessage == null, errorMessage );
    }

    private void validateAdapterModelIsNotNull( final AdapterType adapterModel ) {
        if ( adapterModel == null ) {
            throw new ValidationException( "Adapter xml is not valid since its structure does not conform with its schema" );
        }
    }

    private void validateAdapterName( final String adapterNameFromModel ) {
        // Validate that the adapter name is a valid value
        IdentifierValidity validity = PluginUtils.isValidIdentifier( adapterNameFromModel );
        if ( !validity.isSuccess() ) {
            throw new ValidationException( "Adapter name '" + adapterNameFromModel + "' is not valid: " + validity.getMessage() );
        }
        // Validate that the adapter name is identical to the adapter file name
        if ( !adapterNameFromModel.equals( adapterName ) ) {
            throw new ValidationException( "Adapter name '" + adapterNameFromModel + "' defined inside the adapter xml file is different than the declared name '" 
                    + adapterName + "'" );
        }
    }

    private void validateProcedures( final List<JavaScriptProcedure> proceduresList ) {
        // Shared across the loop, so each procedure is checked against the names of the procedures
        // before it.
        Set<String> procedureNames = new HashSet<String>();
        for ( JavaScriptProcedure procedure : proceduresList ) {
            validateProcedure( procedure, procedureNames );
        }
    }

    private void validateProcedure( final JavaScriptProcedure procedure, final Set<String> procedureNames ) {
        validateProcedureName( procedure, procedureNames );
    }

    private void validateProcedureName( final JavaScriptProcedure procedure, final Set<String> procedureNames ) {
        String procedureName = procedure.getName();
        // Uniqueness is checked before legality, so a repeated illegal name is reported as a
        // duplicate. For example, two procedures named getData produce "Found two procedures with
        // the same name 'getData'".
        validateProcedureNameIsUnique( procedureNames, procedureName );
        validateProcedureNameIsLegal( procedureName );
    }

    private void validateProcedureNameIsLegal( final String procedureName ) {
        IdentifierValidity validity;
        validity = PluginUtils.isValidIdentifier( procedureName );
        if ( !validity.isSuccess() ) {
            throw new ValidationException( "Procedure name '" + procedureName + "' is not valid: " + validity.getMessage() );
        }
    }

    private void validateProcedureNameIsUnique( final Set<String> procedureNames, final String procedureName ) {
        if ( procedureNames.contains( procedureName ) ) {
            throw new ValidationException( "Found two procedures with the same name '" + procedureName + "'" );
        }
        procedureNames.add( procedureName );
    }

}
