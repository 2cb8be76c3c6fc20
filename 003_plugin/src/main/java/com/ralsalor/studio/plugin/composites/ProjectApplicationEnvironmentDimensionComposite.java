package com.ralsalor.studio.plugin.composites;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.launch.preview.PreviewContributor;
import com.ralsalor.studio.plugin.launch.preview.PreviewContributorRegistry;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.utils.PluginUtils;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class ProjectApplicationEnvironmentDimensionComposite extends
		ProjectApplicationEnvironmentComposite {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(
			ProjectApplicationEnvironmentDimensionComposite.class,
			RalsalorLogger.MessagesBundles.PLUGIN);

	private static final String PREVIEW_DIMENSIONS = "Preview dimension:";
	private static final String PREVIEW_SKINS = "Skin:";
	/**
	 * Used to display the "height:" label.
	 */
	private static final String HEIGHT = "Height:";
	/**
	 * Used to display the "width:" label.
	 */
	private static final String WIDTH = "Width:";
	/**
	 * Used to display the "px" label.
	 */
	private static final String PX = "px";

	/**
	 * Used to display an error message when the input of a text field isn't of
	 * the correct type (int).
	 */
	private static final String ERROR_WRONG_DIMENSION_VALUE_FORMAT = "ERROR: Wrong dimension value format";

	/**
	 * Used to display an error message when the input of one of the text field
	 * is zero.
	 */
	private static final String ERROR_ZERO_DIMENSION_VALUE = "ERROR: Zero values are not permitted";

	/**
	 * Used to display an error message when the input of one of the text field
	 * is a negative number.
	 */
	private static final String ERROR_NEGATIVE_DIMENSION_VALUE = "ERROR: Negative values are not permitted";

	/**
	 * The error label which displays dimension validation errors.
	 */
	private Label errorLabel;

	/**
	 * Text field for the height of the preview dimension of the application.
	 */
	private Text heightText;

	/**
	 * Text field for the width of the preview dimension of the application.
	 */
	private Text widthText;

	/**
	 * Presets combo for the preview dimension of the application.
	 */
	private Combo presetsCombo;

	/**
	 * Skins combo.
	 */
	private Combo skinsCombo;

	private Composite dimComposite;
	private Composite presetsComposite;
	private Composite widthHeightComposite;
	private Composite skinsComposite;
	
	/**
	 * Set while a preset writes both fields. Without it, validation after the height update would
	 * compare the new height with the old width and switch the preset to Custom.
	 */
	private boolean inSelection = false;

	protected EnvironmentWithSkinDescriptor.Skins skins;

	public ProjectApplicationEnvironmentDimensionComposite(Composite parent,
			int style) {
		super(parent, style);

		addDimensionControl();
	}

	public abstract void heightChanged(ModifyEvent e);

	public abstract void widthChanged(ModifyEvent e);

	public abstract void presetChanged(SelectionEvent e);

	public abstract void skinChanged(SelectionEvent e);

	/**
	 * Builds a bordered box with a preset row, a skin row, and a three-column height/width grid. A
	 * red error label is placed under the grid. Preview contributors may later reshape or disable
	 * these composites.
	 */
	private void addDimensionControl() {
		// --------------Outer Dimension Composite created--------------------
		dimComposite = new Composite(this, SWT.BORDER | SWT.SHADOW_IN);
		Font font = getFont();
		Color red = font.getDevice().getSystemColor(SWT.COLOR_RED);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		dimComposite.setLayout(layout);
		GridData gridData;

		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		dimComposite.setLayoutData(gridData);
		// -------------------------------------------------------------------
		// ------------------------Presets composite created------------------
		presetsComposite = new Composite(dimComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		presetsComposite.setLayout(layout);

		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		presetsComposite.setLayoutData(gridData);

		// -------------------------------------------------------------------
		// ------------------preview dimensions control is added---------------

		Label dimensionsLabel = new Label(presetsComposite, SWT.NONE);
		dimensionsLabel.setText(PREVIEW_DIMENSIONS);
		gridData = new GridData();
		gridData.widthHint = 150;
		dimensionsLabel.setLayoutData(gridData);

		presetsCombo = new Combo(presetsComposite, SWT.READ_ONLY);

		presetsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// we don't want to do all this stuff when the presets combo is
				// disabled (w preset and height will be updated)
				if (!presetsCombo.isEnabled())
					return;

				PredefinedDimension dim;
				dim = PredefinedDimension.getByName(presetsCombo.getText());

				// Suppresses the modify listeners' validation until both fields hold the preset
				// values.
				inSelection = true;
				heightText.setText(String.valueOf(dim.getHeight()));

				widthText.setText(String.valueOf(dim.getWidth()));
				inSelection = false;

				// Runs once with both values matching the preset, so the preset stays selected and
				// the error label is hidden.
				wrongValueFormatHandler();
				presetChanged(e);

			}
		});

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		presetsCombo.setLayoutData(gridData);

		// -------------------------------------------------------------------
		// ------------------------Skins composite created------------------
		skinsComposite = new Composite(dimComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		skinsComposite.setLayout(layout);

		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		skinsComposite.setLayoutData(gridData);

		// -------------------------------------------------------------------
		// ------------------preview skins control is added---------------

		Label skinsLabel = new Label(skinsComposite, SWT.NONE);
		skinsLabel.setText(PREVIEW_SKINS);
		gridData = new GridData();
		gridData.widthHint = 150;
		skinsLabel.setLayoutData(gridData);

		skinsCombo = new Combo(skinsComposite, SWT.READ_ONLY);

		skinsCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				skinChanged(e);

			}
		});

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		skinsCombo.setLayoutData(gridData);

		// ---------------------Outer composite for width and height------------
		widthHeightComposite = new Composite(dimComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 3;
		widthHeightComposite.setLayout(layout);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;

		widthHeightComposite.setLayoutData(gridData);

		// ---------------preview height is added ---------------

		Label heightLabel = new Label(widthHeightComposite, SWT.NONE);
		gridData = new GridData();
		gridData.widthHint = 150;
		heightLabel.setLayoutData(gridData);
		heightLabel.setText(HEIGHT);

		heightText = new Text(widthHeightComposite, SWT.RIGHT | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		heightText.setLayoutData(gridData);

		heightText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				wrongValueFormatHandler();
				heightChanged(e);
			}
		});

		// Height px label is added

		Label pxLabel = new Label(widthHeightComposite, SWT.LEFT);
		pxLabel.setText(PX);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		pxLabel.setLayoutData(new GridData());

		// width label is added
		Label widthLabel = new Label(widthHeightComposite, SWT.LEFT);
		gridData = new GridData();
		gridData.widthHint = 100;
		widthLabel.setLayoutData(gridData);

		widthLabel.setText(WIDTH);

		// width text field is added

		widthText = new Text(widthHeightComposite, SWT.RIGHT | SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		widthText.setLayoutData(gridData);

		widthText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				wrongValueFormatHandler();
				widthChanged(e);
			}
		});

		// Width px label is added

		pxLabel = new Label(widthHeightComposite, SWT.LEFT);
		pxLabel.setText(PX);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		pxLabel.setLayoutData(new GridData());

		// The error message label is added
		errorLabel = new Label(widthHeightComposite, SWT.SHADOW_IN);
		gridData = new GridData();
		gridData.horizontalSpan = 6;
		errorLabel.setLayoutData(gridData);
		errorLabel.setForeground(red);

		// Replaces the layout data set above, so the box spans two columns of the parent.
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		dimComposite.setLayoutData(gridData);
	}

	/**
	 * Each enabled contributor may adjust or disable the composites for the environment. A
	 * contributor that throws is logged, and the remaining ones still run.
	 */
	private void updateDimensionComposite(Environment env) {
		List<PreviewContributor> previewContributors = PreviewContributorRegistry.getEnabledPreviewContributors();
		for (PreviewContributor contributor : previewContributors) {
			try {
				contributor.updateDimensionComposite(env, dimComposite);
				contributor.updatePresetsComposite(env, presetsComposite);
				contributor.updateWidthHeightComposite(env, widthHeightComposite);
				contributor.updateSkinsComposite(env, skinsComposite);
			} catch (Exception e) {
				logger.error("A preview contributor threw an exception while updating the dimension composite", e);
			}
		}
	}
	
	/**
	 * Order matters: clear the combos and fields, let contributors adjust the composites, then
	 * refill only the combos that are still enabled. Redraw stays off throughout so the
	 * intermediate states are not painted.
	 */
	@Override
	public void environmentSelected(SelectionEvent e) {
		dimComposite.setRedraw(false);

		presetsCombo.removeAll();
		skinsCombo.removeAll();
		
		// Clearing fires the modify listeners, which fail on empty text and set the format error.
		// A later preset selection clears it.
		heightText.setText("");
		widthText.setText("");

		String environmentName = environmentNameCombo.getText();

		String applicationName = getResourceName();

		Environment env = Environment.get(environmentName);

		updateDimensionComposite(env);

		if (presetsCombo.isEnabled()) {
			for (PredefinedDimension dim : PredefinedDimension
					.getByEnvironment(env)) {
				presetsCombo.add(dim.getName());
			}

			// If the default preset is not in the environment's list, indexOf returns -1 and SWT
			// ignores the select.
			presetsCombo.select(presetsCombo.indexOf(PredefinedDimension
					.getDefault(env).getName()));
			// Firing Selection runs the listener above. It fills height and width and calls
			// presetChanged, as a user pick would.
			presetsCombo.notifyListeners(SWT.Selection, null);
		}

		if (skinsCombo.isEnabled()) {
			skins = getSkins(applicationName, env);
			if(skins != null) {
				for (EnvironmentWithSkinDescriptor.Skins.Skin skin : skins.getSkin()) {
					skinsCombo.add(skin.getName());
				}
			} else {
				// Without a skins descriptor, a single "default" entry is offered so that a skin
				// is always selected.
				skinsCombo.add("default");
			}
			
			skinsCombo.select(0);
			skinsCombo.notifyListeners(SWT.Selection, null);
		}

		// Keeps the error visible only if it already was and the width/height grid is still
		// enabled.
		errorLabel.setVisible(widthHeightComposite.isEnabled()
				&& errorLabel.isVisible());

		dimComposite.setRedraw(true);
	}

	
	/**
	 * Returns null for a null or empty name, or when the application folder is not found. The
	 * caller then offers "default".
	 */
	protected EnvironmentWithSkinDescriptor.Skins getSkins(String appName, Environment env) {
		if (PluginUtils.isEmptyStringOrNull(appName)) {
			return null;
		}
		IFolder appFolder = getAppFolder(appName);
		if (appFolder == null) {
			return null;
		}
		
		return PluginUtils.getSkins(appFolder, env);
	}
	
	/**
	 * An invalid value shows the label only while the label is enabled. For valid values that
	 * differ from the current preset, the combo switches to Custom. Example: with a preset width
	 * of 320, typing 321 selects Custom.
	 */
	private void wrongValueFormatHandler() {
		if (inSelection)
			return;
		if (!isValidDimensions(heightText.getText(), widthText.getText())) {
			errorLabel.setVisible(errorLabel.isEnabled());
			return;
		}
		int width = Integer.parseInt(widthText.getText());
		int height = Integer.parseInt(heightText.getText());

		PredefinedDimension dim = PredefinedDimension
				.getByName(presetsCombo.getText());
		if (width != dim.getWidth() || height != dim.getHeight())
			presetsCombo
					.select(presetsCombo.indexOf(PredefinedDimension.Custom
							.getName()));

		errorLabel.setVisible(false);
	}

	public String getHeight() {
		return heightText.getText();
	}

	/**
	 * Returns the width text.
	 * 
	 * @return The width of the dimension
	 */
	public String getWidth() {
		return widthText.getText();
	}

	/**
	 * Returns the presets name.
	 * 
	 * @return The name of the presets used for the device dimensions
	 */

	public String getPresetsName() {
		return presetsCombo.getText();
	}

	/**
	 * Sets the selected preset to the one that is in the given string.
	 * 
	 * @param selectedPresetName
	 *            The name of the preset to be used
	 */

	public void selectPreset(String selectedPresetName) {
		// For an unknown name, indexOf returns -1 and SWT ignores the select. Listeners still fire
		// with the previous selection.
		int index = presetsCombo.indexOf(selectedPresetName);
		presetsCombo.select(index);
		presetsCombo.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Sets the height text to the given string.
	 * 
	 * @param attribute
	 *            The text to be used as the height
	 */
	public void setHeight(String attribute) {
		// A disabled field is always emptied rather than given the value.
		heightText.setText(heightText.isEnabled() ? attribute : "");
	}

	/**
	 * Sets the width text to the given string.
	 * 
	 * @param attribute
	 *            The text to be used as the width
	 */
	public void setWidth(String attribute) {
		widthText.setText(widthText.isEnabled() ? attribute : "");
	}

	/**
	 * This method checks if the width and height inputted are valid. The inputs
	 * are valid as long as they are positive integer numbers. The method also
	 * updates the error label accordingly.
	 * 
	 * @param heightStr
	 *            : The string representing the height
	 * @param widthStr
	 *            : The string representing the width
	 * @return true if the height and width are valid, otherwise false
	 */
	public boolean isValidDimensions(String heightStr, String widthStr) {
		// Both values are parsed before any range check. Blank input, decimals, spaces or numbers
		// beyond int range report a format error. Negative is checked before zero, so "-1" and "0"
		// together report negative. A valid result clears the label text.
		int width, height;
		try {
			width = Integer.parseInt(widthStr);
			height = Integer.parseInt(heightStr);
			if (width < 0 || height < 0) {
				errorLabel.setText(ERROR_NEGATIVE_DIMENSION_VALUE);
				return false;
			}
			if (width == 0 || height == 0) {
				errorLabel.setText(ERROR_ZERO_DIMENSION_VALUE);
				return false;
			}
		} catch (NumberFormatException ex) {
			errorLabel.setText(ERROR_WRONG_DIMENSION_VALUE_FORMAT);
			return false;
		}
		errorLabel.setText("");
		return true;
	}

	/**
	 * Returns the skin name.
	 * 
	 * @return The name of the skin used for the device dimensions
	 */

	public String getSkinName() {
		return skinsCombo.getText();
	}

	/**
	 * Sets the selected skin to the one that is in the given string.
	 * 
	 * @param skinName
	 *            The name of the skin to be used
	 */

	public void selectSkin(String skinName) {
		// For an unknown name, indexOf returns -1 and SWT ignores the select. skinChanged still
		// fires with the previous selection.
		int index = skinsCombo.indexOf(skinName);
		skinsCombo.select(index);
		skinsCombo.notifyListeners(SWT.Selection, null);
	}
}
