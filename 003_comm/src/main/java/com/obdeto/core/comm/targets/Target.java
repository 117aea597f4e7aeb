/*
 * Keeps one target's settings in a JDOM element: a name attribute plus Download and Execution
 * children, which typed getters and setters read and write. The type attribute of each child
 * decides which IDownload or IExecution is built. connect keeps the execution and the prompt, and
 * initDownload keeps the download. send, receive, download, upload, hasFile, getInfo and the
 * stream getters then use those kept objects, so each needs its setup call first. Listeners hear
 * connected and disconnected, and isInUse is raised around most operations.
 */
package com.obdeto.core.comm.targets;

import com.obdeto.core.comm.core.IDownload;
import com.obdeto.core.comm.core.IExecution;
import com.obdeto.core.comm.core.impl.FTPDownload;
import com.obdeto.core.comm.core.impl.NFSDownload;
import com.obdeto.core.comm.core.impl.NoneDownload;
import com.obdeto.core.comm.core.impl.SCPDownload;
import com.obdeto.core.comm.core.impl.SSHExecution;
import com.obdeto.core.comm.core.impl.SerialExecution;
import com.obdeto.core.comm.core.impl.TelnetExecution;
import com.obdeto.core.xml.JDOMObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A target configuration backed by an XML element, with its download and
 * execution connections.
 * 
 */
public class Target extends JDOMObject implements TargetConstants {

	/*
	 * This class sets/gets values to/from an internal element object, so that
	 * the download/execution elements can be handled in one place
	 */
	private static class InnerJDOMObject extends JDOMObject {

		public InnerJDOMObject(Element element) {
			super(element);
		}

		/**
		 * These overrides only re-declare JDOMObject's protected accessors in this package. Target
		 * is not a subclass of InnerJDOMObject, so without them it could not call these methods on
		 * downloadObject and executionObject.
		 */
		@Override
		protected Element getElement() {
			return super.getElement();
		}

		@Override
		protected boolean getElementAsBoolean(String name, boolean defaultValue) {
			return super.getElementAsBoolean(name, defaultValue);
		}

		@Override
		protected String getElementText(String name) {
			return super.getElementText(name);
		}

		@Override
		protected void setElementAsBoolean(String name, boolean value) {
			super.setElementAsBoolean(name, value);
		}

		@Override
		protected void setElementText(String name, String value) {
			super.setElementText(name, value);
		}
	}

	private static class ContentElement extends Element {

		/**
		 * Builds a childless element that holds one text node; every default field value is made
		 * this way.
		 */
		public ContentElement(String elementName, String content) {
			super(elementName);
			addContent(content);
		}
	}

	/**
	 * A new target starts with an FTP download, a Telnet execution and a TCP debug entry. Every
	 * field is empty except linkedToTelnet, which is true, and the execution baud rate, which is
	 * 9600. No getter or setter here reads the Debug child.
	 */
	private static Element getDefaultTargetElement(String targetName) {
		Element element = new Element("Target");
		Attribute attribute = new Attribute("name", targetName);
		element.setAttribute(attribute);
		element.addContent(getDefaultDownloadElement());
		element.addContent(getDefaultExecutionElement());
		element.addContent(getDefaultDebugElement());
		return element;
	}

	private static Element getDefaultDownloadElement() {
		Element element = new Element("Download");
		Attribute attribute = new Attribute("type", "FTP");
		element.setAttribute(attribute);
		element.addContent(new ContentElement("ipAddress", ""));
		element.addContent(new ContentElement("userName", ""));
		element.addContent(new ContentElement("password", ""));
		element.addContent(new ContentElement("destinationDirectory", ""));
		element.addContent(new ContentElement("nfsBaseDirectory", ""));
		element.addContent(new ContentElement("nfsDestinationDirectory", ""));
		element.addContent(new ContentElement("linkedToTelnet", Boolean.toString(true)));
		return element;
	}

	private static Element getDefaultExecutionElement() {
		Element element = new Element("Execution");
		Attribute attribute = new Attribute("type", "Telnet");
		element.setAttribute(attribute);
		element.addContent(new ContentElement("ipAddress", ""));
		element.addContent(new ContentElement("userName", ""));
		element.addContent(new ContentElement("password", ""));
		element.addContent(new ContentElement("destinationDirectory", ""));
		element.addContent(new ContentElement("serialPort", ""));
		element.addContent(new ContentElement("baudRate", "9600"));
		return element;
	}

