/*
 * Wizard page where the user checks which fields, under the object at the chosen key, will be
 * searchable; the result is stored as a JSON schema string in the shared config. KeySelectionPage
 * supplies that object through setJsonObject. Each time the page becomes visible, the tree of
 * indexable paths is rebuilt and the page revalidated. Validation turns each checked item that has
 * a known type into a path-to-type entry of the schema.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SchemaCreationPage extends WizardPage {

  /**
   * Set by KeySelectionPage; when it is null, the page shows a warning and an empty tree.
   */
  private JSONObject jsonObject;
  private Composite composite;
  private static Font font;
  private Tree tree;
  private ClientJsonStoreConfig config;
  private ArrayList<TreeItem> allItems;
  /**
   * Path-to-type map from JsonIndexer; a checked item whose data has no entry adds nothing to the
   * schema.
   */
  private Map<String, String> allIndexes;

  private static final String SELECT_AT_LEAST_ONE_ITEM = "You must select at least 1 item with a type";
  private static final String SELECT_THE_FIELDS_THAT_WILL_BE_SEARCHABLE = "Select the fields that will be searchable:";

  /**
   * Constructor for SchemaCreationPage.
   * 
   * @param pageName
   */
  protected SchemaCreationPage(String pageName, ClientJsonStoreConfig config) {
    super(pageName);
    this.config = config;
  }

  /**
   * @see IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    composite = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);

    font = composite.getFont();

    Label schemaTreeLabel = new Label(composite, SWT.NONE);
    schemaTreeLabel.setFont(font);
    schemaTreeLabel.setText(SELECT_THE_FIELDS_THAT_WILL_BE_SEARCHABLE);

    setControl(composite);
  }

  /**
   * allItems is null until the first tree build, so the page stays incomplete until it has been
   * shown.
   */
  private void validatePage() {
    boolean isValid = true;
    if (allItems == null) {
      isValid = false;
    } else {
      isValid = isTreeSelectionValid();
    }
    this.setPageComplete(isValid);
  }

  /**
   * Has three outcomes. Nothing checked gives "{}" and a valid page. Checked items with at least
   * one typed path give that JSON and a valid page. Checked items with no typed path give "" and
   * an error, as when only a parent item without a type is checked.
   */
  private boolean isTreeSelectionValid() {
    boolean isValid;
    JSONObject schema = new JSONObject();

    boolean atLeastOneCheckBox = checkSelectionsInTree(schema);

    if (atLeastOneCheckBox) {
      Set keys = schema.keySet();
      if (keys == null || keys.size() == 0) { // no keys
        isValid = false;
        setMessage(null);
        setErrorMessage(SELECT_AT_LEAST_ONE_ITEM);
        config.setSchema("");
        return isValid;
      } else {
        setErrorMessage(null);
        isValid = true;
        config.setSchema(schema.toString());
        return isValid;
      }
    } else {
      // no check boxes selected, an empty schema is valid
      setErrorMessage(null);
      isValid = true;
      config.setSchema("{}");
      return isValid;

    }
  }

  /**
   * Adds a path-to-type entry for each checked item whose data maps to a non-empty type. Returns
   * whether any item was checked at all, typed or not.
   */
  private boolean checkSelectionsInTree(JSONObject schema) {
    boolean atLeastOneCheckBox = false;
    for (TreeItem ti : allItems) {
      if (ti.getChecked()) {
        atLeastOneCheckBox = true;
        Object data = ti.getData();
        if(data != null){
          String type = allIndexes.get(data);
          if(type != null && type.length() > 0){
            schema.put(ti.getData(), type);
          }
        }
      }
    }
    return atLeastOneCheckBox;
  }

  /**
   * With a null object the item list stays empty, so the page still validates, with the schema
   * "{}".
   */
  private void createTreeControl(Composite composite, JSONObject jso) {
    if (tree != null) {
      tree.dispose();
    }
    createTreeInstance(composite);
    TreeColumn column1 = new TreeColumn(tree, SWT.CENTER);

    column1.setWidth(435);

    allItems = new ArrayList<TreeItem>();
    if (jso != null) {
      setMessage(null);
      JsonIndexer indexer = new JsonIndexer();
      // Paths are found relative to the object under the chosen key, which is already that
      // object, so no prefix is removed.
      allIndexes = indexer.findAllIndexablePaths(jso, null);
      TreeBuilderUtil.buildSubTrees(tree, allIndexes, allItems);
      if (tree.getItemCount() > 0) {
        tree.getItem(0).setExpanded(true);
      }
    } else {
      setMessage("The selected key has no data, unable to show dispaly any search field choices", IMessageProvider.WARNING);
    }

    tree.pack();
    composite.pack();
    tree.layout();
    composite.layout();

    // A check change spreads the same state to the item's children through TreeBuilderUtil, then
    // revalidates so that the stored schema follows the tree.
    tree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {

        if (event.detail == SWT.CHECK) {
          if (event.item instanceof TreeItem) {
            TreeItem selectedTI = (TreeItem) event.item;
            TreeBuilderUtil.checkOrUncheckChildren(selectedTI, selectedTI.getChecked());
          }
          validatePage();
        }
      }
    });
  }

  private void createTreeInstance(Composite composite) {
    // MULTI allows several fields to be checked, unlike the SINGLE tree on the key page.
    tree = new Tree(composite, SWT.CHECK | SWT.MULTI | SWT.BORDER);

    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gd.heightHint = 225;
    gd.widthHint = 450;

    tree.setLayoutData(gd);
    tree.setHeaderVisible(false);
  }

  public JSONObject getJsonObject() {
    return jsonObject;
  }

  public void setJsonObject(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      createTreeControl(composite, jsonObject);
    }
    super.setVisible(visible);
    validatePage();
  }

}
