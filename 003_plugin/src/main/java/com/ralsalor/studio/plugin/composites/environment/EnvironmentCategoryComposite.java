/*
 * Builds one titled column of environment checkboxes for the new-environment wizard page. The
 * constructor sets a two-column grid, adds a header label spanning both columns, then asks the
 * subclass hook for display names. For each name it adds a checkbox, a dark-gray message label and
 * a hidden deprecation label, and records the three in an OptimizationEnvironment. Checkbox
 * selections are forwarded to the page's handler, and getOptimizationEnvironments hands callers
 * the recorded widgets.
 */
package com.ralsalor.studio.plugin.composites.environment;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.environmentmanager.EnvironmentUtils;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.studio.plugin.wizards.newenvironment.NewEnvironmentPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class EnvironmentCategoryComposite extends Composite {

	/**
	 * Filled during construction in the order the display names are returned, one entry per
	 * checkbox; the getter returns this same list, not a copy.
	 */
	protected final List<OptimizationEnvironment> optimizationEnvironments = new ArrayList<OptimizationEnvironment>();
	
	protected String categoryName;
	
	private NewEnvironmentPage.EnvironmentCheckBoxSelectionHandler environmentCheckBoxSelectionHandler;

	public EnvironmentCategoryComposite(Composite parent, String categoryName, final NewEnvironmentPage.EnvironmentCheckBoxSelectionHandler environmentCheckBoxSelectionHandler) {
		super(parent, SWT.NONE);
		this.categoryName = categoryName;
		this.environmentCheckBoxSelectionHandler = environmentCheckBoxSelectionHandler;
		
		// Invokes the subclass's getEnvironmentDisplayNames while the subclass is still being
		// constructed; parent is passed along, but every widget is created on this composite.
		addCategory(parent);
		
	}
	
	
	protected abstract Collection<String> getEnvironmentDisplayNames();
	
	
	private void addCategory(Composite parent) {
		GridLayout envsLayout = new GridLayout();
		envsLayout.marginLeft = 30;
		envsLayout.marginHeight = 0;
		envsLayout.marginTop = 0;
		// Each row holds a checkbox and its message label; the header fills both cells of its own
		// row.
		envsLayout.numColumns = 2;
		setLayout(envsLayout);

		setLayoutData(new GridData(GridData.FILL_VERTICAL));

		createEnvironmentCategoryHeader(categoryName, this);
		for (String displayName : getEnvironmentDisplayNames()) {
			createEnvironmentButton(displayName, this);
		}
		
	}
	
	private void createEnvironmentCategoryHeader(final String categoryHeader, final Composite optimizationEnvs) {
		Font font = optimizationEnvs.getFont();
		final Label categoryLabel = new Label(optimizationEnvs, SWT.NONE);
		categoryLabel.setFont(font);
		categoryLabel.setText(categoryHeader);

		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.horizontalSpan = 2;
		// A negative indent pulls the header 15 pixels left into the 30-pixel left margin, so it
		// sits outdented above the checkboxes.
		gridData.horizontalIndent = -15;
		categoryLabel.setLayoutData(gridData);
		
	}
	
	private void createEnvironmentButton(final String optimizationName, final Composite optimizationEnvs) {
		Font font = optimizationEnvs.getFont();
		final Button button = new Button(optimizationEnvs, SWT.CHECK);
		button.setText(optimizationName);
		button.setSelection(false);
		// Every checkbox starts unchecked and disabled; nothing in this class enables or checks
		// it.
		button.setEnabled(false);
		setButtonImage(button, optimizationName);
		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Plain and default selection both notify the page, so either way of toggling
				// reaches the same handler.
				environmentCheckBoxSelectionHandler.handleCheckBoxSelected();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				environmentCheckBoxSelectionHandler.handleCheckBoxSelected();
			}
		});

		// Fills the second cell of the row next to the checkbox and starts with no text.
		Label optimizationErrorMessage = new Label(optimizationEnvs, SWT.NONE);
		optimizationErrorMessage.setFont(font);
		optimizationErrorMessage.setForeground(optimizationEnvs.getFont()
				.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));

		// An empty deprecation label, left out of the two-column layout.
		Label deprecationLabel = new Label(optimizationEnvs, SWT.NONE);
		// With exclude set, the grid layout skips this label, so it takes no cell and the
		// two-column rows stay aligned.
		GridData excluded = new GridData();
		excluded.exclude = true;
		deprecationLabel.setLayoutData(excluded);
		optimizationEnvironments.add(new OptimizationEnvironment(button,
				optimizationErrorMessage, deprecationLabel));

	}
	
	private void setButtonImage(final Button button, final String optimization) {
		// The display name is expected to resolve to an environment, since getId is called on the
		// result without a check.
		Environment env = EnvironmentUtils.getEnvironmentByDisplayName(optimization);
		ImageDescriptor imageDesc = PluginUtils.getEnvironmentImageDescriptor(env.getId());
		// An environment without an image still gets a checkbox, just with no icon. The image is
		// disposed with its button.
		if (imageDesc != null) {
			Image image = imageDesc.createImage();
			button.setImage(image);
			button.addDisposeListener(e -> image.dispose());
		}
	}

	public List<OptimizationEnvironment> getOptimizationEnvironments() {
		return optimizationEnvironments;
	}

}
