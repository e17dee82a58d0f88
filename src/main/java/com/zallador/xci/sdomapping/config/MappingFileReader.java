package com.zallador.xci.sdomapping.config;

import com.zallador.xci.sdomapping.MapItem;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a mapping file. The file holds one mapping element, or several under another root, one
 * per operation:
 * <pre>
 * &lt;mapping type="1" operation="createCustomer"&gt;
 *   &lt;source name="person" namespace="urn:crm"/&gt;
 *   &lt;target name="customer" namespace="urn:erp"/&gt;
 *   &lt;map sourcepath="person/name" destinationpath="customer/fullName"/&gt;
 * &lt;/mapping&gt;
 * </pre>
 */
public class MappingFileReader {

	/**
	 * Reads the mapping whose operation attribute is operationName, or the first mapping when
	 * operationName is null or no mapping names it. A stream that holds no mapping gives
	 * IllegalArgumentException.
	 */
	public MappingInfo extract(InputStream stream, String operationName) {
		NodeList mappings;
		try {
			mappings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("mapping");
		} catch (Exception e) {
			throw new IllegalArgumentException("Mapping file can't be read: " + e.getMessage(), e);
		}
		if (mappings.getLength() == 0) {
			throw new IllegalArgumentException("Mapping file holds no mapping element");
		}
		Element mapping = (Element) mappings.item(0);
		for (int i=0;i<mappings.getLength();i++) {
			Element element = (Element) mappings.item(i);
			if (operationName != null && operationName.equals(element.getAttribute("operation"))) {
				mapping = element;
				break;
			}
		}
		Element src = (Element) mapping.getElementsByTagName("source").item(0);
		Element target = (Element) mapping.getElementsByTagName("target").item(0);
		MappingInfo mappingInfo = new MappingInfo(Integer.parseInt(mapping.getAttribute("type")),
				src.getAttribute("name"), src.getAttribute("namespace"),
				target.getAttribute("name"), target.getAttribute("namespace"));
		NodeList maps = mapping.getElementsByTagName("map");
		for (int i=0;i<maps.getLength();i++) {
			mappingInfo.addMapItem(new MapItem((Element) maps.item(i)));
		}
		return mappingInfo;
	}
}
