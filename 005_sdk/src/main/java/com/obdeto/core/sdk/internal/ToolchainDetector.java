package com.obdeto.core.sdk.internal;

import com.obdeto.core.OSInfo;
import com.obdeto.core.data.StringId;
import com.obdeto.core.io.PathConverter;
import com.obdeto.core.process.ProcessRunner;
import com.obdeto.core.process.ScriptUtil;
import com.obdeto.core.sdk.SdkPlugin;
import com.obdeto.core.sdk.core.IMutableToolchain;
import com.obdeto.core.sdk.core.IToolchainDetector;
import com.obdeto.core.sdk.core.TransientToolchainFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;

/**
 * This class encapsulates toolchain detection.  It
 * detects the toolchains by scanning toolchain installation directories
 * for compilers and then builds a toolchain for each found compiler.
 * To generate toolchains, it needs to be initialized with a 
 * TransientToolchainFactory.
 * 
 * The detector is broken down into pattern-based scanning of toolchains.
 * This makes use of a series of ToolScanner classes.
 */
public class ToolchainDetector implements IToolchainDetector {
	
	/**
	 * Every scanner is tried on every file, so one file matched by two scanners yields two
	 * detected toolchains.
	 */
	private List scanners = new ArrayList(3);
	private final TransientToolchainFactory factory;
	
	public ToolchainDetector(TransientToolchainFactory factory) {
		scanners.add(new GnuToolScanner());
		scanners.add(new StandardToolScanner());
		scanners.add(new IntelToolScanner());
		this.factory = factory;
		// Scanners are initialised only after the list is complete and the factory is set.
		for (Iterator it=scanners.iterator();it.hasNext(); ) {
			ToolScanner scanner = (ToolScanner)it.next();
			scanner.init(this);
		}
	}

	public static class DetectedToolchain implements IDetectedToolchain {
		private final File compilerFile;
		private final ToolScanner scanner;

		public DetectedToolchain(File compilerFile,
				ToolScanner scanner) {
			super();
			this.compilerFile = compilerFile;
			this.scanner = scanner;
		}
		public File getCompiler() {
			return compilerFile;
		}
		public ToolScanner getScanner() {
			return scanner;
		}
	}

	public static abstract class ToolScanner {
		private ToolchainDetector detector;

		/**
		 * Called after construction, after all scanners are added.
		 */
		public void init(ToolchainDetector detector) {
			this.detector = detector;
		}
		
		/**
		 * Returns true if and only if file is a compiler matching
		 * this set of patterns.
		 */
		public abstract boolean isCompiler(File file);
		/**
		 * Returns a Toolchain made from a compiler already identified by
		 * this scanner.
		 */
		public abstract IMutableToolchain makeToolchain(DetectedToolchain detected);
		
		/**
		 * Returns the Toolchain Detector used by this ToolScanner.
		 * This returns null before init is called.
		 */
		public ToolchainDetector getToolchainDetector() {
			return detector;
		}
		
	}

	/**
	 * Patterns for scanning the bin directory using a Matcher.
	 * 
	 * Note:  All tool patterns should capture the prefix
	 * as the first group.
	 */
	public static abstract class PatternToolScanner extends ToolScanner {
		private Pattern compilerPattern;
		private List excludePatterns=new LinkedList();
		private Map toolPatterns=new TreeMap();

		/**
		 * Set the pattern that marks this tool chain.  By convention this
		 * should return the CC prefix as group 1.
		 */
		public void setCompilerPattern(Pattern p) {
			this.compilerPattern = p;
		}
		
		public void addExcludePattern(Pattern p){
			excludePatterns.add(p);
		}
		
		public void addToolPattern(String type, Pattern p) {
			toolPatterns.put(type, p);
		}
		
		/**
		 * The compiler pattern must match the whole file name, and any matching exclude pattern
		 * vetoes it. setCompilerPattern must have been called first.
		 */
		public boolean isCompiler(File file) {
			String strFileName = file.getName();
			if (compilerPattern.matcher(strFileName).matches()){
				for (Iterator it=excludePatterns.iterator(); it.hasNext();) {//skip files matching an exclude pattern
					Pattern pat=(Pattern)it.next();
					if(pat.matcher(strFileName).matches()){
						return false;
					}
				}
				return true;
			}
			return false;
		}

		protected abstract IMutableToolchain buildToolchain(DetectedToolchain detected);

