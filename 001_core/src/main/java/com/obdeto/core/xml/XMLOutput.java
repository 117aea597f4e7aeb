package com.obdeto.core.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A class for writing out well-formed xml.
 * 
 * If you're not familiar with xml, it is similar to html only stricter.
 * This class will help generate well-formed xml docs.  All you need to do
 * it use the various methods to generate the data and it will escape the
 * various reserved characters.  <i>e.g. '&' -> {@code &amp;}) </i> and make 
 * sure the end tags are matched.
 * <br>
 * XMLOutput {@code .startTag()}</b> and {@code XMLOutput.endTag()}</b>
 * should always
 * match up to prevent <i>unmatched tag</i> exceptions.  For example,  the
 * following would cause one for <i>book</i>, since <i>someOtherTag</i>
 * was the last tag that was started.
 * <pre>
 *     app.startTag("book");
 *       app.startTag("someOtherTag");
 *     app.endTag("book");
 * </pre>
 * <br>
 * An example using these methods and the resulting output:
 * 
 * <pre>
 *   XMLOutput app = new XMLOutput(new FileWriter(myFile));
 *   //write the declaration
 *   app.xmlDecl(XMLOutput.DEFAULT_XML_VERSION, true);
 *
 *   app.startTag("aTag");
 *   
 *   //the end tag follows directly on the same line
 *   app.startTag("aSubTag");
 *   app.endTag("aSubTag");
 *   
 *   app.startTag("bTag", new Attribute[] {
 *           new Attribute("attr1", "abc"), 
 *           new Attribute("attr2", "def")
 *   });
 *   
 *   //self terminated (/> ending)
 *   app.startTag("cSubTag", true);
 *   app.endTag("bTag");
 *   app.endTag("aTag");  
 * </pre>
 * Will look like the following:
 * <pre>
 *   <?xml version="1.0" standalone="yes"?>
 *   <aTag>
 *    <aSubTag></aSubTag>
 *    <bTag attr1="abc" attr2="def">
 *     <cSubTag />
 *    </bTag>
 *   </aTag>
 * </pre>
 *
 */
public class XMLOutput {
	/**
	 * An attribute name/value pair for creating tag attributes.  
	 */
	public static class Attribute{
		private final String name, value;
		private final boolean escapeValue;	

		/**
		 * Creates an attribute with the given name and value.  This constructor 
		 * just calls {@code this(name, value, true);}
		 * 
		 * @param name The name of the attribute
		 * @param value The value of the attribute.  This will be escaped.  See
		 * {@link XMLOutput#escapeAttrValue(String) escapeAttrValue} for which
		 * characters will be escaped.
		 */
		public Attribute(String name, String value){
			this(name, value, true);
		}
		/**
		 * @param name The name of the attribute
		 * @param value The value of the attribute
		 * @param escapeValue Whether or not to escape the value or just write
		 * it out as is - useful for if you know there's no chars that would
		 * need to be escaped.
		 */
		public Attribute(String name, String value, boolean escapeValue){
			this.name = name;
			this.value = value;
			this.escapeValue = escapeValue;
		}
		public String getName() {
			return this.name;
		}
		public String getValue() {
			return this.value;
		}
		public boolean shouldEscapeValue(){
			return this.escapeValue;
		}
	}

	/** The default xml version (e.g. {@code <?xml version="1.0" standalone="..."?>} */
	public static final String DEFAULT_XML_VERSION = "1.0";

	private final Writer writer;
	/**
	 * Holds the names of the open tags, innermost last. endTag only accepts the last one, and the
	 * size is the indent depth.
	 */
	private final ArrayList tagStack = new ArrayList();
	/**
	 * True when the last character written was '\n'. It decides whether a start tag needs a
	 * leading newline and whether endTag indents.
	 */
	private boolean onNewLine = true;

	/**
	 * Creates a new instance of the XMLOutput class.
	 * 
	 * @param writer The writer that should be written to.
	 */	
	public XMLOutput(Writer writer){
		this.writer = writer;
	}

