/*
 * Holds, for one project, an SDO TypeRegistry, the parsed WSDL service descriptions, and each
 * mapping's MappingInfo with its MappingHandler. Mapping info and handler share one key, either
 * the mapping path or a caller-supplied key. Local mapping files record their modification time,
 * so isMappingRead can spot a stale cached mapping and drop it.
 */
package com.zallador.xci.sdomapping;

import com.zallador.sdo.impl.TypeRegistryHelper;
import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.xci.sdomapping.config.MappingFileReader;
import com.zallador.xci.sdomapping.config.MappingInfo;
import com.zallador.xci.sdomapping.wsdl.ServiceInfo;
import com.zallador.xci.sdomapping.wsdl.WSDLExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ProjectRegistry {
	private String projectName;
	private HashMap mappingInfoMap;
	private HashMap mappingHandlerMap;
	private HashMap wsdlMap;
	private TypeRegistry typeRegistry = null;
	private WSDLExtractor wsdlExtractor;
	
	public ProjectRegistry(String projectName) {
		this.projectName = projectName;
		this.mappingInfoMap = new HashMap();
		this.mappingHandlerMap = new HashMap();
		this.wsdlMap = new HashMap();
		// The extractor is given this registry, so types from every WSDL of the project land in
		// the same TypeRegistry.
		this.typeRegistry = TypeRegistryHelper.createTypeRegistry(this.projectName);
		this.wsdlExtractor = new WSDLExtractor(typeRegistry);
	}
	
	public TypeRegistry getSDORegistry() {
		return typeRegistry;
	}
	
	/**
	 * Drops the WSDL and mapping caches; the TypeRegistry is kept.
	 */
	public void unload() {
		mappingInfoMap = null;
		mappingHandlerMap =  null;
		wsdlMap = null;
	}
	
	public void load(String sourceWsdlPath, String destinationWsdlPath, String mappingPath, String operationName) throws XCITransformException {
		// A path already present in wsdlMap is reused instead of being parsed again.
		if (wsdlMap.get(sourceWsdlPath)==null) {
			exploreWsdl(sourceWsdlPath);
		}
		if (wsdlMap.get(destinationWsdlPath)==null) {
			exploreWsdl(destinationWsdlPath);
		}
		extractMappingInfo(mappingPath, operationName);
	}
	
	public void load(URL sourceWsdlPath, URL destinationWsdlPath, URL mappingPath, String operationName) throws XCITransformException {
		if (wsdlMap.get(sourceWsdlPath)==null) {
			exploreWsdl(sourceWsdlPath);
		}
		if (wsdlMap.get(destinationWsdlPath)==null) {
			exploreWsdl(destinationWsdlPath);
		}
		try {
			// The URL's string form becomes the mapping key; an I/O failure while opening it is
			// wrapped in XCITransformException.
			extractMappingInfo(mappingPath.toString(), mappingPath.openStream(), operationName);
		} catch (IOException e) {
			throw new XCITransformException(e);
		}
	}
	
	public void exploreWsdl(String wsdlPath) throws XCITransformException {
		ServiceInfo serviceInfo = wsdlExtractor.ParseWSDL(wsdlPath, true);
		wsdlMap.put(wsdlPath, serviceInfo);
	}
	
	public void exploreWsdl(URL wsdlPath) throws XCITransformException {
		ServiceInfo serviceInfo = wsdlExtractor.ParseWSDL(wsdlPath.toString(), false);
		wsdlMap.put(wsdlPath.toString(), serviceInfo);
	}
	
	public boolean isWsdlExplored(String wsdlPath) {
		if (wsdlMap.containsKey(wsdlPath)) {
			return true;
		}
		return false;
	}
	
	public boolean isWsdlExplored(URL wsdlPath) {
		return isWsdlExplored(wsdlPath.toString());
	}
	
	public ServiceInfo getServiceInfo(String wsdlPath) {
		return (ServiceInfo) wsdlMap.get(wsdlPath);
	}
	
	public ServiceInfo getServiceInfo(URL wsdlPath) {
		return getServiceInfo(wsdlPath.toString());
	}
	
	public void extractMappingInfo(String mappingPath, String operationName) throws XCITransformException {
		MappingFileReader mappingReader = new MappingFileReader();
		MappingInfo mappingInfo=null;
		try {
			if (!mappingPath.startsWith("http://") && !mappingPath.startsWith("https://")) {
				File file = new File(mappingPath);
				FileInputStream fis = new FileInputStream(file);

				mappingInfo = mappingReader.extract(fis, operationName);
				// Recorded so isMappingRead can compare it with the file's current timestamp.
				mappingInfo.setLastModified(file.lastModified());
			}
			else {
				URL url = new URL(mappingPath);
				InputStream is = url.openStream();
				mappingInfo = mappingReader.extract(is, operationName);
				// Marks the mapping as not file-backed, so isMappingRead never checks a timestamp
				// for it.
				mappingInfo.setFileAccess(false);
			}
			
	
			mappingInfoMap.put(mappingPath, mappingInfo);
			// Building the handler also links its source and target trees, which are then cached
			// under the same key as the info.
			MappingHandler mappingHandler = new MappingHandler(mappingInfo);
			mappingHandlerMap.put(mappingPath, mappingHandler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new XCITransformException(e);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new XCITransformException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new XCITransformException(e);
		}
	}
	
	public void extractMappingInfo(String mappingKey, InputStream mappingStream, String operationName) {
		MappingFileReader mappingReader = new MappingFileReader();
		MappingInfo mappingInfo = mappingReader.extract(mappingStream, operationName);
		mappingInfoMap.put(mappingKey, mappingInfo);
		MappingHandler mappingHandler = new MappingHandler(mappingInfo);
		mappingHandlerMap.put(mappingKey, mappingHandler);
		mappingInfo.setFileAccess(false);
	}
	
	public MappingInfo getMappingInfo(String mappingPath) {
		return (MappingInfo) mappingInfoMap.get(mappingPath);
	}
	
	public MappingHandler getMappingHandler(String mappingPath) {
		return (MappingHandler) mappingHandlerMap.get(mappingPath);
	}
	
	/**
	 * True only for a cached, file-backed mapping whose file still has the recorded timestamp. If
	 * 1000 was recorded and the file now reports 2000, or 0 because it is gone, both cached
	 * entries are removed and false is returned. A cached entry that is not file-backed also
	 * returns false but stays in the maps.
	 */
	public boolean isMappingRead(String mappingPath) {
		boolean mapped = false;
		if (mappingInfoMap.containsKey(mappingPath)) {
			MappingInfo mappingInfo = (MappingInfo) mappingInfoMap.get(mappingPath);
			if (mappingInfo.isFileAccess()) {
				File file = new File(mappingPath);
				long lastModified = file.lastModified();
				if (lastModified == mappingInfo.getLastModified()) {
					mapped = true;
				}
				else {
					mappingInfoMap.remove(mappingPath);
					mappingHandlerMap.remove(mappingPath);
				}
			}
		}
		
		return mapped;
	}
}
