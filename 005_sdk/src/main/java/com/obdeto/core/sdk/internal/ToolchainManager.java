package com.obdeto.core.sdk.internal;

import com.obdeto.core.OSInfo;
import com.obdeto.core.data.StringId;
import com.obdeto.core.io.ConfigFileUtil;
import com.obdeto.core.io.PathConverter;
import com.obdeto.core.process.ProcessRunner;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IBsp;
import com.obdeto.core.sdk.core.IIniFileParser;
import com.obdeto.core.sdk.core.IIniFileSection;
import com.obdeto.core.sdk.core.IIniFileValue;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.ITool;
import com.obdeto.core.sdk.core.IToolParameter;
import com.obdeto.core.sdk.core.IToolchain;
import com.obdeto.core.sdk.core.IToolchainListener;
import com.obdeto.core.sdk.core.IToolchainManager;
import com.obdeto.core.sdk.core.ToolParameter;
import com.obdeto.core.xml.XMLInputUtil;
import com.obdeto.core.xml.XMLOutput;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ToolchainManager implements IToolchainManager
{
	private static final String TAG_BSP          = "bsp";
	private static final String TAG_TOOLCHAIN    = "tools";
	private static final String TAG_KERNEL3X     = "source";
	private static final String TAG_KERNEL4X     = "kernel";
	private static final String TAG_VERSION      = "release";
	private static final String TAG_BUILD        = "build";
	private static final String TAG_ROOTFILESYSTEM = "rfs";

	/**
	 * A section with exactly this name is processed as a BSP section, with its header version
	 * taken from its own release entry.
	 */
	private static final String SECTION_3_HEADER        = "install";
	private static final String SECTION_BSP_PREAMBLE    = "BSP";

	private static final String DESCRIPTOR_FILE_NAME    = "toolchain.xml";
	private static final String OBDETO_CONFIG_FILE_NAME = "/etc/obdeto.conf";
	private static final String NATIVE_TOOLCHAIN_FOLDER = "toolchains";

	/**
	 * Example: "BSP-arm_board-2.6.1" matches, with group 1 "BSP" and group 5 "2.6.1". The whole
	 * section name must match, since matches() is used.
	 */
	private static final String PATTERN_HEADER_WITH_VERSION_FORMAT = "([A-Z]+)(-)([a-zA-Z0-9_]+)(-)([0-9]+.[0-9]+(?:.[0-9]+)?)"; //ToolType-Tag-VersionString
	private static final String USER_CONFIG_TOOLCHAIN_DIR = "toolchains";

	private Map toolchains_;
	private Map bsps_;
	private File configFile_;
	private long configFileTimestamp_;

	/**
	 * Context for reading one descriptor. The default version and build are set only for
	 * obdeto.conf descriptors (type 1).
	 */
	private static class ExtendedToolchainInfo
	{
		public File descriptorFile;
		public int toolchainType;
		public String defaultVersion = null;
		public String defaultBuildNum = null;
	};

	/**
	 * Prints the loaded toolchains, their tools and parameters, and the BSPs with their
	 * toolchains, as a console dump.
	 */
	public static void main(String[] args)
	{
		ToolchainManager mgr = new ToolchainManager();
		String errors = mgr.refreshList();
		if (errors.length() > 0)
		{
			System.out.println("Errors:");
			System.out.println(errors);
			System.out.println("");
		}

		IToolchain[] tcs = mgr.getToolchains();
		for (int i=0; i<tcs.length; i++)
		{
			System.out.println(
					"Toolchain (" + tcs[i].getId() +
					", " + tcs[i].getPath() +
					", " + tcs[i].getName() + ")");
			System.out.println("  SDesc   = " + tcs[i].getShortDescription());
			System.out.println("  LDesc   = " + tcs[i].getLongDescription());
			System.out.println("  Present = " + tcs[i].exists());

			File[] bp = tcs[i].getBinPaths();
			for (int j=0; j<bp.length; j++)
				System.out.println("  Path    += " + bp[j].getPath());

			ITool[] ts = tcs[i].getTools();
			for (int j=0; j<ts.length; j++)
			{
				System.out.println(
						"  Tool (" + ts[j].getType()+
						", " + ts[j].getPath() +
						", " + (ts[j].exists()?"present":"missing") + ")");

				IToolParameter[] dp = ts[j].getDefaultParameters();

				for (int k=0; k<dp.length; k++)
					System.out.println("    Default : " + dp[k].toString());

				IToolParameter[] rp = ts[j].getRequiredParameters();

				for (int k=0; k<rp.length; k++)
					System.out.println("    Required: " + rp[k].toString());
			}
		}

		IBsp[] bsps = mgr.getBsps();
		for (int i=0; i<bsps.length; i++)
		{
			System.out.println("BSP (" + bsps[i].getId() + ", " + bsps[i].getName() + ")");
			IToolchain tc = bsps[i].getToolchain(mgr);

			System.out.println(
					"Toolchain (" + tc.getId() +
					", " + tc.getPath() +
					", " + tc.getName() + ")");
			System.out.println("  SDesc   = " + tc.getShortDescription());
			System.out.println("  LDesc   = " + tc.getLongDescription());
			System.out.println("  Present = " + tc.exists());
		}
	}

	private String getNamedAttrValue(Node node, String tag)
	{
		return getNamedAttrValue(node,tag,"");
	}

	/**
	 * Non-Element nodes and missing attributes both yield defVal.
	 */
	private String getNamedAttrValue(Node node, String tag, String defVal)
	{
		Attr attr = null;
		if (node instanceof Element)
			attr = (((Element)node).getAttributeNode(tag));
		return attr != null ? attr.getValue() : defVal;
	}

	private String getNamedChildValue(Node parent, String tag)
	{
		return getNamedChildValue(parent,tag,null);
	}

	/**
	 * This returns the trimmed text of the first direct child with that name, or defVal if there
	 * is none.
	 */
	private String getNamedChildValue(Node parent, String tag, String defVal)
	{
		NodeList children = parent.getChildNodes();
		for (int i=0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals(tag))
				return XMLInputUtil.getTextData(children.item(i)).trim();
		}
		return defVal;
	}

	private Node getNamedChildNode(Node parent, String tag)
	{
		NodeList children = parent.getChildNodes();
		for (int i=0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeName().equals(tag))
				return children.item(i);
		}
		return null;
	}


	private ITool readTool(Node tNode, String tcPath)
	{
		String type = getNamedAttrValue(tNode,"type");
		String path = getNamedAttrValue(tNode,"path");
		String name = getNamedAttrValue(tNode,"name");
		File toolFile = new File(Tool.genToolFile(tcPath, path, name));
		Tool tool = new Tool(type, path, name, toolFile);
		NodeList pList = tNode.getChildNodes();
		if (pList != null)
		{
			for (int i=0; i < pList.getLength(); i++)
			{
				Node pNode = pList.item(i);
				if (pNode.getNodeName().equals("parameter"))
				{
					// Unset parameter attributes default to type "default", prefix "-" and
					// separator "". Only the exact type "required" marks a parameter required.
					String pType = getNamedAttrValue(pNode,"type","default");
					String pPfx = getNamedAttrValue(pNode,"prefix","-");
					String pName = getNamedAttrValue(pNode,"name",null);
					String pSep = getNamedAttrValue(pNode,"separator","");
					String pArg = getNamedAttrValue(pNode,"argument",null);
					tool.addParameter(new ToolParameter(pName,pPfx,pName,pSep,pArg), pType.equals("required") );
				}
			}
		}
		return tool;
	}

	private Toolchain readToolchain(Node tcNode, String tcPath)
	{
		String id = getNamedAttrValue(tcNode,"id");
		String path = getNamedAttrValue(tcNode,"path");
		String name = getNamedAttrValue(tcNode,"name");
		String version = getNamedAttrValue(tcNode,"version");
		String buildNum = getNamedAttrValue(tcNode,"build");
		String sdesc = getNamedChildValue(tcNode,"shortdesc");
		String ldesc = getNamedChildValue(tcNode,"longdesc");
		Toolchain tc = new Toolchain();
		tc.setId(new StringId(id));
		tc.setName(name);
		// With no path attribute, the toolchain path is the descriptor's directory. Tools are
		// resolved against tc.getPath(), so the path must be set before tools are read.
		if (path !=null && !"".equals(path))
			tc.setPathString(path);
		else
		{
			tc.setPathString(null);
			tc.setPathFile(new File(tcPath));
		}
		
		tc.setShortDescription(sdesc);
		tc.setLongDescription(ldesc);
		//If there is a version tag in the xml file, use that for this toolchain's version.
		//Otherwise a default version may be supplied from the obdeto.conf
		if ( null != version && !version.equals("") )
			tc.setVersion(version);
		if ( null != buildNum && !buildNum.equals("") )
			tc.setBuildNumber(buildNum);
		Node tools = getNamedChildNode(tcNode,TAG_TOOLCHAIN);
		// Only the first direct "tools" child is used. getElementsByTagName then finds "tool"
		// elements at any depth beneath it.
		NodeList tList = tools != null ? ((Element)tools).getElementsByTagName("tool") : null;
		if (tList != null)
		{

			for (int i=0; i < tList.getLength(); i++)
			{
				ITool tool = readTool(tList.item(i), tc.getPath().toString());
				tc.addTool(tool);
			}
		}
		return tc;
	}

	private String readFile(File file, ExtendedToolchainInfo tcInfo) 
	{
		String retError = "";
		try 
		{
			DocumentBuilderFactory builderFactory;
			DocumentBuilder documentBuilder;
			Document document;

		    builderFactory = DocumentBuilderFactory.newInstance();
		    try
		    {
		    	// Do not resolve external entities or DTDs in descriptor files
		    	builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    	builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    }
		    catch (ParserConfigurationException e)
		    {
		    	// Parser does not support these features; continue with its defaults
		    }
		    documentBuilder = builderFactory.newDocumentBuilder();
		    document = documentBuilder.parse(file.toURI().toString());
		    NodeList children = document.getChildNodes(); 
		    // The document must have exactly one top-level node, named "toolchains". A top-level
		    // comment, processing instruction or DOCTYPE makes the count exceed one, and the file
		    // is rejected.
		    if (1 == children.getLength()
		    		&& children.item(0).getNodeName().equals("toolchains"))
		    {
		    	children = ((Element)children.item(0)).getElementsByTagName("toolchain");

				// Only native (0) and obdeto.conf (1) descriptors may hold several
				// toolchains; for all others every toolchain but the first is ignored.
				int numToolchains;
				if (tcInfo.toolchainType == IToolchain.NATIVE_TYPE
						|| tcInfo.toolchainType == IToolchain.TS_TYPE)
				{
					numToolchains = children.getLength();
				} else
				{
					if (children.getLength() != 1)
						retError += "While reading file "+file.getAbsolutePath()+"\n"+
								"Multiple toolchains in user-defined descriptor."+
								"  Ignoring all but first.\n";
					numToolchains = 1;
				}

				for (int j=0; j < numToolchains; j++)
				{
					Toolchain tc = readToolchain(children.item(j), file.getParent());
					// Defaults from obdeto.conf fill in only what the descriptor leaves empty.
					// readToolchain sets version and build only for non-empty attributes.
					if ( tc.getVersion() == null && tcInfo.defaultVersion != null )
						tc.setVersion(tcInfo.defaultVersion);
					if ( tc.getBuildNumber() == null && tcInfo.defaultBuildNum != null )
						tc.setBuildNumber(tcInfo.defaultBuildNum);

					tc.setDescriptorFile(tcInfo.descriptorFile);
					tc.setType(tcInfo.toolchainType);

					// If native, determine name via dumpmachine
					if (tcInfo.toolchainType == IToolchain.NATIVE_TYPE)
					{
						// A native descriptor must define a "CC" tool, or the lookup fails. An
						// exec failure is an IOException, which ends this whole file with an
						// error. A non-zero exit of "-dumpmachine" only leaves the name unchanged.
						Process dumpMach = Runtime.getRuntime().exec(new String [] {
								tc.getTool("CC").getToolFile().getAbsolutePath(),
								"-dumpmachine"
						});
						ProcessRunner runner = new ProcessRunner("dumpmachine", dumpMach);
						if (runner.getExitValue() == 0)
							tc.setName(tc.getName()+" ("+runner.getStdout().trim()+")");
					}

					// On Windows, toolchains from obdeto.conf must have
					// Windows-executable tools (i.e. .exe tools).  If the
					// 'gcc' driver exists only without the .exe suffix, the
					// toolchain cannot be used on this host, so silently
					// stop here.
					if (tcInfo.toolchainType == IToolchain.TS_TYPE
							&& OSInfo.isWindows())
					{
						ITool gcc = tc.getTool("CC");
						File unixFile = gcc.getToolFile();
						File exeFile = new File(unixFile.getPath()+".exe");
						if (unixFile.exists() && !exeFile.exists())
							return retError;
					}

					Object id = tc.getId();
					// A toolchain whose id is already in the map is never replaced here. A
					// duplicate at the same absolute path is dropped silently; one at a different
					// path is dropped with a message.
					IToolchain tempTc = (IToolchain)toolchains_.get(id);
					if (tempTc!=null)
					{
						//If we reach here, the toolchain is already in the tree.
						//
						//If the path for the toolchain in the tree is
						//different than it is in the file we're examining,
						//that probably represents an error. Make a note
						//about it (for a message later) and explain that the
						//second toolchain will be ignored.
						if (!tempTc.getPath().getAbsolutePath().equals(tc.getPath().getAbsolutePath()))
							retError += tc.getName()+" toolchain in the location "+tc.getPath().getAbsolutePath()+" will be ignored as it has the same id as for toolchain "+ tempTc.getName() +" in the location "+tempTc.getPath().getAbsolutePath()+"\n";
					}
					else
						toolchains_.put(tc.getId(), tc);
				}
		    }
		    else
		    	throw new SAXException("Unexpected tag: "+children.item(0).getNodeName());
		} catch (ParserConfigurationException e) {
			return "While reading file "+file.getAbsolutePath()+"\n"+
					"The following XML parsing error occurred\n"+
					e.getMessage()+"\n";
		} catch (SAXException e) {
			return "While reading file "+file.getAbsolutePath()+"\n"+
					"The following XML parsing error occurred\n"+
					e.getMessage()+"\n";
		} catch (IOException e) {
			return "While reading file "+file.getAbsolutePath()+"\n"+
					"The following error occurred\n"+
					e.getMessage()+"\n";
		} catch (DOMException e) {
			return "While reading file "+file.getAbsolutePath()+"\n"+
					"The following error occurred\n"+
					e.getMessage()+"\n";
		} 

		return retError;
	}

	/**
	 * Looks up strTag in currSection. If its value names another section,
	 * the value of strTag is taken from that section instead.
	 * Problems are appended to strError and null is returned.
	 */
	private String resolveIniIndirection(IIniFileParser iniFile, IIniFileSection currSection, String strTag, StringBuffer strError)
	{
		String strTagValue = null;

		IIniFileValue	value = currSection.getValue(strTag);

		if (value == null)
		{
			strError.append(strTag + " is not in section " + currSection.getName());
		}
		else // Either a plain value or an indirection
		{
			// No section with that name: same section, no indirection
			IIniFileSection[]	diffSection	= iniFile.getSection(value.getValue());
			// Only one level of indirection is followed, and only the first section with that name
			// is used. Example: tools = "arm-tools" plus a section [arm-tools] with tools = /opt/x
			// gives "/opt/x". A value naming no section is returned as it is.
			if (diffSection.length == 0)
			{
				strTagValue = value.getValue();
			}
			else // The diff section is the one to pick the value from
			{
				if (diffSection[0].hasValue(strTag))
					strTagValue = diffSection[0].getValue(strTag).getValue();
				else // Oops, diff section does not have the needed value
				{
					strError
							.append("In section " + currSection.getName())
							.append(" the value ").append(strTag)
							.append(" referenced section ").append(diffSection[0].getName())
							.append(" but the value ").append(strTag)
							.append(" does not exist in section ").append(diffSection[0].getName()).append(".");
					strTagValue = null;
				}
			}

		}
		return strTagValue;
	}

	/**
	 * This function creates the internal map of all the BSP's in the file.
	 */
	private void createBspList(IIniFileParser iniFile, IIniFileSection[] configSections)
	{
		// Again, we're using an explicit loop for easy-to-read code
		for (int nIndex = 0; nIndex < configSections.length; nIndex++)
		{
			IIniFileSection section = configSections[nIndex];

			if (section.hasValue(TAG_BSP))
			{
				String strSection = section.getName();

				// First, lets get the toolchain id + version string
				StringBuffer	strError			= new StringBuffer();
				String			strToolsId			= null;
				strToolsId = resolveIniIndirection(iniFile, section, TAG_TOOLCHAIN, strError);

				// The kernel source is given as "kernel", or as "source" in older files
				IIniFileValue   kernelSource        = null;
				kernelSource = section.getValue(TAG_KERNEL4X);
				if (kernelSource == null)
					kernelSource = section.getValue(TAG_KERNEL3X);
				// A BSP is added only when it has a kernel source entry. It is keyed by section
				// name, so a later section with the same name replaces the earlier one. Errors
				// from resolving tools are collected into strError but not reported.
				if (kernelSource != null)
				{
					Bsp bsp = new Bsp(section, strToolsId);
					bsps_.put(strSection, bsp);

					// Resolution errors for rfs are discarded, and the path is null when the entry
					// is missing.
					String rfsDir = resolveIniIndirection(iniFile, section, TAG_ROOTFILESYSTEM, new StringBuffer());
					bsp.setRFSPath(rfsDir);

					String strKernelSourceDirName = kernelSource.getValue();
					bsp.setRawKernelSourcePath(strKernelSourceDirName);
				}
			}
		}
	}

	private String internalRefreshList() 
	{

		// Reloading is keyed only to the modification time of obdeto.conf. Editing, adding or
		// deleting a descriptor XML file alone does not trigger a reload. The initial -1 never
		// equals lastModified(), so the first call always loads. A missing file reports 0, so once
		// loaded, calls skip until the file appears.
		if (configFileTimestamp_ == configFile_.lastModified())
			return "";

		// The timestamp is stored before loading, so errors from a load are returned only once.
		// Later calls return "" until the file changes again, and getters that call this discard
		// the text entirely.
		configFileTimestamp_ = configFile_.lastModified();

		// Start from scratch
		toolchains_.clear();
		bsps_.clear();

		StringBuffer strErrors = new StringBuffer();
		StringBuffer strIniErrors = new StringBuffer();
		
		// Load the toolchain pieces, so we can turn to the ini file to merge in
		// the extra pieces that get used when we need to pick some apart
		loadNativeToolchainInfo(strErrors);
		loadSiteToolchainInfo(strErrors);
		loadUserToolchainInfo(strErrors);
		loadWorkspaceToolchainInfo(strErrors);

		if (configFile_.exists())
		{
			// Toolchain check() runs only when obdeto.conf exists. Without that file, descriptor
			// toolchains are loaded but never checked.
			parseObdetoConf(strErrors, strIniErrors);
			if (strIniErrors.length() > 0)
			{
				strErrors.append("Section errors in "
						+ OBDETO_CONFIG_FILE_NAME + ":\n");
				strErrors.append(strIniErrors);				
				strErrors.append("\n");
			}
			String strToolchainErrors = check();
			if (strToolchainErrors.length() > 0)
			{
				strErrors.append(strToolchainErrors);
				strErrors.append("\n");
			}
		}

		return strErrors.toString();
	}

	/**
	 * Reads all toolchain descriptors (*.xml) in a directory.
	 * For native toolchains, scanning stops at the first descriptor
	 * read without errors.
	 * 
	 * @param dirPath
	 *            The path of the directory to scan for toolchain descriptors.
	 * @param strErrors
	 *            A buffer to write error messages in.
	 * @param toolchainType
	 *            The type of the toolchains in this directory
	 */
	private void scanToolchainDir(File dirPath, StringBuffer strErrors,
			int toolchainType) {
		File allFiles[] = dirPath.listFiles(new FilenameFilter() 
		{
			public boolean accept(File file, String name) 
			{
				return name.endsWith(".xml");
			}
		});

		if (allFiles!=null)
		{
			boolean isNative = ( toolchainType == IToolchain.NATIVE_TYPE );

			for( int i = 0; i < allFiles.length; ++i )
			{
				try
				{
					if (allFiles[i] != null)
					{
						ExtendedToolchainInfo tcInfo = new ExtendedToolchainInfo();
						tcInfo.descriptorFile = allFiles[i];
						tcInfo.toolchainType = toolchainType;
						String tcErrors = readFile(allFiles[i], tcInfo);
						
						// Native descriptor errors are never reported. The scan ends at the first
						// native file that reads with an empty error string, and files later in
						// listFiles() order are not read.
						if ( !isNative )
							strErrors.append(tcErrors);
						// else - if we have a native toolchain, we only need one working
						// and we won't give errors about missing toolchains
						else if ( tcErrors.length() == 0 )
							return;
					}
				}
				catch (Exception e)
				{
					// Any exception thrown while reading one descriptor is reduced to this
					// message, and the scan continues with the next file.
					strErrors.append("Could not read toolchain file"+" at "+allFiles[i].getAbsolutePath()+"\n");
				}
			}
			
			// This is reached only when no native descriptor read cleanly. It is not reached when
			// the directory is absent, because listFiles() then returns null.
			if ( isNative)
				strErrors.append("Could not find a native toolchain. You will have to add one before you can compile\n");
		}
	}

	/**
	 * This method does the loading of native toolchains. 
	 * 
	 * @param strErrors
	 *            A buffer to write error messages in.
	 */
	private void loadNativeToolchainInfo(StringBuffer strErrors) {
		try
		{
			String tcDescDir = SdkPlugin.getDefault().getLocalPath(NATIVE_TOOLCHAIN_FOLDER);
			scanToolchainDir(new File(tcDescDir), strErrors, IToolchain.NATIVE_TYPE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			strErrors.append("Could not read native toolchain file directory.\n");
		}
	}


	/**
	 * This method does the loading of site toolchains. 
	 * 
	 * @param strErrors
	 *            A buffer to write error messages in.
	 */
	private void loadSiteToolchainInfo (StringBuffer strErrors)
	{
		scanToolchainDir(ConfigFileUtil.getSiteScopeFile(USER_CONFIG_TOOLCHAIN_DIR), strErrors, IToolchain.SITE_TYPE);
	}


	/**
	 * This method does the loading of user toolchains.
	 * 
	 * @param strErrors
	 *            A buffer to write error messages in.
	 */
	private void loadUserToolchainInfo(StringBuffer strErrors)
	{
		File dirToScan = ConfigFileUtil.getUserScopeFile(USER_CONFIG_TOOLCHAIN_DIR);

		scanToolchainDir(dirToScan, strErrors, IToolchain.USER_TYPE);
	}
	
	/**
	 * This method does the loading of workspace toolchains
	 * 
	 * @param strErrors
	 *            A buffer to write error messages in.
	 */
	private void loadWorkspaceToolchainInfo(StringBuffer strErrors)
	{
		scanToolchainDir(ConfigFileUtil.getWorkspaceScopeFile(USER_CONFIG_TOOLCHAIN_DIR),
				strErrors, IToolchain.WORKSPACE_TYPE);
	}


	
	private void parseObdetoConf(StringBuffer strErrors, StringBuffer strIniErrors)
	{
		// This pattern is useful for finding the header type, name and version
		Pattern patternNewStyleHeader = Pattern.compile(PATTERN_HEADER_WITH_VERSION_FORMAT);
		String strCurrHeaderType = "";
		String strCurrHeaderVersion = "";


		// Parse the obdeto.conf file
		IIniFileParser configFile = new IniFile();
		// A parse failure leaves no BSPs for this load, because createBspList is not reached.
		String strParseError = configFile.parse(configFile_.toString());
		if(strParseError.length() != 0)
		{
			strErrors.append("Error reading " + configFile_.toString() + ": " + strParseError);
			return;
		}

		IIniFileSection[] configSections = configFile.getSections();
		if (configSections.length == 0)
		{
			return;
		}

		// Use an explicit loop. Better to understand.
		for (int nIndex = 0; nIndex < configSections.length; nIndex++)
		{
			IIniFileSection	section = configSections[nIndex];
			boolean 		bProcess = false;

			if(section.getName().equals(SECTION_3_HEADER))
			{
				strCurrHeaderType = SECTION_BSP_PREAMBLE;
				section.hasValue(TAG_BSP);
				if(section.hasValue(TAG_VERSION))
				{
					strCurrHeaderVersion = section.getValue(TAG_VERSION).getValue();
		         }
				bProcess = true;
			}
			else
			{
				// Get the tag type and version if present
				Matcher matcher = patternNewStyleHeader.matcher(section.getName());
				if (matcher.matches())
				{
					// Extract the type
					strCurrHeaderType = matcher.group(1).trim();
					strCurrHeaderVersion = matcher.group(5).trim();
					bProcess = true;
				} else if (section.hasValue(TAG_TOOLCHAIN)
						|| section.getName().regionMatches(true, 0, SECTION_BSP_PREAMBLE, 0, 3)) {
					strIniErrors.append("Malformed section name \""+section.getName()+"\" encountered.\n");
					strIniErrors.append("The expected format is \""+
							SECTION_BSP_PREAMBLE+"-tag-version\".\n\n");
					bProcess = false;
				}
			}

			if(bProcess && strCurrHeaderType.equals(SECTION_BSP_PREAMBLE))	// BSP info
			{
				StringBuffer strToolsError =  new StringBuffer();
				String toolsDir = null;;
		    	String strVersion = null;

				if(section.hasValue(TAG_VERSION))
				{
		    		strVersion = section.getValue(TAG_VERSION).getValue();
		    	}
				else
				{
		    		strIniErrors.append("Cannot find \"").append(TAG_VERSION).append("\" entry in section ").append(section.getName()).append(".\n");
		    		bProcess = false;
				}

				// Note this might be null!
		    	String strBuild;
				if(section.hasValue(TAG_BUILD))
					strBuild = section.getValue(TAG_BUILD).getValue();
				else
					strBuild = null;

				// For a header like "BSP-arm_board-2.6.1" the release entry must be exactly
				// "2.6.1". For the "install" section the header version was taken from release
				// itself, so the two always agree.
				if(bProcess && !strCurrHeaderVersion.equals(strVersion))
				{
					strIniErrors.append("Version in section header is ").append(strCurrHeaderVersion);
					strIniErrors.append(" but ").append(TAG_VERSION).append(" is ").append(strVersion);
					strIniErrors.append(" in section ").append(section.getName()).append(". These values must match.\n");
					bProcess = false;
				}

				if (bProcess)
				{
					// The descriptor file lies in the tools directory
					toolsDir = resolveIniIndirection(configFile, section, TAG_TOOLCHAIN, strToolsError);
					if (toolsDir != null)
					{
						// The descriptor is always "toolchain.xml" directly in the resolved tools
						// directory. If that file is missing, the section is skipped without any
						// message.
						File descFile = new File(PathConverter.getNativePath(toolsDir+"/"+
								DESCRIPTOR_FILE_NAME));
						if (descFile.exists())
						{
							// Construct our intermediate object
							ExtendedToolchainInfo tcInfo = new ExtendedToolchainInfo();
							tcInfo.descriptorFile = descFile;
							tcInfo.toolchainType = IToolchain.TS_TYPE;
							tcInfo.defaultVersion = strVersion;
							tcInfo.defaultBuildNum = strBuild;
							strErrors.append(readFile(descFile, tcInfo));
						}
					}
				}
			}
		}

		// The BSP list is built from every section with a "bsp" entry, whether or not the checks
		// above accepted that section.
		createBspList(configFile, configSections);
	}

	public String check()
	{
		IToolchain[] aryToolchains = (IToolchain[])toolchains_.values().toArray(new IToolchain[toolchains_.size()]);
		StringBuffer strErrors = new StringBuffer();
		for(int nIndex = 0; nIndex < aryToolchains.length; nIndex++)
		{
			String strToolchainErrors = aryToolchains[nIndex].check();
			if(strToolchainErrors.length() > 0)
			{
				strErrors.append("Problems with toolchain ").append(aryToolchains[nIndex].getName()).append(": ");
				strErrors.append(aryToolchains[nIndex].check()).append("\n");
			}
		}

		return strErrors.toString();
	}


	public ToolchainManager()
	{
		toolchains_ = new HashMap(29);
		bsps_ = new HashMap(29);
		this.configFile_ = new File(PathConverter.getNativePath(OBDETO_CONFIG_FILE_NAME));
		this.configFileTimestamp_ = -1;
	}

	public String refreshList()
	{
		return internalRefreshList();
	}

	public IToolchain getToolchain(StringId toolchainId)
	{
		internalRefreshList();
		return (IToolchain)toolchains_.get(toolchainId);
	}

	public IToolchain[] getToolchains()
	{
		internalRefreshList();
		IToolchain[] values = new IToolchain[toolchains_.size()];
		return (IToolchain[])toolchains_.values().toArray(values);
	}

	public Map getToolchainMap()
	{
		internalRefreshList();
		Map tcMap = new HashMap(toolchains_.size());
		Iterator iter = toolchains_.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry	pair = (Map.Entry) iter.next();
			tcMap.put(pair.getKey(), ((IToolchain)pair.getValue()).getName());
		}
		return tcMap;
	}

	public Map getBspNameMap()
	{
		internalRefreshList();
		Map tcMap = new HashMap(bsps_.size());
		Iterator iter = bsps_.entrySet().iterator();
		String      strBspName;
		while(iter.hasNext())
		{
			Map.Entry	pair = (Map.Entry) iter.next();

			// BSPs with an empty name are left out of this map.
			strBspName = ((IBsp)pair.getValue()).getName();
			// We're mapping the name for the BSP to the section
			if (!"".equals(strBspName))
				tcMap.put(pair.getKey(), strBspName);
		}
		return tcMap;
	}

	public IBsp getBsp(String strBspSection)
	{
		internalRefreshList();
		return (IBsp) bsps_.get(strBspSection);
	}

	public IBsp[] getBsps()
	{
		internalRefreshList();
		IBsp[] values = new IBsp[bsps_.size()];
		return (IBsp[]) bsps_.values().toArray(values);
	}

	/**
	 * This walks up to the nearest existing ancestor and reports whether it is writable. Example:
	 * with only /home/u existing, /home/u/a/toolchains depends on /home/u. If there is no existing
	 * ancestor, it returns false.
	 */
	private boolean checkCreate(File directory)
	{
		if (directory.exists())
		{
			return directory.canWrite();
		}
		else
		{
			File parent = directory.getParentFile();
			if( parent == null )
				return false;
			else
				return checkCreate(parent);
		}
	}

	public boolean canCreateToolchain(int type)
	{
		switch(type)
		{
			case IToolchain.USER_TYPE:
				//The nearest existing directory on the user toolchain path must be writable.
				return checkCreate(ConfigFileUtil.getUserScopeFile(USER_CONFIG_TOOLCHAIN_DIR));
			case IToolchain.WORKSPACE_TYPE:
				return checkCreate(ConfigFileUtil.getWorkspaceScopeFile
						(USER_CONFIG_TOOLCHAIN_DIR));
			case IToolchain.SITE_TYPE:
				return checkCreate(ConfigFileUtil.getSiteScopeFile(USER_CONFIG_TOOLCHAIN_DIR));
			default:
				return false;
		}
	}

	/**
	 * This throws IllegalArgumentException for native, obdeto.conf or transient toolchains. If
	 * the file cannot be deleted, it returns false with the map and listeners untouched.
	 */
	public boolean removeToolchain(IToolchain tc)
	{
		checkEditableType(tc);
		checkNonTransient(tc);

		//Only on success do we also delete the object from toolchains_ and
		//give notifications.
		
		File descriptor = tc.getDescriptorFile();
		boolean deleteOK = descriptor.delete();
		if (!deleteOK)
			return false;

		StringId id = tc.getStringId();
		toolchains_.remove(id);
		for (Iterator it = listenerList.iterator(); it.hasNext(); )
		{
			((IToolchainListener)it.next()).toolchainRemoved(id);
		}
		return true;
	}

	private void checkEditableType(IToolchain tc)
	{
		int type = tc.getType();
		// Only user (2), site (3) and workspace (4) toolchains are editable
		if (type != IToolchain.USER_TYPE && type != IToolchain.SITE_TYPE
				&& type != IToolchain.WORKSPACE_TYPE) {
			throw new IllegalArgumentException(
					"Invalid toolchain type for writeToolchain(...)");
		}
	}

	private void checkNonTransient(IToolchain tc) 
	{
		// This compares object identity. The caller must pass the very instance held in the map,
		// not an equal copy or a newly built toolchain.
		if (toolchains_.get(tc.getId()) != tc)
			throw new IllegalArgumentException(
				"Transient toolchain should not call changeToolchainId");		
	}

	public boolean changeToolchainId(IMutableToolchain toolchain, StringId newId) 
	{
		checkEditableType(toolchain);
		checkNonTransient(toolchain);

		StringId oldId = toolchain.getStringId();
		// The new descriptor is named after the id in the same directory, e.g. id "armgcc" gives
		// "armgcc.xml". If the rename fails, it returns false and nothing in memory changes.
		String newFilename = newId.getIdString() + ".xml";
		File oldDescFile = toolchain.getDescriptorFile();
		File newDescFile = new File(oldDescFile.getParent(), newFilename);
		if (!oldDescFile.renameTo(newDescFile))
			return false;

		((Toolchain)toolchain).setDescriptorFile(newDescFile);
		// The old key is removed before setId changes the id, so the old entry cannot be left
		// behind.
		toolchains_.remove(toolchain.getId());
		toolchain.setId(newId);
		toolchains_.put(newId, toolchain);

		for (Iterator it = listenerList.iterator(); it.hasNext(); )
		{
			IToolchainListener listener = (IToolchainListener)it.next();
			listener.toolchainIdChanged(oldId, newId);
		}

		return true;
	}


	/**
	 * This method writes the toolchain passed in to its descriptor file
	 * and notifies the listeners.
	 * 
	 * @param toolchain
	 *            The toolchain to write information about.
	 */
	public void writeToolchain(IMutableToolchain toolchain) throws IOException
	{
		// Only the type is checked here, not whether the instance is in the map. A new toolchain
		// may be written, and it replaces any entry with the same id.
		checkEditableType(toolchain);
		
		File descriptor = toolchain.getDescriptorFile();
		descriptor.getParentFile().mkdirs();
		Writer fileWriter = new FileWriter(descriptor);
		XMLOutput		output = new XMLOutput(fileWriter);
		output.startTag("toolchains");
		ArrayList mainAttrsList = new ArrayList(5);
		mainAttrsList.add(new XMLOutput.Attribute("id", toolchain.getStringId().getIdString()));
		mainAttrsList.add(new XMLOutput.Attribute("path", toolchain.getPathString()));
		mainAttrsList.add(new XMLOutput.Attribute("name", toolchain.getName()));
		if ( toolchain.getVersion() != null )
			mainAttrsList.add(new XMLOutput.Attribute("version",toolchain.getVersion()));
		if ( toolchain.getBuildNumber() != null )
			mainAttrsList.add(new XMLOutput.Attribute("build", toolchain.getBuildNumber()));
		XMLOutput.Attribute[] mainAttrs = (XMLOutput.Attribute[])mainAttrsList.toArray(new XMLOutput.Attribute[mainAttrsList.size()]);
		output.startTag("toolchain", mainAttrs);

		if (toolchain.getShortDescription() != null) 
		{
			output.startTag("shortdesc");
			output.cdata(toolchain.getShortDescription());
			output.endTag("shortdesc");
		}
		if (toolchain.getLongDescription() != null) 
		{
			output.startTag("longdesc");
			output.cdata(toolchain.getLongDescription());
			output.endTag("longdesc");
		}

		output.startTag("tools");
		ITool[] tools = toolchain.getTools();
		for (int i = 0; i < tools.length; i++) 
		{
			XMLOutput.Attribute[] toolAttrs = {
					new XMLOutput.Attribute("type", tools[i].getType()),
					new XMLOutput.Attribute("path", tools[i].getPath()),
					new XMLOutput.Attribute("name", tools[i].getName()) };
			output.startTag("tool", toolAttrs);
			// The parameters are written the way readTool reads them back
			writeParameters(output, "required", tools[i].getRequiredParameters());
			writeParameters(output, "default", tools[i].getDefaultParameters());
			output.endTag("tool");
		}
		output.endTag("tools");

		output.endTag("toolchain");
		output.endTag("toolchains");
		fileWriter.close();
		
		StringId id = toolchain.getStringId();
		// put() returning null means no entry had this id, so listeners get toolchainAdded;
		// otherwise they get toolchainAltered.
		boolean isNew = toolchains_.put(id, toolchain) == null;

		for (Iterator it = listenerList.iterator(); it.hasNext(); )
		{
			IToolchainListener listener = (IToolchainListener)it.next();
			if (isNew)
				listener.toolchainAdded(id);
			else
				listener.toolchainAltered(id);
		}
	}

	private static void writeParameters(XMLOutput output, String type, IToolParameter[] parameters) throws IOException
	{
		for (int i = 0; i < parameters.length; i++)
		{
			// A null prefix (none) is written as "", since a missing one reads back as "-"
			String prefix = parameters[i].getPrefix() == null ? "" : parameters[i].getPrefix();
			String[][] values = { { "type", type }, { "prefix", prefix }, { "name", parameters[i].getParameter() },
					{ "separator", parameters[i].getSeparator() }, { "argument", parameters[i].getArgument() } };
			ArrayList attrs = new ArrayList(5);
			for (int j = 0; j < values.length; j++)
				if (values[j][1] != null)
					attrs.add(new XMLOutput.Attribute(values[j][0], values[j][1]));
			output.startTag("parameter", (XMLOutput.Attribute[])attrs.toArray(new XMLOutput.Attribute[attrs.size()]), true);
		}
	}

	public File getDestinationDir(int type)
	{
		File destDir;
		
		switch (type)
		{
			case IToolchain.USER_TYPE:
				destDir = ConfigFileUtil.getUserScopeFile(USER_CONFIG_TOOLCHAIN_DIR);
				break;
			case IToolchain.SITE_TYPE:
				destDir = ConfigFileUtil.getSiteScopeFile(USER_CONFIG_TOOLCHAIN_DIR);
				break;
			case IToolchain.WORKSPACE_TYPE:
				destDir = ConfigFileUtil.getWorkspaceScopeFile(USER_CONFIG_TOOLCHAIN_DIR);
				break;
			default:
				throw new IllegalArgumentException("Invalid toolchain type for new toolchain");
		}
		return destDir;
	}

	public IToolchain[] getMatchingToolchainsByCrossCmplPrefix(String prefix)
	{
		ArrayList list = new ArrayList();
		IToolchain[] tcs = getToolchains();
		for (int i=0; i < tcs.length; i++)
		{
			// A toolchain matches on either its own prefix or the absolute form of it.
			if ( tcs[i].getCrossCmplPrefix().equals(prefix)
					|| tcs[i].getAbsoluteCrossCmplPrefix().equals(prefix))
				list.add(tcs[i]);
		}
		return (IToolchain[])list.toArray(new IToolchain[list.size()]);
	}

	/**
	 * Listeners are notified in the order added. A listener added twice is notified twice.
	 */
	private List listenerList = new LinkedList();

	public void addToolchainListener(IToolchainListener listener)
	{
		listenerList.add(listener);
	}
	
	public boolean removeToolchainListener(IToolchainListener listener)
	{
		return listenerList.remove(listener);
	}
}