	private static Element getDefaultDebugElement() {
		Element element = new Element("Debug");
		Attribute attribute = new Attribute("type", "TCP");
		element.setAttribute(attribute);
		element.addContent(new ContentElement("ipAddress", ""));
		element.addContent(new ContentElement("port", ""));
		element.addContent(new ContentElement("serialPort", ""));
		element.addContent(new ContentElement("baudRate", ""));
		return element;
	}

	private List<TargetListener> targetListenersList;

	public Target(String targetName) {
		this(getDefaultTargetElement(targetName));
	}

	/**
	 * The Download and Execution views are made once here, so they stay bound to the children
	 * present at construction. Each instance, clones included, starts with an empty listener list.
	 */
	public Target(Element element) {
		super(element);
		downloadObject = new InnerJDOMObject(getChildElement("Download"));
		executionObject = new InnerJDOMObject(getChildElement("Execution"));
		targetListenersList = new ArrayList<TargetListener>();
	}

	public Element getTargetElement() {
		return getElement();
	}

	public String getTargetName() {
		return getElement().getAttributeValue("name");
	}

	public void setTargetName(String targetName) {
		getElement().setAttribute("name", targetName);
	}

	public String getDownloadType() {
		return downloadObject.getElement().getAttributeValue("type");
	}

	public String getExecutionType() {
		return executionObject.getElement().getAttributeValue("type");
	}

	public String getDownloadIPAddress() {
		return downloadObject.getElementText("ipAddress");
	}

	public String getDownloadUserName() {
		return downloadObject.getElementText("userName");
	}

	public String getDownloadPassword() {
		return downloadObject.getElementText("password");
	}

	public String getDownloadDestinationDirectory() {
		return downloadObject.getElementText("destinationDirectory");
	}

	public String getDownloadNFSBaseDirectory() {
		return downloadObject.getElementText("nfsBaseDirectory");
	}

	public String getDownloadNFSDestinationDirectory() {
		return downloadObject.getElementText("nfsDestinationDirectory");
	}

	/**
	 * The XML name stays linkedToTelnet whatever the execution type, and true is passed as the
	 * default.
	 */
	public boolean getDownloadLinkedToExecution() {
		return downloadObject.getElementAsBoolean("linkedToTelnet", true);
	}

	public String getExecutionIPAddress() {
		return executionObject.getElementText("ipAddress");
	}

	public boolean getExecutionNoLogin() {
		return executionObject.getElementAsBoolean("noLogin", false);
	}

	public String getExecutionUserName() {
		return executionObject.getElementText("userName");
	}

	public String getExecutionPassword() {
		return executionObject.getElementText("password");
	}

	public String getExecutionDestinationDirectory() {
		return executionObject.getElementText("destinationDirectory");
	}

	public String getExecutionSerialPort() {
		return executionObject.getElementText("serialPort");
	}

	public String getExecutionSerialBaudRate() {
		return executionObject.getElementText("baudRate");
	}

	@Override
	public String toString() {
		return getTargetName();
	}

	/**
	 * The clone gets a copy of the element, but a new listener list and no execution, download,
	 * prompt or progress monitor.
	 */
	public Target getClone() {
		return new Target((Element) getElement().clone());
	}

	/**
	 * Compares only the XML trees, not listeners or connection state.
	 */
	public boolean equals(Target target) {
		return elementsEqual(getElement(), target.getElement());
	}

