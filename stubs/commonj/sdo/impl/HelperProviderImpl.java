/*
 * Stand-in for the maker's SDO helper provider, which can't be had. It hands out the Apache
 * Tuscany helpers of a TypeRegistry's helper context.
 */
package commonj.sdo.impl;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.helper.XSDHelper;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.tuscany.sdo.helper.XMLHelperImpl;

public class HelperProviderImpl {

	public static TypeHelper typeHelper(TypeRegistry registry) {
		return registry.getHelperContext().getTypeHelper();
	}

	public static DataFactory dataFactory(TypeRegistry registry) {
		return registry.getHelperContext().getDataFactory();
	}

	public static XSDHelper xsdHelper(TypeRegistry registry) {
		return registry.getHelperContext().getXSDHelper();
	}

	/**
	 * The registry's XMLHelper, whose load(String) also takes a document whose root element is
	 * named after a type of the registry rather than a global element: the root is then loaded as
	 * that type.
	 */
	public static XMLHelper xmlHelper(final TypeRegistry registry) {
		return new XMLHelperImpl(registry.getHelperContext()) {
			public XMLDocument load(String xml) {
				HashMap options = new HashMap();
				try {
					XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
					reader.nextTag();
					String uri = reader.getNamespaceURI();
					String name = reader.getLocalName();
					Type rootType = registry.getType(uri, name);
					if (rootType != null && xsdHelper(registry).getGlobalProperty(uri, name, true) == null) {
						options.put("default root type", rootType);
					}
					return load(new StringReader(xml), null, options);
				} catch (Exception e) {
					throw new IllegalArgumentException(e);
				}
			}
		};
	}
}
