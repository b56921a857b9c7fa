/*
 * Lets servlet code report PDF rendering failures as a checked ServletException; each constructor
 * passes its message, its cause or both straight to the parent constructor with the same
 * arguments.
 */
package org.elteto.exception;

import javax.servlet.ServletException;

/**
 * Represents a runtime error that a PDF servlet has encountered.
 * 
 */
public class PdfServletException extends ServletException {

	private static final long serialVersionUID = -7497407482221052726L;

	public PdfServletException(Throwable throwable) {
        super(throwable);
    }

    public PdfServletException(String message) {
        super(message);
    }

    public PdfServletException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
