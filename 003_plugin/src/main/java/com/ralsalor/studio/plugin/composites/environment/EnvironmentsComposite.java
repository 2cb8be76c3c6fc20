/*
 * Builds the "Create folders for:" checkbox grid of the new environment wizard, with one block for
 * each requested category in the fixed order mobile, desktop, web. Each block is a header label
 * followed by one row for each environment display name. Every row is a checkbox with an optional
 * icon, an empty error label and a deprecation label, and it is recorded as an
 * OptimizationEnvironment in creation order. The visibility setters walk those records and map
 * each button's text back to an Environment through EnvironmentUtils to pick the rows of a
 * category. Checkbox clicks go to the page's selection handler; boxes start unchecked and
 * disabled.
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

public class EnvironmentsComposite extends Composite {

	/**
	 * One entry for each created row, filled only by createEnvironmentButton during construction;
	 * the setters iterate this list instead of the widget tree.
	 */
	private final List<OptimizationEnvironment> optimizationEnvironments = new ArrayList<OptimizationEnvironment>();
	private NewEnvironmentPage.EnvironmentCheckBoxSelectionHandler environmentCheckBoxSelectionHandler;
	/**
	 * DEPRECATED and DEPRECATED_END wrap a deprecation note, and the asterisk matches the one that
	 * opens the note in FootNoteComposite.
	 */
	private static final String DEPRECATED =" (Deprecated*";
    private static final String DEPRECATED_END =")";
    /**
     * Header labels stay null for categories missing from the constructor's set, which is why each
     * setter checks them before use.
     */
    private Label mobileCategoryLabel;
    private Label desktopCategoryLabel;
    private Label webCategoryLabel;

	public EnvironmentsComposite(Composite parent, int style, Collection<Environment.EnvironmentCategory> envs, NewEnvironmentPage.EnvironmentCheckBoxSelectionHandler environmentCheckBoxSelectionHandler) {
		super(parent, style);
		this.environmentCheckBoxSelectionHandler = environmentCheckBoxSelectionHandler;
		// The rows are built once here and nothing in this class rebuilds them, so the category
		// set is fixed for the widget's life.
		addControl(parent, envs);
	}
	
	private void addControl(Composite parent, Collection<Environment.EnvironmentCategory> envs) {
		Font font = getFont();
		
		// The group is created as a child of parent rather than of this composite, and it spans
		// two columns of the parent's grid.
		Composite environmentsOptimizationGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0; 
		layout.marginHeight = 0;
		environmentsOptimizationGroup.setLayout(layout);
		GridData optimizationGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		optimizationGroupGridData.horizontalSpan = 2;
		environmentsOptimizationGroup.setLayoutData(optimizationGroupGridData);
		environmentsOptimizationGroup.setFont(font);

		Label optimizeForLabel = new Label(environmentsOptimizationGroup, SWT.NONE);
		optimizeForLabel.setFont(font);
		optimizeForLabel.setText("Create folders for:");

		Composite optimizationEnvs = new Composite(environmentsOptimizationGroup, SWT.NONE);
		GridLayout envsLayout = new GridLayout();
		envsLayout.marginHeight = 0;
		envsLayout.marginTop = 0;
		envsLayout.marginLeft = 30;
		// Three columns match the three widgets each row adds (checkbox, error label, deprecation
		// label), so every environment takes exactly one grid row and the headers span all three.
		envsLayout.numColumns = 3;
		optimizationEnvs.setLayout(envsLayout);
		optimizationEnvs.setFont(font);

		// A category block is added only when it was requested, and the block order here is also
		// the order of the recorded rows.
		if(envs.contains(Environment.EnvironmentCategory.MOBILE)){
		    mobileCategoryLabel = new Label(optimizationEnvs, SWT.NONE);
			createEnvironmentCategoryHeader(Environment.EnvironmentCategory.MOBILE.getName(), optimizationEnvs, mobileCategoryLabel);
			for (String mobileOptimization: EnvironmentUtils.getMobileEnvironmentsDisplayNames()) {
				createEnvironmentButton(mobileOptimization, optimizationEnvs);
			}
		}

		if(envs.contains(Environment.EnvironmentCategory.DESKTOP)){
		    desktopCategoryLabel = new Label(optimizationEnvs, SWT.NONE);
			createEnvironmentCategoryHeader(Environment.EnvironmentCategory.DESKTOP.getName(), optimizationEnvs, desktopCategoryLabel);
			for (String desktopOptimization: EnvironmentUtils.getDesktopEnvironmentsDisplayNames()) {
				createEnvironmentButton(desktopOptimization, optimizationEnvs);
			}
		}
		
		if(envs.contains(Environment.EnvironmentCategory.WEB)){
		    webCategoryLabel = new Label(optimizationEnvs, SWT.NONE);
			createEnvironmentCategoryHeader(Environment.EnvironmentCategory.WEB.getName(), optimizationEnvs, webCategoryLabel);
			for (String webOptimization: EnvironmentUtils.getWebEnvironmentsDisplayNames()) {
				createEnvironmentButton(webOptimization, optimizationEnvs);
			}
		}
	}
	
	/**
	 * Returns the live internal list, not a copy, so callers read and can change the same rows
	 * that the setters walk.
	 */
	public List<OptimizationEnvironment> getOptimizationEnvironments() {
		return optimizationEnvironments;
	}

    /**
     * The header label is toggled only when MOBILE was requested at construction; no setter in
     * this class ever touches the rows' error labels.
     */
    public void setMobileCategoryVisible(boolean visible) {
        if(mobileCategoryLabel != null){
            mobileCategoryLabel.setVisible(visible);
        }
        // Like the web and desktop setters, the flag reaches every mobile checkbox; isShell is
        // false, so none is left hidden for a shell.
        setCategoryVisible(Environment.EnvironmentCategory.MOBILE, visible);
        setMobileCategoryVisible(visible, false);
    }

	/**
	 * Only changes the listed Windows Phone and BlackBerry buttons, hiding them when isShell is
	 * true or visible is false and showing them otherwise.
	 */
	public void setMobileCategoryVisible(boolean visible, boolean isShell) {
        for(OptimizationEnvironment env: optimizationEnvironments){
            Button button = env.getOptimizationButton();
            // The lookup relies on the button text still equaling the display name it was built
            // with; unlike setCategoryVisible, this pass leaves deprecation labels as they are.
            String envFolderName = EnvironmentUtils.getEnvironmentByDisplayName(button.getText()).getId();
            Environment optimization = Environment.get(envFolderName);
            if(Environment.WINDOWSPHONE8.equals(optimization) || Environment.WINDOWSPHONE.equals(optimization) || Environment.BLACKBERRY.equals(optimization) || Environment.BLACKBERRY10.equals(optimization)){
                button.setVisible(visible && !isShell);
            }
        }
    }

    public void setWebCategoryVisible(boolean visible){
        if(webCategoryLabel != null){
            webCategoryLabel.setVisible(visible);
        }
        setCategoryVisible(Environment.EnvironmentCategory.WEB, visible);
    }
	
    public void setDesktopCategoryVisible(boolean visible){
        if(desktopCategoryLabel != null){
            desktopCategoryLabel.setVisible(visible);
        }
        setCategoryVisible(Environment.EnvironmentCategory.DESKTOP, visible);
    }
    
    /**
     * Matches rows by comparing each environment's category with the given one, then sets the
     * checkbox and its deprecation label together. For example, hiding WEB leaves the mobile and
     * desktop rows untouched.
     */
    public void setCategoryVisible(Environment.EnvironmentCategory category, boolean visible){
        for(OptimizationEnvironment env: optimizationEnvironments){
            Button button = env.getOptimizationButton();
            Label deprecationLabel = env.getDeprecationMessageLabel();
            String envFolderName = EnvironmentUtils.getEnvironmentByDisplayName(button.getText()).getId();
            Environment optimization = Environment.get(envFolderName);
            if(optimization.getEnvironmentCategory().equals(category)){
                button.setVisible(visible);
                deprecationLabel.setVisible(visible);
            }
        }
    }
    
    private void createEnvironmentCategoryHeader(String categoryHeader, Composite optimizationEnvs, Label categoryLabel){
		Font font = optimizationEnvs.getFont();
		categoryLabel.setFont(font);
		categoryLabel.setText(categoryHeader);
		// With marginLeft 30 on the grid and an indent of -15, a header starts 15 pixels right of
		// the grid's left edge and 15 pixels left of the checkboxes, on a row of its own.
		GridData gridData = new GridData(GridData.FILL_VERTICAL);
		gridData.horizontalSpan = 3;
		gridData.horizontalIndent = -15;
		categoryLabel.setLayoutData(gridData);
    }
    
    private void createEnvironmentButton(String optimizationName, Composite optimizationEnvs){
    	Font font = optimizationEnvs.getFont();
		Button button = new Button(optimizationEnvs, SWT.CHECK);
		button.setText(optimizationName);
		// Rows start unchecked and disabled, and nothing in this class enables them.
		button.setSelection(false);
		button.setEnabled(false);
		setButtonImage(button, optimizationName);
		// Plain selection and default selection both call the same handler, which must be non-null
		// by the first click.
		button.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				environmentCheckBoxSelectionHandler.handleCheckBoxSelected();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				environmentCheckBoxSelectionHandler.handleCheckBoxSelected();
			}
		});

		// Middle column: it starts with no text and this class never sets any; callers reach it
		// through getOptimizationErrorMessage.
		Label optimizationErrorMessage = new Label(optimizationEnvs, SWT.NONE);
		optimizationErrorMessage.setFont(font);
		optimizationErrorMessage.setForeground(optimizationEnvs.getFont().getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
		Label deprecationLabel = new Label(optimizationEnvs, SWT.NONE);
		deprecationLabel.setFont(font);
		Environment env = EnvironmentUtils.getEnvironmentByDisplayName(optimizationName);
		// For a deprecated environment with message "m" the label reads " (Deprecated* - m)"; with
		// an empty message it reads " (Deprecated*)".
		if(env.isDeprecated()){
		    String deprecatedMessage = DEPRECATED;
		    if(env.getDeprecatedMessage().length() > 0){
		        deprecatedMessage = deprecatedMessage + " - " + env.getDeprecatedMessage();
		    }
		    deprecatedMessage = deprecatedMessage + DEPRECATED_END;
		    deprecationLabel.setText(deprecatedMessage);
		}else{
		    // Non-deprecated rows still get an empty label, so the third column stays filled and
		    // the grid rows stay aligned.
		    deprecationLabel.setText("");
		}
		deprecationLabel.setForeground(font.getDevice().getSystemColor(SWT.COLOR_DARK_GRAY));
		deprecationLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The row is recorded only after all three of its widgets exist, in the same order the
		// rows appear in the grid.
		optimizationEnvironments.add(new OptimizationEnvironment(button, optimizationErrorMessage, deprecationLabel));
    }
	
	
	
	private void setButtonImage(Button button, String optimization){
		Environment env = EnvironmentUtils.getEnvironmentByDisplayName(optimization);
		ImageDescriptor imageDesc = PluginUtils.getEnvironmentImageDescriptor(env.getId());
		// Environments without an image descriptor show text only. The image created here is
		// disposed with its button.
		if (imageDesc != null) {
			Image image = imageDesc.createImage();
			button.setImage(image);
			button.addDisposeListener(e -> image.dispose());
		}
	}
}
