/*
 * Stand-in for the maker's type registry factory, which can't be had: each call gives a new
 * TypeRegistry backed by its own Apache Tuscany helper context.
 */
package com.zallador.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

public class TypeRegistryHelper {

	/**
	 * A new, empty registry: two projects don't see each other's types.
	 */
	public static TypeRegistry createTypeRegistry(String projectName) {
		return new TypeRegistry();
	}
}
