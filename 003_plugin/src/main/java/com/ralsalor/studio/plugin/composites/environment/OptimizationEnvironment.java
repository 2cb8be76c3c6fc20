/*
 * Holds the three widgets of one environment row built by EnvironmentsComposite: the checkbox, the
 * error-message label and the deprecation label. All fields are final and set once in the
 * constructor, and the getters return those same widget instances.
 */
package com.ralsalor.studio.plugin.composites.environment;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;

public class OptimizationEnvironment {

	private final Button optimizationButton;
	private final Label optimizationErrorMessage;
	private final Label deprecationMessage;
	
	public OptimizationEnvironment(Button optimizationButton,
			Label optimizationErrorMessage, Label deprecationMessage) {
		super();
		this.optimizationButton = optimizationButton;
		this.optimizationErrorMessage = optimizationErrorMessage;
		this.deprecationMessage = deprecationMessage;
	}

	public Button getOptimizationButton() {
		return optimizationButton;
	}

	public Label getOptimizationErrorMessage() {
		return optimizationErrorMessage;
	}
	
	public Label getDeprecationMessageLabel() {
        return deprecationMessage;
    }
	
}
