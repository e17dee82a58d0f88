/*
 * Builds a source tree and a target tree of MappingItem nodes by splitting each configured path on
 * "/", with shared prefixes sharing nodes. It then links the trees: each node that ends a mapped
 * path receives the nodes of the other tree that MappingInfo maps it to.
 */
package com.zallador.xci.sdomapping;

import com.zallador.xci.sdomapping.config.MappingInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MappingHandler {
	private MappingItem sourceTree;
	private MappingItem targetTree;
	private MappingInfo mappingInfo;
	
	public MappingHandler(MappingInfo mappingInfo) {
		this.sourceTree = constructMappingTree(mappingInfo.getPath("source"), "source");
		this.targetTree = constructMappingTree(mappingInfo.getPath("target"), "target");
		// Must be set before the updateTree calls, since updateTree queries mappingInfo.
		this.mappingInfo  = mappingInfo;
		updateTree(getTargetTree(), getSourceTree(), 0);
		updateTree(getSourceTree(), getTargetTree(), 1);
	}
	
	/**
	 * Walks every descendant depth first. For each mapped node, its targets become one linked node
	 * per MapItem found. Each entry's grid type is written onto that linked node, so when several
	 * entries reach the same node, the last write wins. A source value of 0 walks the target tree
	 * by target name; any other value walks the source tree by source name.
	 */
	public void updateTree(MappingItem mappingItem, MappingItem anotherTree, int source) {
		int i = 0;
		while (mappingItem.countChild() > i) {
			MappingItem mItem = mappingItem.getChild(i);
			if (mItem.isMapped()) {
				String path = mItem.getPath();
				if (path != null) {
					List targetList;
					if (source == 0) {
						targetList = mappingInfo.getItemByTargetName(path);
					}
					else {
						targetList = mappingInfo.getItemBySourceName(path);
					}
					MappingItem[] mapItems = new MappingItem[targetList.size()];
					int k = 0;
					Iterator itr = targetList.iterator();
					while (itr.hasNext()) {
						MapItem mapItem = (MapItem) itr.next();
						if (source == 0) {
							mapItems[k] = getMappingItemByPath(mapItem.getSourcePath(), anotherTree);
						}
						else {
							mapItems[k] = getMappingItemByPath(mapItem.getDestinationPath(), anotherTree);
						}
						mapItems[k].setGridtype(mapItem.getGridtype());
						k++;
					}
					mItem.setTargetMappingItems(mapItems);
				}
			}
			updateTree(mItem, anotherTree, source);
			i++;
		}
	}
	
	private MappingItem constructMappingTree(String[] paths, String rootProperty) {
		MappingItem root = new MappingItem(rootProperty);
		
		for (int i=0;i<paths.length;i++) {
			String path = paths[i];
			addItems(root, getTokens(path), path);
		}
		
		return root;
	}
	
	/**
	 * For "a/b" then "a/c", the node "a" is reused and gets the children "b" and "c". Only the
	 * last segment's node is marked mapped and stores the full path.
	 */
	private void addItems(MappingItem root, String[] folders, String path) {
		MappingItem mappingItem = root;
		for (int j=0;j<folders.length;j++) {
			String folder = folders[j];
			
			MappingItem child = mappingItem.getMappingItem(folder);
			if (child == null) {
				child = new MappingItem(folder);
				mappingItem.addChild(child);
			}
			if (j == folders.length-1) {
				child.setMapped(true);
				child.setPath(path);
			}
			mappingItem = child;
		}
	}
	
	/**
	 * Returns root for a path with no segments, and null as soon as a segment has no matching
	 * child.
	 */
	private MappingItem getMappingItemByPath(String path, MappingItem root) {
		String[] folders = getTokens(path);
		MappingItem mappingItem = root;
		for (int i=0;i<folders.length;i++) {
			MappingItem tmpItem = mappingItem.getMappingItem(folders[i]);
			if (tmpItem != null) {
				mappingItem = tmpItem;
			}
			else {
				return null;
			}
		}
		return mappingItem;
	}
	
	private String[] getTokens(String path) {
		List list = new ArrayList();
		// Empty segments are skipped, so "/a//b/" yields ["a", "b"].
		StringTokenizer strTokenizer = new StringTokenizer(path, "/");
		while (strTokenizer.hasMoreTokens()) {
			list.add(strTokenizer.nextToken());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
	
	public MappingItem getSourceTree() {
		return sourceTree;
	}
	
	public MappingItem getTargetTree() {
		return targetTree;
	}
	
	
}
