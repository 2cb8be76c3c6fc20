package com.ralsalor.studio.plugin.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo over {name, value} rows that shows the names and stores the chosen row as "name#value"
 * ("" when nothing is chosen).
 */
public class ComboFieldEditor extends FieldEditor {

	private Combo combo;
	private String[][] namesValues;
	// the stored form of the chosen row, the old value of the next change
	private String value = "";

	public ComboFieldEditor(String pref, String label, String[][] namesValues, Composite parent) {
		this.namesValues = namesValues;
		init(pref, label);
		createControl(parent);
	}

	public Combo getComboBoxControl(Composite parent) {
		if (combo == null) {
			combo = new Combo(parent, SWT.READ_ONLY);
			combo.setFont(parent.getFont());
			setItems();
			combo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String oldValue = value;
					value = selected();
					setPresentsDefaultValue(false);
					fireValueChanged(VALUE, oldValue, value);
				}
			});
		}
		return combo;
	}

	/**
	 * Replaces the rows and chooses the first one.
	 */
	public void updateEntryNamesAndValues(String[][] namesValues) {
		this.namesValues = namesValues;
		setItems();
		combo.select(0);
		value = selected();
	}

	public void clear() {
		namesValues = new String[0][];
		setItems();
		value = "";
	}

	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		getComboBoxControl(parent).setEnabled(enabled);
	}

	@Override
	public int getNumberOfControls() {
		return 2;
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns - 1;
		getComboBoxControl(parent).setLayoutData(gd);
	}

	@Override
	protected void doLoad() {
		select(getPreferenceStore().getString(getPreferenceName()));
	}

	@Override
	protected void doLoadDefault() {
		select(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	@Override
	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), selected());
	}

	private void setItems() {
		combo.removeAll();
		for (String[] nameValue : namesValues) {
			combo.add(nameValue[0]);
		}
	}

	// the combo may have been emptied directly, so the row is taken from its selection
	private String selected() {
		int i = combo.getSelectionIndex();
		return i < 0 || i >= namesValues.length ? "" : namesValues[i][0] + "#" + namesValues[i][1];
	}

	private void select(String stored) {
		combo.deselectAll();
		for (int i = 0; i < namesValues.length; i++) {
			if (stored.equals(namesValues[i][0] + "#" + namesValues[i][1])) {
				combo.select(i);
			}
		}
		value = selected();
	}
}
