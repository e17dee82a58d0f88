/*
 * A process-wide holder of ProjectRegistry objects keyed by project name, created lazily on the
 * first getRegistryInstance call. Each load overload builds a fresh ProjectRegistry, fills it from
 * the given mapping (and, in one overload, from WSDL files), and stores it under the name,
 * replacing any earlier entry.
 */
package com.zallador.xci.sdomapping;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MappingRegistry {
	private HashMap projectRegistryMap;
	private static MappingRegistry registry = null;
	
	private MappingRegistry() {
		projectRegistryMap = new HashMap();
	}
	
	public static MappingRegistry getRegistryInstance() {
		if (registry == null) {
			registry = new MappingRegistry();
		}
		return registry;
	}
	
	public ProjectRegistry load(String projectName, String mappingPath, String operationName) throws XCITransformException {
		ProjectRegistry projectRegistry = new ProjectRegistry(projectName);
		projectRegistry.extractMappingInfo(mappingPath, operationName);
		// Stored only after extraction succeeds; if extractMappingInfo throws, the map is left
		// unchanged.
		projectRegistryMap.put(projectName, projectRegistry);
		return projectRegistry;
	}
	
	public ProjectRegistry load(String projectName, String mappingKey, InputStream mappingstream, String operationName) {
		ProjectRegistry projectRegistry = new ProjectRegistry(projectName);
		projectRegistry.extractMappingInfo(mappingKey, mappingstream, operationName);
		projectRegistryMap.put(projectName, projectRegistry);
		return projectRegistry;
	}
	
	/**
	 * Parses both WSDL files before reading the mapping, all into the same new registry.
	 */
	public ProjectRegistry load(String projectName, String sourceWsdl, String destinationWsdl, String mappingPath, String operationName) throws XCITransformException {
		ProjectRegistry projectRegistry = new ProjectRegistry(projectName);
		projectRegistry.load(sourceWsdl, destinationWsdl, mappingPath, operationName);
		projectRegistryMap.put(projectName, projectRegistry);
		return projectRegistry;
	}
	
	/**
	 * Returns null for a name never loaded or already unloaded.
	 */
	public ProjectRegistry getProjectRegistry(String projectName) {
		return (ProjectRegistry) projectRegistryMap.get(projectName);
	}
	
	/**
	 * Unknown names are ignored.
	 */
	public void unload(String projectName) {
		ProjectRegistry projectRegistry = getProjectRegistry(projectName);
		if (projectRegistry != null) {
			projectRegistry.unload();
			projectRegistryMap.remove(projectName);
		}
		
	}
	
	/**
	 * Unloads every registered project and leaves the map empty.
	 */
	public void unload() {
		// iterate over a copy, entries are removed while looping
		Iterator itr = new ArrayList(projectRegistryMap.keySet()).iterator();
		while (itr.hasNext()) {
			String projectName = itr.next().toString();
			unload(projectName);
			projectRegistryMap.remove(projectName);
		}
	}
}
