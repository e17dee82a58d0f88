package com.zallador.xci.sdomapping.wsdl;

import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;

/**
 * One operation of a WSDL binding, with its SOAP style.
 */
public class ServiceOperation {
	private Operation operation;
	private String soapStyle;

	public ServiceOperation(Operation operation, String soapStyle) {
		this.operation = operation;
		this.soapStyle = soapStyle;
	}

	public String getOperName() {
		return operation.getName();
	}

	public Message getInputMessage() {
		return operation.getInput() != null ? operation.getInput().getMessage() : null;
	}

	public Message getOutputMessage() {
		return operation.getOutput() != null ? operation.getOutput().getMessage() : null;
	}

	/**
	 * The input message's first part.
	 */
	public Part getInputPart() {
		return (Part) getInputMessage().getOrderedParts(null).get(0);
	}

	/**
	 * The soap:operation style, else the soap:binding style, else "document".
	 */
	public String getSoapStyle() {
		return soapStyle;
	}
}
