package com.zallador.xci.sdomapping.wsdl;

import java.util.HashMap;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.xml.namespace.QName;

/**
 * What a WSDL document tells of its service: its namespace, its SOAP style, its operations and
 * its messages.
 */
public class ServiceInfo {
	private Definition definition;
	private String soapStyle;
	private HashMap operations;

	public ServiceInfo(Definition definition, String soapStyle, HashMap operations) {
		this.definition = definition;
		this.soapStyle = soapStyle;
		this.operations = operations;
	}

	/**
	 * @return the target namespace
	 */
	public String getNamespace() {
		return definition.getTargetNamespace();
	}

	/**
	 * @return the soap:binding style, or null where it names none
	 */
	public String getSoapStyle() {
		return soapStyle;
	}

	/**
	 * @return the operation of that name, or null for an unknown or null name
	 */
	public ServiceOperation getServiceOperation(String name) {
		return (ServiceOperation) operations.get(name);
	}

	/**
	 * @return the message of that local name in the target namespace, or null
	 */
	public Message getMessageFromName(String localName) {
		return definition.getMessage(new QName(getNamespace(), localName));
	}
}