	/**
	 * Generates an xml declaration tag.  This tag should generally be the first tag
	 * in the file.
	 * 
	 * @param version The version of the xml spec that this file conforms to.  The default 
	 * is {@value #DEFAULT_XML_VERSION}.  
	 * See {@link #DEFAULT_XML_VERSION}.
	 * @param standalone Whether or not the xml is a standalone document.  e.g.  if this atttribute
	 * were true it would generate:  {@code <?xml version="1.0" standalone="yes"?>}
	 * @throws IOException
	 */
	public void xmlDecl(String version, boolean standalone) throws IOException {
		writer.write("<?xml version=\"");
		writer.write(version);
		writer.write("\" standalone=\"");
		writer.write((standalone ? "yes" : "no"));
		writer.write("\"?>\n");
		// The declaration ends its own line, so the first tag needs no leading newline.
		onNewLine = true;
	}

	/**  
	* Writes a newline into the output
	* @throws IOException 
	*/
	public void newLine() throws IOException{
		writer.write('\n');
		onNewLine = true;
	}
	
	/**
	 * Writes a DOCTYPE declaration for the given root element and system identifier.
	 * 
	 * @param rootElement The name of the root element
	 * @param systemId The system identifier of the DTD
	 * @throws IOException if there's an error writing to the stream.
	 */
	public void doctype(String rootElement, String systemId) throws IOException{
		writer.write("<!DOCTYPE ");
		writer.write(rootElement);
		writer.write(" SYSTEM \"");
		writer.write(systemId);
		writer.write("\">\n");
		onNewLine = true;	
	}
	
	/** 
	 * Starts a tag.  If attributes is {@code null} or have no elements, this is equivalent to calling
	 * {@link #startTag(java.lang.String, boolean)}.  If selfTerminating is true, this starts and ends the 
	 * tag so elements can't be enclosed between the start and end tags.  This will generate a tag that
	 * also ends with {@code />}.
	 * 
	 * @param tagName The name of the tag to output.
	 * @param attributes The list of attributes for this tag.  These attributes will be separated by a 
	 * single space each.
	 * @param selfTerminating Whether or not this is a self-terminating.
	 * @throws IOException
	 */
	public void startTag(String tagName,  Attribute[] attributes, boolean selfTerminating) throws IOException {
		// A non-self-terminating start tag leaves the line open, so the next tag is moved to a new
		// line first.
		if (!onNewLine)
			writer.write('\n');
		// This uses the depth before the tag is pushed, one space per open tag.
		indent();
		writer.write('<');
		writer.write(tagName);
		if (attributes != null)
			for (int i=0; i< attributes.length; i++){
				writer.write(' ');
				writer.write(attributes[i].getName());
				writer.write("=\"");
				if (attributes[i].shouldEscapeValue()){
					writer.write(escapeAttrValue(attributes[i].getValue()));
				}else{
					// The value is written as given, so a '"' in it would end the attribute value
					// early.
					writer.write(attributes[i].getValue());
				}
                writer.write('"');
			}
		if (selfTerminating){
			writer.write(" />\n");
			onNewLine = true;
		}else{
			// Self-terminating tags are never pushed, so calling endTag for one throws "Unmatched
			// tag".
			tagStack.add(tagName);
			writer.write('>');
			onNewLine = false;
		}		  
	}

	/** 
	 * Calls startTag(name, attributes, false).  See {@link #startTag(java.lang.String, com.obdeto.core.xml.XMLOutput.Attribute[], boolean)}
	 * 
	 * @param name name of the tag
	 * @param attributes List of attributes for this tag.  The values for these 
	 * names <b>will</b> be escaped unless the attribute says otherwise.
	 * @throws IOException if there's an error writing to the stream.
	 */
	public void startTag(String name,  Attribute[] attributes) throws IOException {
		startTag(name, attributes, false);
	}

