package com.obdeto.core.xml;

import javax.xml.parsers.SAXParserFactory;
import com.obdeto.core.CorePlugin;
import com.obdeto.core.alpha.core.IObdeToPlugin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.jdom.Document;
import org.jdom.input.SAXHandler;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/** 
 * Wraps up a basic XML parser and performs functions that
 * are common to XML document model builders.
 * This is a helper class that should be used by all 
 * model builders that make use of JDOM.
 * 
 */
public abstract class JDOMModelManager {

	private static final String PARSE_ERROR = "ModelManager.parseError";
	private static final String IO_ERROR = "ModelManager.ioError";
	
	/**
	 * Status codes carried by the CoreExceptions thrown from parse and serialize.
	 */
	public static final int IO_ERROR_CODE = -1;
	public static final int PARSE_ERROR_CODE = -2;

	/** Used to validate documents */
	private ErrorHandler errorHandler;
	/** A sax parser to read the document */
	private XMLReader parser;
	/** JDOM document output */
	private XMLOutputter jdomSerializer;
	/** Set to true if the current xml being parsed is valid */
	private boolean isValid;
	
	
	/**
	 * MyErrorHandler handles errors during the parsing session, as well as sets the
	 * isValid flag of the parent false if there is any problem. 
	 */
	private class MyErrorHandler implements ErrorHandler {

		/**
		 * Recoverable errors such as validation failures only clear isValid.
		 */
		public void error(SAXParseException ex) {
			getPlugin().trace(ex.getLineNumber() + ":" + ex.getColumnNumber() + ":" + ex.getLocalizedMessage());
			isValid = false;
		}

		/**
		 * Logged as well, unlike errors and warnings.
		 */
		public void fatalError(SAXParseException ex) {
			getPlugin().trace(ex.getLineNumber() + ":" + ex.getColumnNumber() + ":" + ex.getLocalizedMessage());
			getPlugin().log(ex);
			isValid = false;
		}

		/**
		 * Warnings also clear isValid, so a document is valid only if it raised no report at all.
		 */
		public void warning(SAXParseException ex) {
			getPlugin().trace(ex.getLineNumber() + ":" + ex.getColumnNumber() + ":" + ex.getLocalizedMessage());
			isValid = false;
		}
	}


	/**
	 *  Instantiates the parser used by this model factory.
	 */
	public JDOMModelManager() {
		// A configuration failure is only logged, and construction still completes.
		try {
			parser = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			errorHandler = new MyErrorHandler();
			parser.setErrorHandler(errorHandler);
			
			Format jdomFormat = Format.getPrettyFormat();
			// A fixed line separator makes the output the same on every platform.
			jdomFormat.setLineSeparator("\n");
			jdomSerializer = new XMLOutputter(jdomFormat);

			// Validation is on only when the plugin is debugging, unless a subclass overrides
			// performValidation.
			if(performValidation() == true) {
				setupValidation();
			}
			
			// With namespace-prefixes off, xmlns declarations are not reported as attributes.
			parser.setFeature("http://xml.org/sax/features/namespaces", true);
			parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			getPlugin().log(ex);
		} catch (SAXException ex) {
			getPlugin().log(ex);
		}
	}
	
	protected boolean performValidation() {
	    return ((Plugin)getPlugin()).isDebugging();
	}
	
	protected IObdeToPlugin getPlugin() {
	    return CorePlugin.getDefault();
	}
	
	/**
	 * Sets up validation.  
	 */
	public synchronized void setupValidation() {
		try {
			// Turns on DTD and schema validation. Problems reach MyErrorHandler and clear isValid.
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://apache.org/xml/features/validation/schema", true);
		} catch (SAXException ex) {
			getPlugin().log(ex);
		}
	}

