package com.zallador.xci.sdomapping;

import org.w3c.dom.Element;

/**
 * One mapping entry pairing a source path with a destination path, plus an optional grid type and
 * flags for whether it is mapped and whether it is an array.
 */
public class MapItem {
	private String sourcePath;
	private String destinationPath;
	private String gridtype;
	private boolean mapped;
	private boolean isArray;
	
	public MapItem(String source, String target) {
		this.destinationPath = target;
		this.sourcePath = source;
		this.mapped = false;
	}
	
	/**
	 * The copy takes the paths and grid type but starts unmapped, and isArray is not copied, so it
	 * stays false.
	 */
	public MapItem(MapItem src) {
		this.destinationPath = src.getDestinationPath();
		this.sourcePath = src.getSourcePath();
		this.gridtype = src.getGridtype();
		this.mapped = false;
	}
	
	public MapItem(Element element) {
		this.destinationPath = element.getAttribute("destinationpath");
		this.sourcePath = element.getAttribute("sourcepath");
		// Only the first "details" descendant is read; without one, gridtype stays null.
		Element detailsElement = (Element)element.getElementsByTagName("details").item(0);
		if(detailsElement != null)
			this.gridtype = detailsElement.getAttribute("type");
	}
	
	/**
	 * @return the destinationPath
	 */
	public String getDestinationPath() {
		return destinationPath;
	}

	/**
	 * @return the sourcePath
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * @return the gridtype
	 */
	public String getGridtype() {
		return gridtype;
	}

	/**
	 * @param gridtype the gridtype to set
	 */
	public void setGridtype(String gridtype) {
		this.gridtype = gridtype;
	}

	/**
	 * @return the mapped
	 */
	public boolean isMapped() {
		return mapped;
	}

	/**
	 * @param mapped the mapped to set
	 */
	public void setMapped(boolean mapped) {
		this.mapped = mapped;
	}

	/**
	 * @return the isArray
	 */
	public boolean isArray() {
		return isArray;
	}

	/**
	 * @param isArray the isArray to set
	 */
	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}	
	
}
