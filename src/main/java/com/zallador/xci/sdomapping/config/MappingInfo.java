package com.zallador.xci.sdomapping.config;

import com.zallador.xci.sdomapping.MapItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * One mapping read from a mapping file: its type, the source and destination roots, and its map
 * entries.
 */
public class MappingInfo {
	private int mappingType;
	private String srcTypeName;
	private String srcTypeNS;
	private String destTypeName;
	private String destTypeNS;
	private List mapItems = new ArrayList();
	private long lastModified;
	private boolean fileAccess = true;

	public MappingInfo(int mappingType, String srcTypeName, String srcTypeNS, String destTypeName, String destTypeNS) {
		this.mappingType = mappingType;
		this.srcTypeName = srcTypeName;
		this.srcTypeNS = srcTypeNS;
		this.destTypeName = destTypeName;
		this.destTypeNS = destTypeNS;
	}

	public void addMapItem(MapItem mapItem) {
		mapItems.add(mapItem);
	}

	/**
	 * @return 1 for outbound, 2 for inbound
	 */
	public int getMappingType() {
		return mappingType;
	}

	public String getSrcTypeName() {
		return srcTypeName;
	}

	public String getSrcTypeNS() {
		return srcTypeNS;
	}

	public String getDestTypeName() {
		return destTypeName;
	}

	public String getDestTypeNS() {
		return destTypeNS;
	}

	/**
	 * Every source path for "source", every destination path for any other value, in file order.
	 */
	public String[] getPath(String tree) {
		String[] paths = new String[mapItems.size()];
		for (int i=0;i<paths.length;i++) {
			paths[i] = getPath((MapItem) mapItems.get(i), "source".equals(tree));
		}
		return paths;
	}

	/**
	 * The map entries whose source path is the one given.
	 */
	public List getItemBySourceName(String path) {
		return getItems(path, true);
	}

	/**
	 * The map entries whose destination path is the one given.
	 */
	public List getItemByTargetName(String path) {
		return getItems(path, false);
	}

	private List getItems(String path, boolean source) {
		List list = new ArrayList();
		Iterator itr = mapItems.iterator();
		while (itr.hasNext()) {
			MapItem mapItem = (MapItem) itr.next();
			if (path.equals(getPath(mapItem, source))) {
				list.add(mapItem);
			}
		}
		return list;
	}

	private String getPath(MapItem mapItem, boolean source) {
		return source ? mapItem.getSourcePath() : mapItem.getDestinationPath();
	}

	/**
	 * Each destination path, in sorted order, with the source paths mapped onto it.
	 */
	public TreeMap getMapItemsMap() {
		TreeMap map = new TreeMap();
		Iterator itr = mapItems.iterator();
		while (itr.hasNext()) {
			MapItem mapItem = (MapItem) itr.next();
			com.zallador.xci.sdomapping.config.MapItem item = (com.zallador.xci.sdomapping.config.MapItem) map.get(mapItem.getDestinationPath());
			if (item == null) {
				item = new com.zallador.xci.sdomapping.config.MapItem();
				map.put(mapItem.getDestinationPath(), item);
			}
			item.getSourcePath().add(mapItem.getSourcePath());
		}
		return map;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return false when the mapping was read from a stream or a URL rather than a file
	 */
	public boolean isFileAccess() {
		return fileAccess;
	}

	public void setFileAccess(boolean fileAccess) {
		this.fileAccess = fileAccess;
	}
}