	/**
	 * The check is one-way. Each attribute of sourceElement must be in otherElement with the same
	 * value, but extra attributes or children in otherElement are ignored. A childless source
	 * matches only a childless other with the same trimmed text. Otherwise each source child is
	 * compared, recursively, with the first child of otherElement that has its name, and a missing
	 * one fails the null check. For example, <Download type="FTP"/> equals <Download type="FTP"
	 * mode="x"/>, but not the reverse.
	 */
	private boolean elementsEqual(Element sourceElement, Element otherElement) {
		if (sourceElement == null || otherElement == null) {
			return sourceElement == otherElement;
		}

		Iterator sourceAttributesIterator = sourceElement.getAttributes().iterator();
		do {

			if (!sourceAttributesIterator.hasNext())
				break;
			Attribute att = (Attribute) sourceAttributesIterator.next();
			Attribute destAttribute = otherElement.getAttribute(att.getName());
			if (destAttribute == null)
				return false;
			if (!att.getValue().equals(destAttribute.getValue()))
				return false;
		} while (true);

		List<?> sourceChildren = sourceElement.getChildren();
		if (sourceChildren.size() == 0) {
			return otherElement.getChildren().size() == 0 && sourceElement.getTextTrim().equals(otherElement.getTextTrim());
		}
		Iterator<?> sourceElementIter = sourceChildren.iterator();
		Element sourceChildElement;
		Element destChildElement;
		do {
			if (!sourceElementIter.hasNext())
				return true;
			sourceChildElement = (Element) sourceElementIter.next();
			destChildElement = otherElement.getChild(sourceChildElement.getName());
		} while (elementsEqual(sourceChildElement, destChildElement));
		return false;
	}

	/**
	 * progressMonitor is dereferenced directly, so addProgressMonitor must come first. A cancel
	 * during the download test skips the execution test.
	 */
	public void test() throws Exception {

		if (!progressMonitor.isCanceled())
			testDownload();
		if (!progressMonitor.isCanceled())
			testExecution();
	}

	/**
	 * Builds a new IDownload from the current settings rather than using the one kept by
	 * initDownload, and closes it even when test throws.
	 */
	public void testDownload() throws Exception {
		IDownload download = getDownload();
		try {
			if (progressMonitor != null)
				download.addProgressMonitor(progressMonitor);
			isInUse = true;
			download.test();

		} finally {
			isInUse = false;
			download.close();
		}
	}

	public void testExecution() throws Exception {
		IExecution execution = getExecution();
		try {
			if (progressMonitor != null)
				execution.addProgressMonitor(progressMonitor);
			isInUse = true;
			execution.test();
		} finally {
			isInUse = false;
			execution.close();
		}
	}

	/**
	 * Type names are matched exactly, case included: FTP, scp, NFS and None. Any other value gives
	 * null. NFS uses only the two NFS directories, ignoring address, user and password.
	 */
	private IDownload getDownload() {
		if (getDownloadType().equals("FTP")) {
			return new FTPDownload(getDownloadIPAddress(), getDownloadUserName(), getDownloadPassword(),
					getDownloadDestinationDirectory());
		}
		if (getDownloadType().equals("scp")) {
			return new SCPDownload(getDownloadIPAddress(), getDownloadUserName(), getDownloadPassword(),
					getDownloadDestinationDirectory());
		}
		if (getDownloadType().equals("NFS")) {
			return new NFSDownload(getDownloadNFSBaseDirectory(), getDownloadNFSDestinationDirectory());
		}
		if (getDownloadType().equals("None")) {
			return new NoneDownload();
		} else {
			return null;
		}
	}

	/**
	 * Telnet, Serial and ssh are matched exactly, and any other type gives null. Serial takes the
	 * port and baud rate instead of the IP address, and ssh gets no noLogin flag.
	 */
	private IExecution getExecution() {
		if (getExecutionType().equals("Telnet")) {
			return new TelnetExecution(getExecutionIPAddress(), getExecutionUserName(), getExecutionPassword(),
					getExecutionDestinationDirectory(), getExecutionNoLogin());
		}
		if (getExecutionType().equals("Serial")) {
			return new SerialExecution(getExecutionSerialPort(), getExecutionSerialBaudRate(),
					getExecutionUserName(), getExecutionPassword(), getExecutionDestinationDirectory(),
					getExecutionNoLogin());
		}
		if (getExecutionType().equals("ssh")) {
			return new SSHExecution(getExecutionIPAddress(), getExecutionUserName(), getExecutionPassword(),
					getExecutionDestinationDirectory());
		} else {
			return null;
		}
	}

	public void addProgressMonitor(IProgressMonitor monitor) {
		this.progressMonitor = monitor;
	}

	public void connect() throws Exception {
		connect(true);
	}

