package com.zallador.xci.sdomapping.config;

import java.util.ArrayList;
import java.util.List;

/**
 * All the source paths mapped onto one destination path, as MappingInfo.getMapItemsMap keeps them.
 */
public class MapItem {
	private List sourcePath = new ArrayList();

	/**
	 * @return the source paths, in the order the mapping file gives them
	 */
	public List getSourcePath() {
		return sourcePath;
	}
}
