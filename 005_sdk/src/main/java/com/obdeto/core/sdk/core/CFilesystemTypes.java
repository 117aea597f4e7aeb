/*
 * Holds one name/type/description record for each of three filesystem kinds and exposes them as
 * parallel arrays or through name-to-type and type-to-name lookups. The records start empty and
 * are filled through their setters, for example by CProcessTypes while it walks an XML file; until
 * then every getter returns null. The array methods share one order, native, initrd, jffs2, with
 * initrd left out on Windows, so index i names the same filesystem in all three arrays.
 */
package com.obdeto.core.sdk.core;

import com.obdeto.core.OSInfo;

// =======================================
public class CFilesystemTypes 
{ 
	/**
	 * Each record is created by the constructor, so these are non-null after construction unless a
	 * caller reassigns a public field.
	 */
	public CNative nativeFs = null;
	public CJffs2  jffs2Fs  = null;
	public CInitrd initrdFs = null;

	/*----------------------------------------------------------------------------*/
	// Container of all of the filesystem types.
	/*----------------------------------------------------------------------------*/
	public CFilesystemTypes(){
		this.nativeFs = new CNative();
		this.jffs2Fs  = new CJffs2();
		this.initrdFs = new CInitrd();
	}  //end ctor

	/*----------------------------------------------------------------------------*/
	// Returns the names of all the filesystems in an array
	/*----------------------------------------------------------------------------*/
	public String[] getFilesystemNames(){
		// On Windows the array has two entries, native then jffs2; elsewhere it has three, with
		// initrd in the middle. An entry is null for a record whose name was never set.
		if(OSInfo.isWindows())
			return (new String[] {	this.nativeFs.getName(),
					this.jffs2Fs.getName()
			});
		else
			return (new String[] {	this.nativeFs.getName(),
					this.initrdFs.getName(),
					this.jffs2Fs.getName()
			});
	}

	/*----------------------------------------------------------------------------*/
	// Returns the types of all the filesystems in an array
	/*----------------------------------------------------------------------------*/
	public String[] getFilesystemTypes(){
		// Same order and length as getFilesystemNames, so the type at index i belongs to the name
		// at index i.
		if(OSInfo.isWindows())
			return (new String[] {	this.nativeFs.getType(), 
					this.jffs2Fs.getType()
			});
		else
			return (new String[] {	this.nativeFs.getType(), 
					this.initrdFs.getType(), 
					this.jffs2Fs.getType()
			});
	}

	/*----------------------------------------------------------------------------*/
	// Returns the descriptions of all the filesystems in an array
	/*----------------------------------------------------------------------------*/
	public String[] getRfsFileSystemDesc(){
		// Follows the same index order as the other two array methods.
		if(OSInfo.isWindows())
			return (new String[] {	this.nativeFs.getDesc(),
					this.jffs2Fs.getDesc()
			});
		else
			return (new String[] {	this.nativeFs.getDesc(),
					this.initrdFs.getDesc(),
					this.jffs2Fs.getDesc()
			});
	}

	/*----------------------------------------------------------------------------*/
	// Returns the type of a filesystem given its name.
	/*----------------------------------------------------------------------------*/
	public String getTypeForName(String name){
		// name must be non-null or equals throws. Records are checked native, initrd, jffs2, so if
		// two share a name the earlier one wins; initrd is matched even on Windows, where the
		// array methods leave it out. No match returns null.
		String returnValue = null;
		if(name.equals(this.nativeFs.getName())){
			returnValue = this.nativeFs.getType();
		} else if(name.equals(this.initrdFs.getName())){
			returnValue = this.initrdFs.getType();
		} else if(name.equals(this.jffs2Fs.getName())){
			returnValue = this.jffs2Fs.getType();
		} 
		return returnValue;
	}

	/*----------------------------------------------------------------------------*/
	// Returns the name of a filesystem given its type.
	/*----------------------------------------------------------------------------*/
	public String getNameForType(String type){
		// Mirrors getTypeForName: type must be non-null, the first match in the same order wins,
		// and null comes back when nothing matches.
		String returnValue = null;
		if(type.equals(this.nativeFs.getType())){
			returnValue = this.nativeFs.getName();
		} else if(type.equals(this.initrdFs.getType())){
			returnValue = this.initrdFs.getName();
		} else if(type.equals(this.jffs2Fs.getType())){
			returnValue = this.jffs2Fs.getName();
		} 
		return returnValue;
	}

	// ====== classes defined inside the filessystem types class ======================

	public class CNative {
		private String name = null;
		private String type = null;
		private String desc = null;

		/**
		 * CNative is a non-static inner class, so it can only be constructed with an enclosing
		 * CFilesystemTypes instance, as the outer constructor does.
		 */
		public CNative(){}
		/**
		 * Setters trim, so " JFFS2 \n" is stored as "JFFS2"; a null argument throws
		 * NullPointerException.
		 */
		public void   setName(String name){  this.name = name.trim();  }
		public void   setType(String type){  this.type = type.trim();  }
		public void   setDesc(String desc){  this.desc = desc.trim();  }
		public String    getName(){  return(this.name);  }
		public String    getType(){  return(this.type);  }
		public String    getDesc(){  return(this.desc);  }
	}  //end class CNative

	/**
	 * Same members and trimming setters as CNative, kept as a separate type.
	 */
	public class CJffs2 {
		private String name = null;
		private String type = null;
		private String desc = null;

		public CJffs2(){}
		public void   setName(String name){  this.name = name.trim();  }
		public void   setType(String type){  this.type = type.trim();  }
		public void   setDesc(String desc){  this.desc = desc.trim();  }
		public String    getName(){  return(this.name);  }
		public String    getType(){  return(this.type);  }
		public String    getDesc(){  return(this.desc);  }
	}  //end class CJffs2

	public class CInitrd {
		private String name = null;
		private String type = null;
		private String desc = null;

		public CInitrd(){}
		public void   setName(String name){  this.name = name.trim();  }
		public void   setType(String type){  this.type = type.trim();  }
		public void   setDesc(String desc){  this.desc = desc.trim();  }
		public String    getName(){  return(this.name);  }
		public String    getType(){  return(this.type);  }
		public String    getDesc(){  return(this.desc);  }
	}  //end class CInitrd

}  //end class CFilesystemTypes
