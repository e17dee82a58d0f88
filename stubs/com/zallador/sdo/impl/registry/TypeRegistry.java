/*
 * Stand-in for the maker's SDO type registry, which can't be had. It holds one project's SDO scope
 * as an Apache Tuscany helper context and hands the work on to it.
 */
package com.zallador.sdo.impl.registry;

import org.apache.tuscany.sdo.api.SDOUtil;

import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

/**
 * One project's SDO scope: the types defined in it and the helpers that work on them.
 */
public class TypeRegistry {
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	private HelperContext helperContext = SDOUtil.createHelperContext();

	public HelperContext getHelperContext() {
		return helperContext;
	}

	/**
	 * A type defined in this scope, the DocumentRoot of a schema's global elements included; for
	 * the XML Schema namespace, the built-in simple type. Null when there is none.
	 */
	public Type getType(String uri, String name) {
		if (XSD_NS.equals(uri)) {
			return SDOUtil.getXSDSDOType(name);
		}
		return helperContext.getTypeHelper().getType(uri, name);
	}
}
