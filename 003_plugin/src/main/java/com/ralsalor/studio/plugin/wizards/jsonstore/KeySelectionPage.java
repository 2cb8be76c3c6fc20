/*
 * Wizard page where the user picks, from a JSON response, the path that becomes the collection
 * key, names the collection and chooses encryption. The response object is set from outside. Each
 * time the page is shown, setVisible rebuilds a checkbox tree of candidate key paths found by
 * JsonIndexer and revalidates. When every check passes, validatePage writes the key and name into
 * the shared config and walks the key path through the JSON, handing the object found there to the
 * following SchemaCreationPage. createControl must run before setVisible, because the tree is
 * added to the composite it builds.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class KeySelectionPage extends WizardPage {

  private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(KeySelectionPage.class,
      RalsalorLogger.MessagesBundles.PLUGIN);

  /**
   * Response object set through setJsonObject; both the key tree and the handoff to the schema
   * page read it.
   */
  private JSONObject jsonObject;
  private Composite composite;
  private Text collectionNameField;
  /**
   * Data (a dotted path) of the checked tree item, or null when no item is checked.
   */
  private String selectedKey;
  /**
   * Items filled in by TreeBuilderUtil.buildSubTrees; validation and the single-check rule loop
   * over this list.
   */
  private ArrayList<TreeItem> allItems;
  private ArrayList<String> allKeys;
  private Tree tree;
  private final ClientJsonStoreConfig config;
  private boolean collectionNamePrefilled = false;
  /**
   * Static, so it is shared by every instance and reassigned each time createControl runs.
   */
  private static Font font;

  private static final String YOU_MUST_SELECT_A_KEY_FIELD = "You must select a key field";
  private static final String KEY_SELECTION_INVALID_JSON_OBJECT_OR_PATH = "KeySelection invalid JSON object or path: ";
  private static final String KEY_SELECTION_INVALID_PATH_SPECIFIED = "KeySelection invalid path specified: ";

  private static final String A_FILE_FOR_THIS_COLLECTION_EXISTS = "A file for this collection already exists. Change the collection name to proceed.";
  private static final String YOU_MUST_SPECIFY_A_COLLECTION_NAME = "You must specify a collection name";

  private static final String COLLECTION_NAME_LABEL = "Collection name:";
  private static final String ENCRYPT_COLLECTIONS_LABEL = "Encrypt collections";
  private static final String TREE_MESSAGE_LABEL = "Select the top level of your collection";

  protected KeySelectionPage(String pageName, ClientJsonStoreConfig config) {
    super(pageName);
    this.config = config;
  }

  /**
   * Lays out a two-column grid: the name label and field, the encryption checkbox cell, then a
   * full-width label. createTreeControl later adds the tree below them.
   */
  public void createControl(Composite parent) {
    composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    composite.setLayout(layout);

    font = composite.getFont();
    // Collection entry
    Label nameLabel = new Label(composite, SWT.NONE);
    nameLabel.setFont(font);
    nameLabel.setText(COLLECTION_NAME_LABEL);

    collectionNameField = new Text(composite, SWT.BORDER);
    collectionNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    collectionNameField.setFont(font);

    // Every edit revalidates, and a valid result also copies the trimmed name into config.
    collectionNameField.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        validatePage();
      }
    });

    // Encryption check box
    Composite labelCell = new Composite(composite, SWT.NONE);
    GridData gridData = new GridData();
    labelCell.setLayoutData(gridData);
    GridLayout gridLayoutNoMargin = new GridLayout(2, false);
    gridLayoutNoMargin.marginWidth = 0;
    gridLayoutNoMargin.horizontalSpacing = 0;
    gridLayoutNoMargin.marginHeight = 5;
    labelCell.setLayout(gridLayoutNoMargin);

    final Button encryptionCheckbox = new Button(labelCell, SWT.CHECK);
    // Config changes only when the box is toggled, so its flag keeps its earlier value until the
    // user clicks the box.
    encryptionCheckbox.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent evt) {
        config.setUseEncryption(encryptionCheckbox.getSelection());
      }
    });

    Label encryptLabel = new Label(labelCell, SWT.NONE);
    encryptLabel.setFont(font);
    encryptLabel.setText(ENCRYPT_COLLECTIONS_LABEL);
    encryptLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label treeLabel = new Label(composite, SWT.NONE);
    treeLabel.setFont(font);
    treeLabel.setText(TREE_MESSAGE_LABEL);
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    treeLabel.setLayoutData(gd);

    composite.pack();
    composite.layout();
    setControl(composite);
  }

  /**
   * True when <name>Collection.js already exists in the config's JS folder, which is the same file
   * name the wizard writes on finish.
   */
  public boolean doesCollectionExist(String collectionName) {
    boolean doesCollExist = false;
    IFolder jsFolder = config.getAppJsDir();
    IFile jsFile = jsFolder.getFile(collectionName + "Collection.js");
    if (jsFile.exists()) {
      doesCollExist = true;
    }
    return doesCollExist;
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // rebuild the key tree from the current response and validate the initial selection
      createTreeControl(getJsonObject());
      validatePage();
    }
    super.setVisible(visible);
  }

  /**
   * Checks run in sequence and each failure overwrites the error text, so the last failing check
   * is the one shown. For example, an empty name with nothing checked shows the key message, not
   * the name message. An empty item list shows only "No valid keys".
   */
  private boolean validatePage() {
    boolean isPageValid = true;

    // Relies on createTreeControl having built allItems first.
    if (allItems.size() == 0) {
      setMessage(null);
      setErrorMessage("No valid keys in the response object.");
      isPageValid = false;

    } else {
      if (collectionNameField == null || collectionNameField.getText().trim().length() == 0) {
        setMessage(null);
        setErrorMessage(YOU_MUST_SPECIFY_A_COLLECTION_NAME);
        isPageValid = false;
      } else {
        if (doesCollectionExist(collectionNameField.getText().trim())) {
          setMessage(null);
          setErrorMessage(A_FILE_FOR_THIS_COLLECTION_EXISTS);
          isPageValid = false;
        }
      }

      if (allItems != null && allItems.size() > 0) {
        boolean hasKeyChecked = false;
        for (TreeItem ti : allItems) {
          if (ti.getChecked()) {
            hasKeyChecked = true;
            break;
          }
        }

        if (hasKeyChecked == false) {
          isPageValid = false;
          setMessage(null);
          setErrorMessage(YOU_MUST_SELECT_A_KEY_FIELD);

        }
      }

      // The key must also be set; the tree listener clears selectedKey when the checked item is
      // unchecked.
      if (selectedKey == null || selectedKey.length() == 0) {
        isPageValid = false;
        setMessage(null);
        setErrorMessage(YOU_MUST_SELECT_A_KEY_FIELD);
      }

    }

    if (isPageValid) {
      setErrorMessage(null);
      setMessage(null);

      // we have valid selections so we can proceed
      IWizardPage nextPage = this.getNextPage();
      config.setKey(selectedKey);
      config.setCollectionName(collectionNameField.getText().trim());
      if (nextPage instanceof SchemaCreationPage) {
        SchemaCreationPage sp = (SchemaCreationPage) nextPage;

        // Walks the dotted key one segment at a time. A nested object becomes the current object,
        // and an array contributes its first element, or null when it is empty. A missing or
        // primitive segment is logged and leaves the current object unchanged. For example,
        // "items.details" on {"items":[{"details":{...}}]} steps into the first array element,
        // then into details.
        String[] path = selectedKey.split("\\.");
        JSONObject currObj = jsonObject;
        for (String p : path) {
          Object o = currObj.get(p);
          if (o == null) {
            logger.error(KEY_SELECTION_INVALID_PATH_SPECIFIED + p);
          } else if (o instanceof JSONObject) {
            currObj = (JSONObject) o;
          } else if (o instanceof JSONArray) {
            JSONArray arr = (JSONArray) o;
            if (arr.size() == 0) {
              currObj = null;
            } else {
              currObj = (JSONObject) arr.get(0);
            }
          } else {
            logger.error(KEY_SELECTION_INVALID_JSON_OBJECT_OR_PATH + p);
          }
        }
        // SchemaCreationPage builds its field tree from this object when it is shown, and shows a
        // warning when the object is null.
        sp.setJsonObject(currObj);
      }
    }
    // Decides whether this page counts as complete, which the wizard uses to enable its navigation
    // buttons.
    this.setPageComplete(isPageValid);
    return isPageValid;
  }

  /**
   * Disposes any previous tree so that each visit shows the keys of the current response, sorted
   * alphabetically.
   */
  private void createTreeControl(JSONObject jso) {
    if (tree != null) {
      tree.dispose();
    }
    tree = new Tree(composite, SWT.SINGLE | SWT.CHECK | SWT.BORDER);
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gd.heightHint = 100;
    gd.widthHint = 400;
    gd.horizontalSpan = 2;
    tree.setLayoutData(gd);
    tree.setHeaderVisible(false);
    JsonIndexer indexer = new JsonIndexer();
    allKeys = indexer.findAllValidKeys(jso);
    Collections.sort(allKeys);

    allItems = new ArrayList<TreeItem>();
    TreeBuilderUtil.buildSubTrees(tree, allKeys, allItems);

    // With no key in config, the first top-level item is checked. With a saved key, items whose
    // text matches it (ignoring case) are checked and all others unchecked. An empty tree returns
    // early, before the prefill and the listener.
    if (config.getKey() == null || config.getKey().length() <= 0) {
      if (tree.getItemCount() > 0) {
        tree.getItem(0).setExpanded(true);
        tree.getItem(0).setChecked(true);
      } else {
        tree.pack();
        tree.layout();
        composite.pack();
        composite.layout();
        return;
      }
    } else {
      if (allItems != null) {
        for (TreeItem ti : allItems) {
          if (ti.getText().equalsIgnoreCase(config.getKey())) {
            ti.setChecked(true);
            ti.setExpanded(true);
          } else {
            ti.setChecked(false);
          }
        }
      }
    }
    // the checked item gives the key
    selectedKey = null;
    for (TreeItem ti : allItems) {
      if (ti.getChecked()) {
        selectedKey = (String) ti.getData();
      }
    }
    // The collection name is filled in automatically only on the first build that has a key, so
    // later rebuilds keep whatever the user typed.
    if (!collectionNamePrefilled && selectedKey != null) {
      collectionNameField.setText(selectedKey);
      collectionNamePrefilled = true;
    }
    tree.pack();
    tree.layout();
    // Keeps the check to a single item. Checking an item unchecks every other item and copies its
    // text into config and the name field; unchecking it clears selectedKey. validatePage runs for
    // the clicked item and again for each item it unchecks.
    tree.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (event.detail == SWT.CHECK) {
          selectedKey = (String) event.item.getData();
          boolean isChecked = ((TreeItem) event.item).getChecked();
          if (!isChecked) {
            selectedKey = null;
          }
          for (TreeItem ti : allItems) {

            if (ti == event.item) {
              ti.setChecked(isChecked);

              if (isChecked) {
                config.setCollectionName(ti.getText());
                collectionNameField.setText(config.getCollectionName());
              }
              validatePage();
            } else if (isChecked && ti.getChecked()) {
              ti.setChecked(false);
              validatePage();
            }
          }
        }
      }
    });

    composite.pack();
    composite.layout();
  }

  public JSONObject getJsonObject() {
    return jsonObject;
  }

  /**
   * setVisible reads this value each time the page is shown, so a new object takes effect on the
   * next visit.
   */
  public void setJsonObject(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

}
