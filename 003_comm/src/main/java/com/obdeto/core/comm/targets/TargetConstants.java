/*
 * String keys for the targets XML file kept in the workspace root: the file and DTD names, the
 * root and target element names, the target roles (download, execution, debug), the connection
 * type names, and the attribute names for each type's settings.
 */
package com.obdeto.core.comm.targets;

/**
 * Targets Constants
 *
 */
public interface TargetConstants
{
    //Global Constants
    public static final String TIMED_OUT = "Timed Out";
    /**
     * Kept in the workspace root.
     */
    public static final String TARGETS_FILE = ".targets.xml";
    public static final String TARGETS_DTD = "targets.dtd";
    public static final String ROOT_ELEMENT = "Targets";
    public static final String TARGET_ELEMENT = "Target";
    /**
     * Base name for targets made by TargetsModel.addNewTarget, which adds a counter to it when the
     * name is taken, giving New_Target1, New_Target2 and so on.
     */
    public static final String NEW_TARGET ="New_Target";
    
    //Target Constants
    public static final String DOWNLOAD = "Download";
    public static final String EXECUTION = "Execution";
	public static final String DEBUG = "Debug";    
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String BLANK = "";
    //Types
    public static final String NONE = "None";
    public static final String FTP = "FTP";
    public static final String SCP = "scp";
    public static final String NFS = "NFS";
    public static final String TELNET = "Telnet";
    public static final String SSH = "ssh";
	public static final String SERIAL = "Serial";
	public static final String TCP = "TCP";
    //FTP
    public static final String NO_LOGIN = "noLogin";
    public static final String USER_NAME = "userName";
    public static final String PASSWORD = "password";
    public static final String IPADDRESS = "ipAddress";
    public static final String DESTINATION_DIRECTORY = "destinationDirectory";
    public static final String NFS_BASE_DIRECTORY = "nfsBaseDirectory";
    
    //NFS
    public static final String NFS_DESTINATION_DIRECTORY = "nfsDestinationDirectory";
    /**
     * Attribute name under the NFS group for the link between an NFS target and Telnet.
     */
    public static final String LINKED_TO_TELNET = "linkedToTelnet";
    
    public static final String SERIAL_PORT = "serialPort";
	public static final String BAUD_RATE = "baudRate";

	public static final String PORT	= "port";
	/**
	 * Serial speed stored as a string, like the other attribute values here, and not as a number.
	 */
	public static final String DEFAULT_BAUD = "9600";

}