	/**
	 * After a call to parse, this can be used to determine if the document from parse was valid. This method does
	 * not re-validate the file.
	 * 
	 * @return True if the current document is valid.
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * Parses the XML document from the given input source and returns it. If an error is
	 * encountered, this method will throw a CoreException wrapping the original exception.
	 * Validation problems are reported through isValid().
	 * 
	 * @param source
	 *            The input to parse.
	 * @param schemaURL
	 * 			  If not null, the document will be validated against 
	 * 			  that schema location.
	 * @throws CoreException 
	 */
	protected synchronized Document parse(InputSource source, String schemaURL) throws CoreException {
		try {
			// Reset at every parse. isValid is shared, so it describes only the most recent parse.
			isValid = true;
			
			if(schemaURL != null) {
				// Set only when given, so on this reused parser a location from an earlier parse
				// stays in effect otherwise.
				parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", schemaURL);
			}
			
			// A fresh handler for every parse. It is also the lexical handler, so comments and
			// CDATA reach the JDOM document.
			SAXHandler jdomHandler = new SAXHandler();
			parser.setContentHandler (jdomHandler);
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", jdomHandler);
			parser.parse(source);
			return jdomHandler.getDocument();
			
		} catch (SAXException ex) {
			getPlugin().log(ex);
			IStatus status = new Status(IStatus.ERROR, CorePlugin.getDefault().getPluginId(), PARSE_ERROR_CODE, 
					CorePlugin.getDefault().getMessage(PARSE_ERROR), ex);
			throw new CoreException(status);
		} catch (IOException ex) {
			getPlugin().log(ex);
			IStatus status = new Status(IStatus.ERROR, CorePlugin.getDefault().getPluginId(), 
					IO_ERROR_CODE, CorePlugin.getDefault().getMessage(IO_ERROR), ex);
			throw new CoreException(status);
		}
	}

	/**
	 * Serializes the JDOMObject obj to the given Writer
	 * 
	 * @param obj
	 * @param writer
	 */
	protected void serialize(JDOMObject obj, Writer writer) throws CoreException {
		// Takes the object's lock, then this manager's monitor inside serialize(Document, Writer).
		// Other code should take the two locks in the same order.
		synchronized(obj.getLock()) {
			assert(obj.getElement() != null);
			assert(obj.getElement().getDocument() != null);
			serialize(obj.getElement().getDocument(), writer);
		}
	}
	
	
	/**
	 * Serializes the JDOMObject obj to the given OuputStream
	 * 
	 * @param obj
	 * @param stream
	 */
	protected void serialize(JDOMObject obj, OutputStream stream) throws CoreException {
		synchronized(obj.getLock()) {
			assert(obj.getElement() != null);
			assert(obj.getElement().getDocument() != null);
			serialize(obj.getElement().getDocument(), stream);
		}
	}

	/**
	 * Serializes the JDOM document to the given Writer.
	 * 
	 * @param doc
	 * @param writer
	 */
	protected synchronized void serialize(Document doc, Writer writer) throws CoreException {
		try {
			// The single outputter is shared, which is why this method is synchronized.
			jdomSerializer.output(doc, writer);
		} catch (IOException ex) {
			getPlugin().log(ex);
			IStatus status = new Status(IStatus.ERROR, CorePlugin.getDefault().getPluginId(), 
					IO_ERROR_CODE, CorePlugin.getDefault().getMessage(IO_ERROR), ex);
			throw new CoreException(status);
		}
	}
	
	
	/**
	 * Serializes the JDOM document to the given OuputStream
	 * 
	 * @param doc
	 * @param stream
	 */
	protected synchronized void serialize(Document doc, OutputStream stream) throws CoreException {
		try {
			jdomSerializer.output(doc, stream);
		} catch (IOException ex) {
			getPlugin().log(ex);
			IStatus status = new Status(IStatus.ERROR, CorePlugin.getDefault().getPluginId(), 
					IO_ERROR_CODE, CorePlugin.getDefault().getMessage(IO_ERROR), ex);
			throw new CoreException(status);
		}
	}

}
