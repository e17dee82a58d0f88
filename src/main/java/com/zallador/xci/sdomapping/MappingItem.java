/*
 * A tree node that holds one name segment (property), its parent and its children. A node that
 * ends a mapped path also holds the full path, a grid type and links to nodes in another tree.
 * Children sit in an array that is replaced by a copy one element longer on each add.
 */
package com.zallador.xci.sdomapping;

public class MappingItem {
	private MappingItem parentItem;
	private MappingItem[] childrenItems;
	private boolean mapped;
	private String property; 
	private String path;
	private String gridtype;
	private MappingItem[] targetMappingItems; //If mapped, then this points to mapped items
	
	public MappingItem(String property) {
		// Both arrays start empty rather than null, so lookups and counts work on a fresh node.
		childrenItems = new MappingItem[0];
		targetMappingItems = new MappingItem[0];
		this.property = property;
	}

	public String getGridtype() {
		return gridtype;
	}

	public void setGridtype(String gridtype) {
		this.gridtype = gridtype;
	}

	public boolean isMapped() {
		return mapped;
	}

	public void setMapped(boolean mapped) {
		this.mapped = mapped;
	}

	public MappingItem getParentItem() {
		return parentItem;
	}

	public void setParentItem(MappingItem parentItem) {
		this.parentItem = parentItem;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public MappingItem[] getTargetMappingItems() {
		return targetMappingItems;
	}

	public void setTargetMappingItems(MappingItem[] targetMappingItems) {
		this.targetMappingItems = targetMappingItems;
	}
	
	public boolean hasChild() {
		if (childrenItems != null && childrenItems.length > 0) {
			return true;
		}
		return false;
	}
	
	public MappingItem getChild(int index) {
		return childrenItems[index];
	}
	
	public int countChild() {
		if (childrenItems != null) {
			return childrenItems.length;
		}
		return 0;
	}
	
	/**
	 * A linear search that returns the first child whose property equals the argument, or null.
	 */
	public MappingItem getMappingItem(String property) {
		for (int i=0;i<childrenItems.length;i++) {
			MappingItem mItem = childrenItems[i];
			if (mItem.getProperty().equals(property)) {
				return mItem;
			}
		}
		return null;
	}
	
	public void addChild(MappingItem childItem) {
		// Setting the parent here is what lets depth() walk upward.
		childItem.setParentItem(this);
		MappingItem[] newMappingItems = new MappingItem[childrenItems.length+1];
		for (int i=0;i<childrenItems.length;i++) {
			newMappingItems[i] = childrenItems[i];
		}
		newMappingItems[childrenItems.length] = childItem;
		childrenItems = newMappingItems;
	}
	
	public MappingItem firstChild() {
		if (childrenItems.length > 0) {
			return childrenItems[0];
		}
		return null;
	}
	
	/**
	 * Counts ancestors: the root is 0 and its direct children are 1.
	 */
	public int depth() {
		int depth=0;
		MappingItem parentItem = getParentItem();
		while (parentItem != null) {
			depth++;
			parentItem = parentItem.getParentItem();
		}
		return depth;
	}
	
	public boolean isChild(MappingItem mappingItem) {
		// Uses the inherited Object.equals, so this is true only for this same instance.
		if (equals(mappingItem)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the internal array itself, so changing its elements changes this node's children.
	 */
	public MappingItem[] getChildrenItems() {
		return childrenItems;
	}
	
}