		/**
		 * The subclass builds the bare toolchain first, because addToolsByPattern needs its path
		 * to create tools.
		 */
		public IMutableToolchain makeToolchain(DetectedToolchain detected) {
			IMutableToolchain tc = buildToolchain(detected);
			addToolsByPattern(tc, detected.compilerFile, this);
			return tc;
		}
		
	}

	public TransientToolchainFactory getToolchainFactory() {
		return factory;
	}
	/**
	 * Scans and detects toolchains within a binDirectory.
	 */
	public IDetectedToolchain[] detectToolchains(File binDirectory) {
		List ret = new LinkedList();
		
		// listFiles gives null when the directory is missing or unreadable, which results in an
		// empty array.
		File[] files = binDirectory.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				for (Iterator it=scanners.iterator();it.hasNext(); ) {
					ToolScanner scanner = (ToolScanner)it.next();
					if (scanner.isCompiler(files[i])) {
						ret.add(new DetectedToolchain(files[i], scanner));
					}
				}
			}
		}
		return (DetectedToolchain[])ret.toArray(new DetectedToolchain[ret.size()]);
	}
	
	/**
	 * Builds a toolchain using the scanner that detected it.
	 */
	public  IMutableToolchain makeToolchain(IToolchainDetector.IDetectedToolchain iDetected) throws CoreException {
		// Only objects produced by detectToolchains are accepted, because the scanner travels with
		// them.
		DetectedToolchain detected=(DetectedToolchain)iDetected;
		ToolScanner scanner=detected.getScanner();
		return scanner.makeToolchain(detected);
	}

	/**
	 * Adds all tools to tc that match pattern and have the same
	 * prefix as the compiler.
	 */
	public static void addToolsByPattern(IMutableToolchain tc, File compilerFile, PatternToolScanner scanner) {
		final String compilerName=compilerFile.getName();
		String ccPrefix;
		// The compiler's group 1 is the prefix that every tool must share. A group that took no
		// part in the match counts as "". For example, group "arm-linux-" selects "arm-linux-ld"
		// but not a bare "ld".
		Matcher compMatcher=scanner.compilerPattern.matcher(compilerName);
		if (compMatcher.matches()) {
			ccPrefix=compMatcher.group(1);
			if (ccPrefix==null) ccPrefix="";
		} else {
			ccPrefix="";
		}
		
		File binDir=compilerFile.getParentFile();
		String[] filenames=binDir.list();
		
		if (filenames!=null) {
			for(Iterator it=scanner.toolPatterns.entrySet().iterator();it.hasNext();){
				Map.Entry entry=(Map.Entry)it.next();
				String toolType = (String)entry.getKey();
				Pattern toolPattern = (Pattern)entry.getValue();
				// A tool type already present in the toolchain is never replaced.
				if (tc.getTool(toolType)==null) {
					for(int i=0;i < filenames.length;i++) {
						Matcher matcher=toolPattern.matcher(filenames[i]);
						if (matcher.matches()) {
							// Tool patterns must capture group 1 in every match, because a null
							// group here would throw on equals.
							String currentPrefix=matcher.group(1);
							// The Windows suffix is stripped so that Tool.exists can probe .exe
							// and .lnk again itself.
							String currentName=stripExecutableSuffix(filenames[i]);
							if (currentPrefix.equals(ccPrefix)) {
								// The subpath is empty because the toolchain path is the
								// compiler's own directory, as set by defaultToolchain.
								tc.newTool(toolType, currentName, "");
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Build the default Toolchain object for a given Detected Toolchain.
	 * 
	 * @param tc the detected toolchain, containing a compiler.
	 * @param vendor the vendor detected.
	 * @param version the version detected.
	 * @param build the build number detected.
	 * @return the new toolchain.
	 */
	public IMutableToolchain defaultToolchain(DetectedToolchain tc, String vendor, String version, String build) {
		File compilerFile=tc.getCompiler();
		// The architecture is null when the compiler is missing or -dumpmachine fails, and the
		// name and description then carry that null.
		String arch = getTargetArchitecture(compilerFile);
		String desc = getDefaultDescription(arch);
		return defaultToolchain(compilerFile.getParentFile(), arch, desc, arch, vendor , version , build);
	}

	/**
	 * Build the default Toolchain object with a given Vendor, Version, and Build.
	 * Note:  If the vendor, version or build is null, the toolchain id
	 * uses a different format.
	 * 
	 * @param tcDir the directory where tools are stored.
	 * @param name the toolchain name, but architecture is recommended.
	 * @param description the toolchain description.
	 * @param architecture the architecture of the target.
	 * @param vendor the vendor specified
	 * @param version the version specified
	 * @param build the build number specified
	 * @return the new toolchain.
	 */
	public IMutableToolchain defaultToolchain(File tcDir, String name, String description, String architecture, String vendor, String version, String build) {
		IMutableToolchain ret=factory.newToolchain();
		ret.setName(name);
		ret.setShortDescription(description);
		// The id is switched through the factory rather than set directly on the toolchain.
		factory.switchId(ret, new StringId(getDefaultId(architecture,vendor, version, build)));
		// The path is stored in Unix form. setPathString derives the native File from it.
		ret.setPathString(PathConverter.getUnixPath(tcDir.getAbsolutePath()));
		return ret;
	}
	 
	/**
	 * Each step wraps the previous result, so the order is architecture, then vendor, then
	 * version, then build. A null part selects the "No" message for that step.
	 */
	public static String getDefaultId(String arch, String vendor, String version, String build) {
		String ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_NamePattern",arch);
		if (vendor==null)
			ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_NoVendorPattern",ret);
		else
			ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_VendorPattern",new Object[]{ret,vendor});
		if (version==null)
			ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_NoVersionPattern",ret);
		else
			ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_VersionPattern",new Object[]{ret,version});
		if (build==null)
			ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_NoBuildPattern",ret);
		else
			ret=SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_BuildPattern",new Object[]{ret,build});
		return ret;
	}
	
	public static String getTargetArchitecture(File compilerFile) {
		// Returns null for a missing compiler or a non-zero exit. It also returns null on an
		// IOException, which is logged.
		if (!compilerFile.exists()) return null;
		try {
			String [] cmd=new String[2];
			cmd[0]=PathConverter.getUnixPath(compilerFile.getAbsolutePath());
			cmd[1]="-dumpmachine";
			Process p=ScriptUtil.exec(cmd);
			ProcessRunner runner=new ProcessRunner("dumpmachine", p);
			if (runner.getExitValue()!=0) return null;
			String stdOut = runner.getStdout();
			// Only the first output line is kept, and a CR before the newline is dropped. For
			// example, "arm-linux-gnueabi\r\n" gives "arm-linux-gnueabi".
			int nlIndex = stdOut.indexOf('\n');
			if (nlIndex < 0)
				return stdOut;
			if (stdOut.charAt(nlIndex-1)=='\r') nlIndex--;
			return stdOut.substring(0,nlIndex);
		} catch (IOException ex){
			SdkPlugin.getDefault().log(ex);
			return null;
		}
	}
	/**
	 * Returns a description for a given target architecture.
	 */
	public static String getDefaultDescription(String targetArch) {
		return SdkPlugin.getDefault().getFormattedMessage("CToolchainDetector_DescriptionPattern",targetArch);
	}
	
	/**
	 * Convenience function that takes the basic pattern of the tool excluding the
	 * .exe part for Windows machines, and returns a pattern matching the tool
	 * that is adjusted for windows.
	 */
	public static Pattern toolPattern(String basePattern) {
		return Pattern.compile(basePattern+getExecutablePatternSuffix());
	}
	
	public static String getExecutablePatternSuffix() {
		if (OSInfo.isWindows()) {
			// An optional ".exe" followed by an optional ".lnk" matches "x", "x.exe", "x.lnk" and
			// "x.exe.lnk", the same four forms that Tool.exists probes.
			return "(?:\\.exe)?(?:\\.lnk)?";
		} else {
			return "";
		}
	}
	
	
	/**
	 * On Windows, removes a trailing .exe, .lnk or .exe.lnk from the file name.
	 */
	public static String stripExecutableSuffix(String fileName) {
		if (OSInfo.isWindows() == true) {
			// ".exe.lnk" is tested first so that both suffixes are removed. 8 is its length, and 4
			// is the length of ".exe" or ".lnk".
			if (fileName.endsWith(".exe.lnk")) {
				return fileName.substring(0, fileName.length() - 8);
			} else if (fileName.endsWith(".exe") || fileName.endsWith(".lnk")) {
				return fileName.substring(0, fileName.length() - 4);
			}			
		}
		return fileName;
	}

}
