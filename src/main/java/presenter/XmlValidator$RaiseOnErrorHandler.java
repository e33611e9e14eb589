package presenter;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Implementation of the SAX ErrorHandler interface that keeps the message of
 * the last reported warning or error.
 */
class XmlValidator$RaiseOnErrorHandler implements ErrorHandler {
	String message;

	XmlValidator$RaiseOnErrorHandler() {
		this.message = null;
	}

	public void warning(SAXParseException exception) {
		this.message = "Warning at" + exception.getLineNumber() + ":" + exception.getColumnNumber() + ": " + exception.toString();
	}

	public void error(SAXParseException exception) {
		this.message = "Error at" + exception.getLineNumber() + ":" + exception.getColumnNumber() + ": " + exception.toString();
	}

	public void fatalError(SAXParseException exception) {
		this.message = "Fatal error at" + exception.getLineNumber() + ":" + exception.getColumnNumber() + ": " + exception.toString();
	}
}
