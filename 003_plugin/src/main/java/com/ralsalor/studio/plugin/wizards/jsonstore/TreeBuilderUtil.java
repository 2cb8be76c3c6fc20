/*
 * Turns dot-separated paths into a nested SWT tree with one item per distinct prefix, so items for
 * shared parents are reused, and can label an item with a capitalized type from a path-to-type
 * map. Both public entry points start a fresh prefix-to-item map and hand off to the private
 * builder, which appends every item it creates to the caller's list. checkOrUncheckChildren pushes
 * a check state down an existing tree.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeBuilderUtil {
	
	/**
	 * The TreeMap sorts the paths and drops duplicates, and every value is empty, so no item gets
	 * a type suffix.
	 */
	public static void buildSubTrees(Tree tree, ArrayList<String> paths, ArrayList<TreeItem> allItems) {
		Map<String, TreeItem> alreadyAdded = new HashMap<String, TreeItem>();
		Map<String, String> pathsMap = new TreeMap<String, String>();
		for (String p : paths) {
            pathsMap.put(p, "");
        }
		buildSubTrees(tree, pathsMap, allItems, alreadyAdded);
	}

    /**
     * Paths are taken in the map's iteration order, which sets the order in which siblings are
     * created.
     */
    public static void buildSubTrees(Tree tree, Map<String, String> paths, ArrayList<TreeItem> allItems) {
        Map<String, TreeItem> alreadyAdded = new HashMap<String, TreeItem>();
        buildSubTrees(tree, paths, allItems, alreadyAdded);
    }
	
	/**
	 * alreadyAdded lives for one build only, so a second call on the same tree adds a second set
	 * of top-level items.
	 */
	private static void buildSubTrees(Tree tree, Map<String, String> pathsAndTypes, ArrayList<TreeItem> allItems, Map<String, TreeItem> alreadyAdded) {
	    Set<String> paths = pathsAndTypes.keySet();
	    
        for (String s : paths) {
			// Leading or repeated dots give empty segments, which become items with empty labels,
			// while split drops trailing dots.
			String[] pathParts = s.split("\\.");
            TreeItem ti = null;
            for (int i = 0; i < pathParts.length; i++) {
                if (i == 0) {
                    ti = alreadyAdded.get(pathParts[i]);
                    if (ti==null) {
                        ti = new TreeItem(tree, SWT.NONE);
                        String type = pathsAndTypes.get(pathParts[i]);
                        if (StringUtils.isBlank(type)) {
                            ti.setText(pathParts[i]);
                        }
                        else {
                            ti.setText(pathParts[i] + " (" + StringUtils.capitalize(type) + ")");
                        }
                        ti.setData(pathParts[i]);
                        allItems.add(ti);
                        alreadyAdded.put(pathParts[i], ti);
                    }
                } else{
                    // The full prefix through segment i is the lookup key and the item data, so
                    // equal names under different parents, such as "a.id" and "b.id", stay
                    // separate.
                    String path = "";
                    for (int j=0; j <= i; j++) { 
                        path += pathParts[j];
                        path += ".";
                    }
                    // remove the trailing dot
                    path = path.substring(0, path.length() - 1);
                    TreeItem child = alreadyAdded.get(path);
                    if (child==null) {
                        child = new TreeItem(ti, SWT.NONE);
                        // A prefix with no map entry gets a plain label. For example,
                        // "user.address.city" typed "string" yields user, address and "city
                        // (String)".
                        String type = pathsAndTypes.get(path);
                        if (StringUtils.isBlank(type)) {
                            child.setText(pathParts[i]);
                        }
                        else {
                            child.setText(pathParts[i] + " (" + StringUtils.capitalize(type) + ")");
                        }
                        child.setData(path);
                        allItems.add(child);
                        alreadyAdded.put(path, child);
                    }
                    ti = child;
                }
            }
		}
	}

    /**
     * Checks the {@link TreeItem}'s children recursively. 
     * 
     * @param ti The TreeItem whose children needs to be checked.
     * @param checked if true, the all children will be checked, else they will be unchecked.
     */
    public static void checkOrUncheckChildren(TreeItem ti, boolean checked) {
        // The item itself is left unchanged. Direct children are set here, grandchildren in the
        // inner loop, and deeper levels by the recursive call on each grandchild.
        TreeItem[] selectedChildren = ti.getItems();
        if ( selectedChildren != null) {
            for (TreeItem child : selectedChildren) {
                child.setChecked(checked);
                
                TreeItem[] grandKids = child.getItems();
                if (grandKids != null) {
                    for (TreeItem gk : grandKids) {
                        gk.setChecked(checked);
                        checkOrUncheckChildren(gk, checked);
                    }
                }
            }
        }
    }
    
}