	/**
	 * test chooses between execution.test() and initExecute. Listeners hear connected only on
	 * success. On any exception the execution is closed, they hear disconnected and the exception
	 * is rethrown.
	 */
	public void connect(boolean test) throws Exception {
		try {
			isInUse = true;
			execution = getExecution();
			// A NullProgressMonitor is used when none was added, so later calls can use
			// progressMonitor without a check. It is kept until disConnect.
			if (progressMonitor == null) {
				progressMonitor = new NullProgressMonitor();
			}
			execution.addProgressMonitor(progressMonitor);
			if (test) {
				execution.test();
			} else {
				execution.initExecute();
			}

			// Sends a bare newline and waits 500 ms so the target answers, and the trimmed reply
			// becomes getPrompt's value. send and receive reset isInUse in their own finally
			// blocks, so it is already false when listeners are called.
			send("\n");
			Thread.sleep(500);
			prompt = receive().trim();

			for (TargetListener targetListener : targetListenersList) {
				targetListener.connected();
			}
		} catch (Exception exception) {
			try {
				execution.close();
			} catch (Exception closeException) {
			}
			for (TargetListener targetListener : targetListenersList) {
				targetListener.disconnected();
			}
			throw exception;
		} finally {
			isInUse = false;
		}
	}

	public void send(String string) throws Exception {
		try {
			isInUse = true;
			execution.send(string);
		} finally {
			isInUse = false;
		}
	}

	public String receive() throws Exception {
		try {
			isInUse = true;
			return execution.receive();
		} finally {
			isInUse = false;
		}
	}

	/**
	 * The execution is closed even if closing the download throws, and listeners are told after
	 * both closes. Clearing progressMonitor makes the next connect or initDownload install a
	 * NullProgressMonitor.
	 */
	public void disConnect() throws Exception {
		try {
			if (download != null)
				download.close();
		} finally {
			if (execution != null)
				execution.close();
			for (TargetListener targetListener : targetListenersList) {
				targetListener.disconnected();
			}
			progressMonitor = null;
		}
	}

	public void closeDownload() throws Exception {
		if (download != null) {
			download.close();
			// Clearing the field keeps a later disConnect from closing this download a second
			// time.
			download = null;
		}
	}

	/**
	 * Needs initDownload first, for both download and progressMonitor. The task has one unit per
	 * entry: with three entries beginTask gets 3 and worked(1) runs three times. Each key is the
	 * source and its value the destination, never recursive, in the map's iteration order.
	 */
	public void download(Map<String, String> map) throws Exception {
		try {
			isInUse = true;
			progressMonitor.beginTask("Downloading files...\n", map.size());
			for (Map.Entry<String, String> entry : map.entrySet()) {

				progressMonitor.subTask("Downloading " + entry.getKey() + "\n");
				download.addProgressMonitor(progressMonitor);
				download.download(entry.getKey(), entry.getValue(), false);
				progressMonitor.worked(1);
			}
		} finally {
			isInUse = false;
		}
	}

	public void download(String src, String dst, boolean recursive) throws Exception {
		try {
			isInUse = true;
			download.addProgressMonitor(progressMonitor);
			download.download(src, dst, recursive);
		} finally {
			isInUse = false;
		}
	}

	public void upload(String src, String dst, boolean recursive) throws Exception {
		try {
			isInUse = true;
			download.addProgressMonitor(progressMonitor);
			download.upload(src, dst, recursive);
		} finally {
			isInUse = false;
		}
	}

	public boolean hasFile(String file) throws Exception {
		try {
			isInUse = true;
			return download.hasFile(file);
		} finally {
			isInUse = false;
		}
	}

	/**
	 * The monitor is installed only after initDownload returns, so a failing init leaves
	 * progressMonitor as it was.
	 */
	public void initDownload() throws Exception {
		try {
			isInUse = true;
			download = getDownload();
			download.initDownload();
			if (progressMonitor == null) {
				progressMonitor = new NullProgressMonitor();
			}
		} finally {
			isInUse = false;
		}
	}

	/**
	 * Needs connect first. Sends uname -a and then cat /proc/meminfo, waits 500 ms before each
	 * receive, and joins the two replies with a blank line.
	 */
	public String getInfo() throws Exception {
		try {
			StringBuffer stringbuffer = new StringBuffer();
			execution.send("uname -a\n");
			Thread.sleep(500);
			stringbuffer.append(execution.receive());
			stringbuffer.append("\n\n");
			execution.send("cat /proc/meminfo\n");
			Thread.sleep(500);
			stringbuffer.append(execution.receive());
			return stringbuffer.toString();
		} finally {
			isInUse = false;
		}
	}

