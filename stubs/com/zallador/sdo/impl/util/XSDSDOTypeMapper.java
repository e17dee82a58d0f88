/*
 * Stand-in for the maker's XSD to SDO type mapper, which can't be had. Apache Tuscany already
 * gives XSD built-in types as SDO types; this walks a schema's own simple types down to them.
 */
package com.zallador.sdo.impl.util;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.Type;

public class XSDSDOTypeMapper {
	private static final String SDO_NS = "commonj.sdo";

	/**
	 * The SDO built-in type behind a simple type: the type itself when it is one, else the first
	 * SDO built-in among its base types; a type with none is returned as it is.
	 */
	public static Type getMappedSDOType(TypeRegistry registry, Type xsdType) {
		Type type = xsdType;
		while (!SDO_NS.equals(type.getURI()) && !type.getBaseTypes().isEmpty()) {
			type = (Type) type.getBaseTypes().get(0);
		}
		return SDO_NS.equals(type.getURI()) ? type : xsdType;
	}
}
