package com.ralsalor.studio.plugin.wizards.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

/**
 * An abstract object which provides some common functionality to the Ralsalor wizard pages.
 */
public abstract class AbstractRalsalorWizardPage extends WizardPage {
	
    /**
     * Constructor used to invoke the wizard.
     *
     * @param pageName  The name of the wizard page.
     */
    protected AbstractRalsalorWizardPage(String pageName) {
	    
		// Construct the parent class with the specified page name.
		super(pageName);
	    
    }
    
    /**
     * Invoked from page validation to actually perform page validation and submit a status object indicating
     * the success or failure of the page validation.
     * 
     * @return Page validation status  (never <code>null</code>).
     */
    protected abstract IStatus doPageValidation();
    
    /**
     * Update the page error message if the status is an error message or a warning page message if the status is a warning. 
     * 
     * @param pageStatus The page's status object.  Never <code>null</code>.
     */
    protected final void updateStatusMessage(IStatus pageStatus) {
    
    	// Set error or warning messages and reset all messages if no error or warning message.
    	switch (pageStatus.getSeverity()) {
    	// An error is set both as the error message and as an ERROR-typed message, so it shows
    	// wherever the wizard looks for it.
    	case IStatus.ERROR :
    		setErrorMessage(pageStatus.getMessage());
    		setMessage(pageStatus.getMessage(), IMessageProvider.ERROR);
    		break;
    	case IStatus.WARNING:
    		// The error message is cleared, otherwise an earlier error would keep covering the
    		// warning.
    		setErrorMessage(null);
    		setMessage(pageStatus.getMessage(), IMessageProvider.WARNING);
    		break;
    	default:
    		// Any other severity, INFO and CANCEL included, clears both messages.
    		setErrorMessage(null);
    		setMessage(null);
    	}
    	
    }
    
    /**
     * This method provides a uniform algorithm to call page validation.
     */
    protected final void validatePage() {
    	
    	// Perform page level validation.
    	IStatus pageStatus = doPageValidation();
    	
    	// Update the page error or warning message as this is the visible artifact.
    	updateStatusMessage(pageStatus);
 
    	// Set the page completion if the page status severity is not an error.
    	setPageComplete(pageStatus.getSeverity() != IStatus.ERROR);
	
    }
}