	/**
	 * Affects only connections built later by initDownload, testDownload or test; an open download
	 * keeps its type.
	 */
	public void setDownloadType(String type) {
		downloadObject.getElement().setAttribute("type", type);
	}

	public void setDownloadIPAddress(String ipAddress) {
		downloadObject.setElementText("ipAddress", ipAddress);
	}

	public void setDownloadUserName(String userName) {
		downloadObject.setElementText("userName", userName);
	}

	public void setDownloadPassword(String password) {
		downloadObject.setElementText("password", password);
	}

	public void setDownloadDestinationDirectory(String destinationDirectory) {
		downloadObject.setElementText("destinationDirectory", destinationDirectory);
	}

	public void setDownloadNFSBaseDirectory(String directory) {
		downloadObject.setElementText("nfsBaseDirectory", directory);
	}

	public void setDownloadNFSDestinationDirectory(String directory) {
		downloadObject.setElementText("nfsDestinationDirectory", directory);
	}

	public void setDownloadLinkedToExecution(boolean linkedToTelnet) {
		downloadObject.setElementAsBoolean("linkedToTelnet", linkedToTelnet);
	}

	public void setExecutionType(String type) {
		executionObject.getElement().setAttribute("type", type);
	}

	public void setExecutionIPAddress(String ipAddress) {
		executionObject.setElementText("ipAddress", ipAddress);
	}

	public void setExecutionNoLogin(boolean nologin) {
		executionObject.setElementAsBoolean("noLogin", nologin);
	}

	public void setExecutionUserName(String userName) {
		executionObject.setElementText("userName", userName);
	}

	public void setExecutionPassword(String password) {
		executionObject.setElementText("password", password);
	}

	public void setExecutionDestinationDirectory(String destinationDirectory) {
		executionObject.setElementText("destinationDirectory", destinationDirectory);
	}

	public void setExecutionSerialPort(String serialPort) {
		executionObject.setElementText("serialPort", serialPort);
	}

	public void setExecutionSerialBaudRate(String baudRate) {
		executionObject.setElementText("baudRate", baudRate);
	}

	public boolean isInUse() {
		return isInUse;
	}

	/**
	 * Throws until connect has set execution; all three stream getters share this check.
	 */
	public InputStream getInputStream() throws Exception {
		if (execution == null) {
			throw new Exception("Target not connected");
		}
		return execution.getInputStream();
	}

	public OutputStream getOutputStream() throws Exception {
		if (execution == null) {
			throw new Exception("Target not connected");
		}
		return execution.getOutputStream();
	}

	public InputStream getErrorStream() throws Exception {
		if (execution == null) {
			throw new Exception("Target not connected");
		}
		return execution.getErrorStream();
	}

	public String getPrompt() {
		return prompt;
	}

	/**
	 * With default settings a serial target gives "Serial at 9600 baud", and any other type gives
	 * its name, " - " and the IP address.
	 */
	public String getExecutionDescription() {
		String s = getExecutionType();
		if (s.equals("Serial")) {
			return "Serial at " + getExecutionSerialBaudRate() + " baud";
		} else {
			return s + " - " + getExecutionIPAddress();
		}
	}

	/**
	 * A listener added twice is notified twice, and removeListener drops one occurrence at a time.
	 */
	public void addListener(TargetListener targetListener) {
		targetListenersList.add(targetListener);
	}

	public void removeListener(TargetListener targetListener) {
		targetListenersList.remove(targetListener);
	}

	private InnerJDOMObject downloadObject;
	private InnerJDOMObject executionObject;
	/**
	 * Set by addProgressMonitor, connect or initDownload, and cleared by disConnect.
	 */
	private IProgressMonitor progressMonitor;
	private IExecution execution;
	/**
	 * Set by initDownload and used by download, upload and hasFile; closeDownload clears it.
	 */
	private IDownload download;

	/**
	 * Each method that sets this flag resets it in a finally block.
	 */
	private boolean isInUse = false;
	private String prompt;

}
