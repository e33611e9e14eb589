package presenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class XmlValidator {
	
	/**
	 * Returns true only when the schema loads and the file validates. A SAXException from either
	 * is printed and gives false; an IOException gives false with no output.
	 */
	public static boolean validate(File xmlfile, URL xsdfile) {
		Source xmlFile = new StreamSource(xmlfile);
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = null;
		try {
			schema = schemaFactory.newSchema(xsdfile);
			Validator validator = schema.newValidator();
			// do not load external DTDs referenced by the validated file
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.validate(xmlFile);
			System.out.println(xmlFile.getSystemId() + " is valid");
			return true;
		} catch (SAXException e) {
			System.out.println(xmlFile.getSystemId() + " is NOT valid reason:" + e);
			return false;
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Validates an XML file against its internal reference to an XSD schema.
	 *
	 * @param xmlFile the file to be validated.
	 * @return String value shwoing validation result errors and warnings or <b>null</b> when file has passed validation.
	 */
	public static String validateInternalXsd(final File xmlFile) {
		InputStream inputStream;

		// initilize a SAX based DOM parser
		try {
			inputStream = new FileInputStream(xmlFile);
		} catch (FileNotFoundException e) {
			return "Error: File not found";
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The schemaLanguage attribute applies only with validation and namespace awareness on, so
		// both are set first.
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
		XmlValidator.RaiseOnErrorHandler handler = new XmlValidator.RaiseOnErrorHandler();
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Features are set before the builder is created, so it inherits them.
			DocumentBuilder builder = factory.newDocumentBuilder();

			// override the defult ErrorHandler with our own
			builder.setErrorHandler(handler);
			builder.parse(new InputSource(inputStream));
			inputStream.close();
		} catch (ParserConfigurationException e) {
			return "ParserConfigurationException: " + e.toString();
		} catch (SAXException e) {
			// A fatal error ends parsing with an exception; the handler has already stored its
			// message.
			return handler.message;
		} catch (IOException e) {
			return "IO Exception: " + e.toString();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return handler.message;
	}

	/**
	 * Implementation of the SAX ErrorHandler interface that keeps the message of
	 * the last reported warning or error.
	 */
	static class RaiseOnErrorHandler implements ErrorHandler {
		String message;

		RaiseOnErrorHandler() {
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
}
