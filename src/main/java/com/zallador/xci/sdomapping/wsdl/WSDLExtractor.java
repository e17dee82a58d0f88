/*
 * Reads a WSDL into a ServiceInfo. The document is read with WSDL4J, and its inline schemas are
 * defined as SDO types in the registry given to the constructor. Each binding operation is then
 * recorded by name with its resolved SOAP style. ParseWSDL drives the work, with defineSchemas and
 * getExtension as its helpers. Every call on one extractor defines its types into that same
 * registry.
 */
package com.zallador.xci.sdomapping.wsdl;

import com.zallador.sdo.impl.registry.TypeRegistry;
import com.zallador.xci.sdomapping.XCITransformException;

import commonj.sdo.impl.HelperProviderImpl;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;

/**
 * Reads WSDL documents into ServiceInfo and defines their schemas in a project's TypeRegistry.
 */
public class WSDLExtractor {
	/**
	 * DOM only treats an attribute as a namespace declaration when it is set in this namespace.
	 */
	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
	private TypeRegistry typeRegistry;

	public WSDLExtractor(TypeRegistry typeRegistry) {
		this.typeRegistry = typeRegistry;
	}

	/**
	 * Reads the WSDL at location, a file path when isFile is true and a URL otherwise. Every
	 * inline schema of its types section is defined in the registry.
	 */
	public ServiceInfo ParseWSDL(String location, boolean isFile) throws XCITransformException {
		try {
			// A file path becomes a file: URI, so both the reader and the schema define step get
			// an absolute location.
			String uri = isFile ? new File(location).toURI().toString() : location;
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			// Turns off WSDL4J's progress messages on standard output.
			reader.setFeature("javax.wsdl.verbose", false);
			Definition definition = reader.readWSDL(uri);
			// Schemas are defined before the operations are looked at, so a schema that fails to
			// define aborts the whole parse with no ServiceInfo.
			defineSchemas(definition, uri);

			String serviceStyle = null;
			HashMap operations = new HashMap();
			Iterator bindings = definition.getAllBindings().values().iterator();
			while (bindings.hasNext()) {
				Binding binding = (Binding) bindings.next();
				SOAPBinding soapBinding = (SOAPBinding) getExtension(binding.getExtensibilityElements(), SOAPBinding.class);
				String bindingStyle = soapBinding != null ? soapBinding.getStyle() : null;
				// The service style is the first non-null soap:binding style met while iterating
				// the bindings. Later bindings don't replace it, but a binding without a style
				// doesn't stop the search.
				if (serviceStyle == null) {
					serviceStyle = bindingStyle;
				}
				Iterator bindingOperations = binding.getBindingOperations().iterator();
				while (bindingOperations.hasNext()) {
					BindingOperation bindingOperation = (BindingOperation) bindingOperations.next();
					SOAPOperation soapOperation = (SOAPOperation) getExtension(bindingOperation.getExtensibilityElements(), SOAPOperation.class);
					String style = soapOperation != null ? soapOperation.getStyle() : null;
					// The style falls back from soap:operation to soap:binding to "document". For
					// example, an operation with no style of its own, in a binding with style
					// "rpc", gets "rpc".
					if (style == null) {
						style = bindingStyle != null ? bindingStyle : "document";
					}
					// Operations are keyed by binding operation name, so an operation with the
					// same name in a later binding replaces the earlier entry.
					operations.put(bindingOperation.getName(), new ServiceOperation(bindingOperation.getOperation(), style));
				}
			}
			return new ServiceInfo(definition, serviceStyle, operations);
		} catch (Exception e) {
			// Any failure is wrapped the same way, whether reading, defining or walking the
			// bindings.
			throw new XCITransformException(e);
		}
	}

	/**
	 * A schema may use prefixes that only wsdl:definitions declares, so they are declared on a
	 * copy of it before it is defined.
	 */
	private void defineSchemas(Definition definition, String uri) {
		if (definition.getTypes() == null) {
			return;
		}
		Iterator itr = definition.getTypes().getExtensibilityElements().iterator();
		while (itr.hasNext()) {
			Object extension = itr.next();
			if (!(extension instanceof Schema)) {
				continue;
			}
			// The deep clone keeps the Definition's own schema element unchanged while
			// declarations are added.
			Element schema = (Element) ((Schema) extension).getElement().cloneNode(true);
			Iterator namespaces = definition.getNamespaces().entrySet().iterator();
			while (namespaces.hasNext()) {
				Map.Entry namespace = (Map.Entry) namespaces.next();
				// The empty key is the default namespace, which is declared as plain xmlns.
				String attribute = "".equals(namespace.getKey()) ? "xmlns" : "xmlns:" + namespace.getKey();
				// A declaration already on the schema wins over the one of the same prefix on
				// wsdl:definitions.
				if (!schema.hasAttribute(attribute)) {
					schema.setAttributeNS(XMLNS_NS, attribute, (String) namespace.getValue());
				}
			}
			// The URI is passed as the schema location, the base for resolving relative imports
			// and includes.
			HelperProviderImpl.xsdHelper(typeRegistry).define(new StringReader(XMLUtils.ElementToString(schema)), uri);
		}
	}

	/**
	 * Returns the first extensibility element of that class, or null when there is none. It is
	 * used to find soap:binding and soap:operation.
	 */
	private Object getExtension(List extensions, Class type) {
		Iterator itr = extensions.iterator();
		while (itr.hasNext()) {
			Object extension = itr.next();
			if (type.isInstance(extension)) {
				return extension;
			}
		}
		return null;
	}
}
