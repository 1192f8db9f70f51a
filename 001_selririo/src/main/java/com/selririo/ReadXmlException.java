/*
 * Unchecked error that ReadXml throws when an XML configuration file cannot be read.
 */
package com.selririo;

/**
 * xml配置错误
 */
public class ReadXmlException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ReadXmlException() {
	}

	public ReadXmlException(String message) {
		super(message);
	}

	public ReadXmlException(Throwable cause) {
		super(cause);
	}

}
