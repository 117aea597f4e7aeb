/*
 * Runs a C program on a remote target by typing commands into the target's shell, and acts as the
 * java.lang.Process for the launch. The constructor loads the launch-extension delegates. start()
 * hands runProcess to its own thread. runProcess attaches a StreamListener to the launch's output,
 * then sends cd, chmod, export lines and the program command, waiting after each for the target
 * prompt to appear in the captured text. In debug mode it runs gdbserver, waits for gdbserver's
 * "process created" line and then opens a CDI debug session. The delegates are called before the
 * run, before the debug target is created and after the run, and the target is always disconnected
 * when the thread ends.
 */
package com.obdeto.ide.cdev.launch;

import com.obdeto.core.comm.CommPlugin;
import com.obdeto.core.comm.filters.AnsiEscFilterInputStream;
import com.obdeto.core.comm.filters.SplCharFilterOutputStream;
import com.obdeto.core.comm.targets.Target;
import com.obdeto.ide.cdev.CDevPlugin;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.ICDIDebugger;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.SharedLibraryManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.core.runtime.Assert;

/**
 * Implementation of the Process object
 */
public class RemoteCProcess extends Process {
    /**
     * Stays -1 until runProcess gets through all its steps, is set to 0 there, and goes back to -1
     * on any exception.
     */
    protected int exitCode = -1;
    protected ILaunchConfiguration configuration;
    protected ILaunch launch;
    protected Target target;
    /**
     * Created only in start(); destroy dereferences it without a check.
     */
    private Thread processThread;
    /**
     * Assigned in runProcess when the listener is attached, so every helper that clears or waits
     * on it must run after that step.
     */
    protected StreamListener streamListener;
    /**
     * Read from the target once, at construction; a command counts as finished when this text
     * appears anywhere in the captured output.
     */
    protected String prompt;
	protected CRemoteLaunchConfigDelegate launchDelegate;
	protected ITSLaunchExtensionDelegate[] extensionDelegates;

    protected RemoteCProcess() {
    }

    /**
     * Holds what the target shell prints so the launch thread can poll it, and is passed to
     * extension delegates as their ITargetCallback so they share the same buffer and target.
     */
    protected class StreamListener implements IStreamListener,
            ITargetCallback {
        // Appended to by the monitor's thread while the launch thread searches and clears it
        private StringBuffer output = new StringBuffer();

        public StreamListener() {
        }

        public void streamAppended(String text, IStreamMonitor monitor) {
            output.append(text);
        }

        /**
         * Callers clear the buffer before each command so an earlier prompt is not taken as the
         * reply to the new one.
         */
        public void clear() {
            output.delete(0, output.length());
        }

        public void waitForPrompt() throws Exception {
            waitForPrompt(CommPlugin.getExecutionTimeout());
        }

        /**
         * Checks the buffer every 500 ms. A millis of zero or less never times out; otherwise it
         * throws once more than millis has passed, e.g. millis 3000 gives roughly seven checks (0,
         * 500, ... 3000 ms) before "Timed Out".
         */
        public void waitForPrompt(long millis) throws Exception {
            long start = System.currentTimeMillis();
            do {
                if (output.indexOf(prompt) >= 0) {
                    return;
                }
                Thread.sleep(500);
            } while ((millis <= 0)
                    || ((System.currentTimeMillis() - start) <= millis));
            throw new Exception("Timed Out");
        }

        /**
         * Uses find(), so the regex may match anywhere in the buffer; the timeout is always the
         * plugin's execution timeout, read again on each pass.
         */
        public void waitForString(String regex) throws Exception {

            Pattern p = Pattern.compile(regex);
            long start = System.currentTimeMillis();
            do {
                // Copied to a String on each pass because the monitor thread may still be
                // appending.
                Matcher matcher = p.matcher(output.toString());
                if (matcher.find()) {
                    return;
                }
                Thread.sleep(500);
            } while ((System.currentTimeMillis() - start) <= CommPlugin
                    .getExecutionTimeout());
            throw new Exception("Timed Out");
        }

        public Target getTarget() {
            return target;
        }

        public String getBuffer() {
            return output.toString();
        }
    }