	/**
	 * Calls startTag(name, null, selfTerminating).  See {@link #startTag(java.lang.String, com.obdeto.core.xml.XMLOutput.Attribute[], boolean)}
	 * 
	 * @param name name of the tag.
	 * @param selfTerminating Whether or not this is a self-terminating tag
	 * @throws IOException if there's an error writing to the stream.
	 */
	public void startTag(String name, boolean selfTerminating) throws IOException {
		startTag(name, null, selfTerminating);
	}

	/**
	 * Calls startTag(name, null, false).  See {@link #startTag(java.lang.String, com.obdeto.core.xml.XMLOutput.Attribute[], boolean)}
	 * 
	 * @param name name of the tag
	 * @throws IOException if there's an error writing to the stream.
	 */
	public void startTag(String name) throws IOException {
		startTag(name, null, false);
	}

	/**	  
	 * Writes the contents included in this tag.  If {@code escape == false}, this is (almost)
	 * equivalent to calling {@code write(content)}.  If {@code escape == true},  {@link #escapeCDATA} 
	 * will be called on the input string.  See {@link #escapeCDATA} for a description of 
	 * what this method escapes.
	 * <br>   
	 * This method will <u>not</u> add newlines if the content to write has no {@code '\n'}.
	 * 
	 * @param content The data to be written 
	 * @param escape Whether to escape the {@code '&',  '<',  '>'} characters.  If
	 * no special characters are found and this is true then the output will simply be 
	 * content written out.
	 * @param canPad Whether or not this is allowed to pad the output around (by that I mean
	 * potentially add a newline before and after the content).  This is for increased 
	 * readability and shouldn't affect the user's ability to read the data
	 * leaving it default (true) is probably the best default.
	 * @throws IOException if there's an error writing the data
	 */
	public void cdata(String content, boolean escape, boolean canPad) throws IOException {
		if (escape)
			content = escapeCDATA(content, canPad);
		// This is tested after escaping. A padded CDATA section already starts with '\n', so the
		// check below adds no second newline before it.
		boolean multiLine = content.indexOf('\n') >= 0;
		
		// nothing gets written for empty content, so the line state stays as it was
		if (content.length() > 0)
			onNewLine = content.charAt(content.length() - 1) == '\n';
		// content.charAt(0) is only reached when content contains a newline, so empty content
		// never gets here.
		if (canPad && multiLine && content.charAt(0) != '\n'){ 
			writer.write('\n');
		}
		writer.write(content);
		// Multi-line content that doesn't end in a newline gets one, so a following end tag starts
		// on a fresh, indented line.
		if (canPad && !onNewLine && (content.indexOf('\n') >= 0) ){
		    writer.write('\n');
		    onNewLine = true;
		}
	}
	/**
	 * Calls {@code this.cdata(content, true, true)}.  See {@link #cdata(java.lang.String, boolean, boolean) cdata}
	 * @param content The content to be written
	 * @throws IOException if there's an error writing the data to the stream
	 */
	public void cdata(String content) throws IOException {
		this.cdata(content, true, true);
	}

	/**
	 * Ends the tag with the given name
	 * @param name The tag to close
	 * 
	 * @throws IOException if there's an error writing the data
	 */
	public void endTag(String name) throws IOException {
		int topPos = tagStack.size()-1;
		// With nothing open, the name is compared against "", so closing a tag on an empty stack
		// throws. The exception comes before anything is written.
		String top = ( topPos < 0 ? "" : (String)tagStack.get(topPos));
		if (!top.equals(name))
			throw new RuntimeException("Unmatched tag: " + name);
		else{
			tagStack.remove(topPos);
		}

		// The indent is only written on a fresh line. Right after a start tag the close follows on
		// the same line, as in "<aSubTag></aSubTag>". The pop happens first, so the close lines up
		// with its start tag.
		if (onNewLine)
			indent();
		writer.write("</");
		writer.write(name);
		writer.write(">\n");
		onNewLine = true;		
	}

