/*
 * Reads an XML file into its own CFilesystemTypes: load parses it with a validating DOM parser,
 * followNode visits every node, and ProcessNode copies text found under known element names into
 * the matching record. Either constructor runs load at once, so the object has succeeded or failed
 * by the time it is built. Parse and I/O failures are logged through SdkPlugin rather than thrown,
 * and getTypes reports them by returning null.
 */
package com.obdeto.core.sdk.core;

import com.obdeto.core.sdk.SdkPlugin;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

// =======================================
public class CProcessTypes 
{ 
	/**
	 * Each instance's load writes into its own object, which getTypes returns once parsed.
	 */
	private	CFilesystemTypes types			= new CFilesystemTypes();
	/**
	 * Set only after the whole tree is walked without one of the caught exceptions, so getTypes
	 * never hands out a partly filled result from a failed load.
	 */
	boolean parseDone;

	/**
	 * The IFile form resolves the resource to its filesystem location as an OS path before
	 * loading.
	 */
	public CProcessTypes(IFile ifile){ load(ifile.getLocation().toOSString());  }
	public CProcessTypes(String sfile){ load(sfile);  }

	public void load(String sfile){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			factory.setValidating(true);

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = builder.parse(sfile);
			// The walk starts at the Document node itself and reaches the root element through its
			// child link.
			this.followNode(document);

			parseDone = true;

		} catch (SAXException sxe) {
			// Error generated during parsing
			SdkPlugin.getDefault().log(sxe);
		} catch (IOException ioe) {
			// I/O error
			SdkPlugin.getDefault().log(ioe);
		} catch (DOMException dome) {
			// DOM error
			SdkPlugin.getDefault().log(dome);
		} catch (ParserConfigurationException pce) {
			// Parser with specific options can't be built
			SdkPlugin.getDefault().log(pce);
		}
	}

	public CFilesystemTypes getTypes(){
		if(parseDone)
			return types;
		else
			return null;
	}

	/**
	 * Pre-order walk: the node itself, then its first child (whose sibling links cover the
	 * remaining children), then its next sibling. Each sibling adds a recursion level, so stack
	 * depth grows with both nesting and the number of siblings.
	 */
	public void followNode(Node targetNode) throws IOException {
		ProcessNode(targetNode);

		Node nextNode;
		if(targetNode.hasChildNodes()){
			nextNode =  targetNode.getFirstChild();
			this.followNode(nextNode);
		}

		//Recursively walk the tree
		nextNode = targetNode.getNextSibling();
		if(nextNode != null) this.followNode(nextNode);

	}  //end followNode()

	/**
	 * Acts only on text nodes and keys on the parent element's name. For an element x holding
	 * jffs2name with text " JFFS2 ", the text sets jffs2Fs's name to "JFFS2" and its type to "x",
	 * the grandparent's element name. Description elements set only the description. If one
	 * element holds several text nodes, each call overwrites the previous one, so the last wins.
	 */
	private void ProcessNode(Node _curNode) throws IOException {

		String value;
		Node _parentNode = _curNode.getParentNode();

		// If there is no node, fail
		if (_curNode == null)
			throw new NullPointerException ("Node must be non-null.");

		// Native Name 
		if("#text".equals(_curNode.getNodeName()) && _curNode.getNodeType()==Node.TEXT_NODE)
			if("nativename".equals(_parentNode.getNodeName()) && _parentNode.getNodeType()==Node.ELEMENT_NODE){
				value	=	_curNode.getNodeValue();
				if(value != null) types.nativeFs.setName(value);
				value	=	_parentNode.getParentNode().getNodeName();
				if(value != null) types.nativeFs.setType(value);
			}

		// Native Description 
		if("#text".equals(_curNode.getNodeName()) && _curNode.getNodeType()==Node.TEXT_NODE)
			if("nativedescription".equals(_curNode.getParentNode().getNodeName()) && _curNode.getParentNode().getNodeType()==Node.ELEMENT_NODE){
				value	=	_curNode.getNodeValue();
				if(value != null) types.nativeFs.setDesc(value);
			}

		// Initrd Name 
		if("#text".equals(_curNode.getNodeName()) && _curNode.getNodeType()==Node.TEXT_NODE)
			if("initrdname".equals(_parentNode.getNodeName()) && _parentNode.getNodeType()==Node.ELEMENT_NODE){
				value	=	_curNode.getNodeValue();
				if(value != null) types.initrdFs.setName(value);
				value	=	_parentNode.getParentNode().getNodeName();
				if(value != null) types.initrdFs.setType(value);
			}

		// Initrd Description 
		if("#text".equals(_curNode.getNodeName()) && _curNode.getNodeType()==Node.TEXT_NODE)
			if("initrddescription".equals(_parentNode.getNodeName()) && _parentNode.getNodeType()==Node.ELEMENT_NODE){
				value	=	_curNode.getNodeValue();
				if(value != null) types.initrdFs.setDesc(value);
			}

		// JFFS2 Name 
		if("#text".equals(_curNode.getNodeName()) && _curNode.getNodeType()==Node.TEXT_NODE)
			if("jffs2name".equals(_parentNode.getNodeName()) && _parentNode.getNodeType()==Node.ELEMENT_NODE){
				value	=	_curNode.getNodeValue();
				if(value != null) types.jffs2Fs.setName(value);
				value	=	_parentNode.getParentNode().getNodeName();
				if(value != null) types.jffs2Fs.setType(value);
			}

		// JFFS2 Description 
		if("#text".equals(_curNode.getNodeName()) && _curNode.getNodeType()==Node.TEXT_NODE)
			if("jffs2description".equals(_parentNode.getNodeName()) && _parentNode.getNodeType()==Node.ELEMENT_NODE){
				value	=	_curNode.getNodeValue();
				if(value != null) types.jffs2Fs.setDesc(value);
			}
	}  //end ProcessNode()

}  //end class CProcessTypes