    /**
     * Lets start() return at once while the shell session runs in the background.
     */
    private class RemoteCProcessThread extends Thread {

        public void run() {
            RemoteCProcess.this.runProcess();
        }
    }

    public RemoteCProcess(ILaunchConfiguration configuration, ILaunch launch,
			CRemoteLaunchConfigDelegate launchDelegate, Target target) throws Exception {
        this.configuration = configuration;
        this.launch = launch;
        this.launchDelegate = launchDelegate;
        this.target = target;
        this.prompt = target.getPrompt();

		// Find Extension delegates.
		ArrayList<ITSLaunchExtensionDelegate> delegates = new ArrayList<ITSLaunchExtensionDelegate>();
		String pluginId = CDevPlugin.getDefault().getPluginId();
		// Delegates come from this plugin's "LaunchExtensionDelegate" extension point.
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(pluginId, "LaunchExtensionDelegate");
		IExtension[] extensions = point.getExtensions();
		// For each extension ...
		for( int i = 0; i < extensions.length; i++ ) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			// For each member of the extension ...
			for( int j = 0; j < elements.length; j++ ) {

				try {
					// Each element's "class" attribute is instantiated and given this launch; one
					// that fails with CoreException is logged and skipped so the rest still load.
					ITSLaunchExtensionDelegate extension = (ITSLaunchExtensionDelegate) elements[j].createExecutableExtension("class");
					extension.init(configuration, launch); // init it
					// and add to the list
					delegates.add(extension);
				} catch( CoreException ex ) {
					CDevPlugin.getDefault().log(ex);
				}
			}
		}
		// return a full array
		this.extensionDelegates = delegates.toArray(new ITSLaunchExtensionDelegate[delegates.size()]);
    }

    /**
     * processStarted is set only once runProcess actually begins on the new thread.
     */
    public void start() {
        processThread = new RemoteCProcessThread();
        processThread.start();
    }

    /**
     * Wraps the target stream in a new filter on every call; if the target throws, null is
     * returned instead of the error.
     */
    public OutputStream getOutputStream() {
        try {
            return new SplCharFilterOutputStream(target.getOutputStream());
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * Target output goes through the ANSI escape filter; null if the target throws.
     */
    public InputStream getInputStream() {
        try {
            return new AnsiEscFilterInputStream(target.getInputStream());
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * stderr is filtered the same way as stdout.
     */
    public InputStream getErrorStream() {
        try {
            return new AnsiEscFilterInputStream(target.getErrorStream());
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * volatile because the runner thread writes it while waitFor and exitValue read it from other
     * threads.
     */
    protected volatile boolean processStarted = false;

    /**
     * Polls in 500 ms steps until the runner has begun, then joins it, so the result is 0 or -1
     * from runProcess.
     */
    public int waitFor() throws InterruptedException {
        while (!processStarted) {
            Thread.sleep(500);
        }
        processThread.join();
        return exitCode;
    }

    /**
     * Throws IllegalThreadStateException until the runner has both started and finished.
     */
    public int exitValue() {
        if (processStarted && !processThread.isAlive()) {
            return exitCode;
        }
        throw new IllegalThreadStateException();
    }

    public void destroy() {
    	// Stops the runner wherever it is, then disconnects; runProcess's own finally may also
    	// disconnect.
    	processThread.stop();
        try {
            target.disConnect();
        }
        catch (Exception ex) {
        	// ignored as the process is terminated
        }
    }

    protected void changeWorkingDirectory() throws Exception {
        streamListener.clear();
        // Defaults to ".", and the path goes into the cd line without quoting.
        String workingDirectory = configuration.getAttribute(
                "org.eclipse.cdt.launch.WORKING_DIRECTORY", ".");
        String command = new StringBuilder("cd ").append(workingDirectory)
                .append("\n").toString();
        target.send(command);
        streamListener.waitForPrompt();
    }

    /**
     * chmod is sent only when an exec command is configured; a blank one skips the step.
     */
    protected void setExecutable() throws Exception {
        streamListener.clear();
        String executable = configuration.getAttribute(
                "com.obdeto.ide.EXEC_COMMAND", "");
        if (executable.trim().length() > 0) {
	        StringBuilder stringBuilder = new StringBuilder();
	        stringBuilder.append("chmod +x ").append(executable).append("\n");
	        target.send(stringBuilder.toString());
	        streamListener.waitForPrompt();
        }
    }

    /**
     * Expands Eclipse string variables in an environment value before it is sent.
     */
    private String resolve( String envValue ) throws CoreException {
        return VariablesPlugin.getDefault().getStringVariableManager()
                .performStringSubstitution(envValue);
    }

    /**
     * Adds the library paths from the download configuration to the 
     * LD_LIBRARY_PATH environment.
     * <p>
     * Only adds libraries that are 
     * <ul>
     * <li>in a directory that has not been added yet
     * <li>if the file is a "lib*.so*"
     * </ul>
     * </p>
     * 
     * @param env Environment, used to verify that LD_LIBRARY_PATH is not set
     * in the environment holder.
     */
    private void addLibraryPaths( Map<String,String> env ) {
        // A user-set LD_LIBRARY_PATH is left as it is and nothing is added.
        if( !env.containsKey( "LD_LIBRARY_PATH" ) ) {
            HashSet<String> already = new HashSet<String>();
            // Keys are used as full file paths and values as their directories.
            Map<String,String> dlFiles = CLaunchUtil.getDownloadFiles(configuration);
            StringBuffer value = new StringBuffer();
            for( Map.Entry<String,String> entry : dlFiles.entrySet() ) {
                String dir = entry.getValue();
                if( !already.contains( dir ) ) {
                    String fullPath = entry.getKey();
                    // The name is whatever follows the last "/"; a path with no slash gives
                    // lastIndexOf -1, so the whole string is used.
                    String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1);                    
                    // e.g. "/usr/lib/libfoo.so.1" in "/usr/lib" matches and adds "/usr/lib:"; a
                    // second library in that directory adds nothing, and the value keeps a
                    // trailing colon.
                    if( fileName.startsWith("lib") && fileName.contains(".so") ) {
                        value.append( dir ).append( ":" );
                        already.add( dir );
                    }
                }
            }
            if( value.length() > 0 ) {
                env.put( "LD_LIBRARY_PATH", value.toString() );
            }
        }
    }
    
    protected void runExecutable(boolean isDebugMode) throws Exception {
        streamListener.clear();

        // Copied so addLibraryPaths can add to it without touching the configuration's map.
        Map<String, String> envVars = new HashMap<String, String>(
                configuration.getAttribute(
                ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, Collections.EMPTY_MAP));
        boolean appendToEnv = configuration.getAttribute(
        		ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
        // With no user variables append mode is forced, so a computed LD_LIBRARY_PATH is exported
        // instead of going through env -i.
        if( envVars.size() == 0 ) {
            appendToEnv = true;
        }
        
        // Append Libraries to path if LD_LIBRARY_PATH is not set
        addLibraryPaths( envVars );
        
        // Append mode exports each variable one at a time, waiting for the prompt after each;
        // values are substituted but not quoted.
        if (appendToEnv) {
            for ( Map.Entry<String, String> entry : envVars.entrySet()) {
                // export {ENV}={VALUE}
                streamListener.clear();
                target.send("export " + entry.getKey() + "=" + resolve(entry.getValue()) + "\n");
        		Thread.sleep(500);
    	        streamListener.waitForPrompt();
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Replace mode puts env -i and the pairs before the command so the program sees only these
        // variables, e.g. "env -i A=1 B=2 ./prog".
        if ((!appendToEnv) && ( !envVars.isEmpty()) ) {
            stringBuilder.append("env -i ");
            for ( Map.Entry<String, String> entry : envVars.entrySet()) {
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(resolve(entry.getValue()));
                stringBuilder.append(" ");
            }
        }
        
        // In debug mode gdbserver wraps the command and listens either on TCP localhost:port
        // (default 10002) or on a serial device.
        if(isDebugMode){
        	stringBuilder.append("gdbserver");
            if( configuration.getAttribute(LaunchConstants.ATTR_REMOTE_TCP, false) ) {
                stringBuilder.append(" localhost:");
                stringBuilder.append(configuration.getAttribute(LaunchConstants.ATTR_PORT, "10002") );
            }
            else {
        		// For serial, the device speed is set first; the defaults give "stty -F /dev/ttyS1
        		// speed 115200" and then "gdbserver /dev/ttyS1 ./prog".
        		String targetDev = configuration.getAttribute( "com.obdeto.ide.TARGET_DEV", "/dev/ttyS1");
        		streamListener.clear();
                StringBuilder stty = new StringBuilder();
        		stty.append("stty -F ").append(targetDev).append(" speed ");
        		
                stty.append( configuration.getAttribute( LaunchConstants.ATTR_DEV_SPEED, "115200" ) );
                stty.append("\n");
                target.send(stty.toString());
                streamListener.waitForPrompt();
        		
        		stringBuilder.append(" ");
        		stringBuilder.append(targetDev);
            }
    		stringBuilder.append(" ");
        }
        
        String executable = configuration.getAttribute(
                "com.obdeto.ide.EXEC_COMMAND", "");
        // A blank exec command falls back to "./" plus the program name, which is relative to the
        // directory set by changeWorkingDirectory.
        if (executable.trim().length() == 0) {
            executable = "./" + CRemoteLaunchConfigDelegate.getProgramName(configuration);
        }
        stringBuilder.append(executable);

        String[] arguments = launchDelegate.getProgramArgumentsArray(configuration);
        // Arguments are joined with single spaces as given, without quoting.
        if (arguments.length > 0) {
            for (String arg : arguments) {
                stringBuilder.append(" ");
                stringBuilder.append(arg);
            }
        }
        streamListener.clear();
        // No prompt wait here; runProcess waits, because in debug mode gdbserver's "created" line
        // comes next, not a prompt.
        target.send(stringBuilder.toString() + "\n"); // make sure to add a newline
    }

    protected void debug() throws Exception {
        // exe is the local binary the debugger session is created for.
        IPath projectPath = launchDelegate.verifyProgramPath(configuration);
        ICProject project = launchDelegate.verifyCProject(configuration);
        IBinaryParser.IBinaryObject exe = launchDelegate.verifyBinary(project, projectPath);

        // An empty debugger name is rejected before any session is created.
        String debugPath = configuration.getAttribute(LaunchConstants.ATTR_DEBUG_NAME, "");
        if (debugPath.equals("")) {
            throw new Exception("Invalid debugger name");
        }

        ICDebugConfiguration debugConfig = launchDelegate.getDebugConfig(configuration);
        ICDIDebugger debugger = null;
        ICDISession dsession = null;
        String debugMode = configuration.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE",
				"run");
        // Only the "run" start mode is accepted; Assert.isTrue throws for any other.
        Assert.isTrue(debugMode.equals("run"));
        debugger = debugConfig.createDebugger();
        dsession = debugger.createDebuggerSession(launch, exe, new NullProgressMonitor());
        // Only the session's first target is used.
        ICDITarget dtarget = dsession.getTargets()[0];
        boolean stopInMain = configuration.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false);
        // Optionally appends the build configuration's library paths after the debugger's current
        // shared-library paths; the casts need the MI-based Session and Target and throw
        // ClassCastException otherwise.
        if( configuration.getAttribute("com.obdeto.ide.SEARCH_LINKER_PATHS", false) ) {

            SharedLibraryManager manager = ((Session)dsession).getSharedLibraryManager(); 
            String[] currentPaths = manager.getSharedLibraryPaths((org.eclipse.cdt.debug.mi.core.cdi.model.Target)dtarget);
            IConfiguration buildConfiguration;
            // An absolute program path looks up the configuration from the project; a relative one
            // looks it up from that file within the project.
            if( projectPath.isAbsolute() ) {
                buildConfiguration = CDevPlugin.getConfiguration(project.getProject());
            }
            else {
                buildConfiguration = CDevPlugin.getConfiguration(
                        project.getProject().getFile( projectPath ) );
            }
            if( buildConfiguration != null ) {
                List<String> linkedPaths = CDevPlugin.getLibraryPaths( buildConfiguration );
                int linkedSize = linkedPaths.size();
                if( linkedSize > 0 ) {
                    String[] newPaths = new String[currentPaths.length + linkedSize];
                    System.arraycopy(currentPaths, 0, newPaths, 0, currentPaths.length);
                    for( int i = 0; i < linkedSize; i++ ) {
                        newPaths[currentPaths.length+i] = linkedPaths.get(i);
                    }
                    manager.setSharedLibraryPaths((org.eclipse.cdt.debug.mi.core.cdi.model.Target)dtarget, newPaths);
                }
            }
        }

        // Stays null, so the debug target is given no separate debugger process.
        IProcess debuggerIProc = null;
        ICDIRuntimeOptions opt = dtarget.getRuntimeOptions();
        opt.setArguments(launchDelegate.getProgramArgumentsArray(configuration));
        opt.setEnvironment(launchDelegate.getEnvironmentAsProperty(configuration));
        // Delegates see the session after its arguments and environment are set and before the
        // debug target exists.
        preDebug( dsession );
        CDIDebugModel.newDebugTarget(launch, project.getProject(), dtarget,
                launchDelegate.renderTargetLabel(debugConfig), debuggerIProc, exe, true, false, stopInMain, true);
    }

    protected void runProcess() {
        // Set first so waitFor moves on to join even if a later step fails.
        processStarted = true;
        try {
            // Listens on the stdout monitor of the launch's first process, attached before any
            // command is sent so no reply is missed.
            launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor().addListener(
                    streamListener = new StreamListener());
            changeWorkingDirectory();
            setExecutable();
            preRun( streamListener );
            runExecutable(launch.getLaunchMode().equals(ILaunchManager.DEBUG_MODE));
            if(launch.getLaunchMode().equals(ILaunchManager.DEBUG_MODE)){
	            // Waits for a line such as "Process ./prog created" from gdbserver before the
	            // debugger connects.
	            streamListener.waitForString( "[Pp]rocess .* created" );
	            debug();
            }
            // No timeout: the prompt coming back means the program has ended.
            streamListener.waitForPrompt(0);
            postRun( streamListener );
            // Set before the long sleep, so waitFor still blocks until that sleep ends or destroy
            // stops the thread, and exitValue keeps throwing.
            exitCode = 0;
            //Keep the process alive (8Hrs) rather than destroy and kill the target when run finishes
            if(!CDevPlugin.getDefault().isTerminatingLaunch())
            	Thread.sleep(28800000);
        }
        catch (Exception ex) {
        	// Any failure, including a "Timed Out" from the waits, is logged and gives -1.
        	CDevPlugin.getDefault().log(ex);
            exitCode = -1;
        }
        finally {
            try {
                // Runs on success, failure or interruption; a disconnect error is ignored.
                target.disConnect();
            }
            catch (Exception ex) {
            }
        }
    }

	/**
	 * Delegates run in registry order; the first exception stops the rest and fails runProcess.
	 */
	protected void preRun(ITargetCallback cb) throws Exception {
		for (ITSLaunchExtensionDelegate extension : extensionDelegates) {
			extension.preRun(cb);
		}
	}

	protected void postRun(ITargetCallback cb) throws Exception {
		for (ITSLaunchExtensionDelegate extension : extensionDelegates) {
			extension.postRun(cb);
		}
	}

	protected void preDebug(ICDISession debugSession) throws Exception {
		for (ITSLaunchExtensionDelegate extension : extensionDelegates) {
			extension.preDebug( debugSession );
		}
	}

}