	private void indent() throws IOException {
		for (int i=0; i<tagStack.size();i++)
			writer.write(' ');
	}
	
	private void indentString(StringBuffer buf){
		for (int i=0; i<tagStack.size();i++)
			buf.append(' ');
	}
	
	 /**  
	  * Escapes the following characters:
	  * <ul>
	  *  <li>{@code '"'} -> {@code &quot;}</li>
	  *  <li>{@code '&'} -> {@code &amp;}</li>
	  *  <li>{@code '<'} -> {@code &lt;}</li>
	  *  <li>{@code '>'} -> {@code &gt;}</li>
	  * </ul>
	  * 
	  * @param value The value String to be escaped
	  * @return The new escaped String
	  */
	public String escapeAttrValue(String value){
		StringTokenizer tok = new StringTokenizer(value, "\"&<>", true);
		// Delimiters come back as tokens, so one token that isn't itself a reserved character
		// means none occur and the value is returned unchanged. An empty value has no tokens, and
		// the loop below returns an empty string.
		if (tok.countTokens() == 1 && "\"&<>".indexOf(value.charAt(0)) < 0)
			return value;

		StringBuffer ret = new StringBuffer();
		while (tok.hasMoreTokens()){
			String token = tok.nextToken();
			// A run of plain text comes back as one token. A one-character token is either a
			// delimiter or a single plain character, which the default case keeps.
			if (token.length() != 1){
				ret.append(token);
				continue;
			}
			switch(token.charAt(0)){
				case '&' : ret.append("&amp;");
						 break;
				case '<' : ret.append("&lt;");
						 break;
				case '>' : ret.append("&gt;");
						 break;
				case '"' : ret.append("&quot;");
						 break;
				default  : ret.append(token);
			}
		}
		return ret.toString();
	}

	/** 
	 * If the value contains any of {@code '&'}, {@code '<'} or {@code '>'}, it is
	 * wrapped in a CDATA section, otherwise it is returned as is.
	 * Any {@code ]]>} in the value is split across two CDATA sections so that it
	 * doesn't end the section early.
	 * If canPad is true, newlines are added around the section for readability.
	 * 
	 * @param value The value String to be escaped
	 * @param canPad Whether newlines may be added around the CDATA section
	 * @return The new escaped CDATA String
	 */
	public String escapeCDATA(String value, boolean canPad) {
		StringTokenizer tok = new StringTokenizer(value, "&<>", true);
		// One token that isn't a reserved character means the value needs no CDATA section and is
		// returned as is.
		if (tok.countTokens() == 1 && "&<>".indexOf(value.charAt(0)) < 0)
			return value;

		StringBuffer ret = new StringBuffer();
		if (canPad){
			ret.append("\n<![CDATA[\n");
			// A value with no newline gets its own line inside the padded section, so it is
			// indented to the current depth.
			if (value.indexOf('\n') < 0)
				indentString(ret);
		}else{
			ret.append("<![CDATA[");
		}
	    int currentPos = 0;
		while (currentPos < value.length()){
			int nextIndex = value.indexOf("]]>", currentPos);
			if (nextIndex < 0){
				ret.append(value.substring(currentPos));
				break;
			}
			ret.append(value.substring(currentPos, nextIndex));
			// Ends the section after "]]" and reopens one starting with ">", so "a]]>b" becomes
			// "a]]]]><![CDATA[>b", which reads back as "a]]>b". Any "]]>" contains '>', so such a
			// value is always wrapped and always reaches this loop.
			ret.append("]]]]><![CDATA[>");
			currentPos = nextIndex + 3;
		}
		
		if (canPad){
			// Makes sure the closing "]]>" starts on its own line.
			if (ret.charAt(ret.length()-1) != '\n')
				ret.append('\n');
			ret.append("]]>\n");
		}else{
			ret.append("]]>");
		}
		return ret.toString();
	}
}
