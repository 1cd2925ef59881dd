package com.dortedex;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

////////////////////////////////////////////////////////////////////////
//                                                   				      //
//  Class:   CommonUtil					                              //
//  Purpose: General utility functions                                //
//                                                   				  //
////////////////////////////////////////////////////////////////////////

public class CommonUtil {

	public static String   internalFileSeparator = "/";
	
	/**
	  * Writes a log message on system out.
	  */
	public static void log(Object aMsg) {
		System.out.println(aMsg);
	}
	
	/** 
	 * Checks the debug info file to see if debugging is turned on for the
	 * class provided.
	 * @param clazz The class that the adminstrator wants to debug. This can also (depending on 
	 * content of the debug_info file) activate debug on the package that the class resides in. 
	 * If the passed clazz is null the debug of the desired class is assumed to be allowed.
	 * @return True if debugging for this class is allowed, otherwise false.
	 */
	public static boolean isDebugActive(Class clazz){
		
		// Check that debugging in general is actived.
		if(!System.getProperties().containsKey("DEBUG_INFO")) return false;
		
		// if the user forgot to send along the clazz argument, we will give
		// her/him the benefit of the doubt..
		if(clazz == null) return true;
		
		FileInputStream fis = null;
		// Relative path, resolved against the process working directory.
		String textFile = "./app_data/debug_info";
		Properties prop = null;
		boolean includeList = false;
		
		try {	
			// open and load the property-file (config)...
	     	fis = new FileInputStream(new String(textFile));
	     	prop = new Properties();
	     	prop.load(fis);
   
		 	// check what type of list it is, end then return accordingly
	     	// default: include and not exclude = include!
		 	if( prop.getProperty("isExclude").equals("true"))
		     	includeList = false;
			else
		     includeList = true; 
   
			// build a list that contains the name of the clazz and it's
			// package
			String sep = new String("|");
			String className = clazz.getName();
	     	int i = className.lastIndexOf(".");
      	// A class in the default package has no dot, so lastIndexOf gives -1 and substring throws,
      	// which also enables debug.
      	String packageName = className.substring(0,i);
	     	className = className.substring(i+1);
			
			// pack the package and class so that they could be put into the list
			StringBuffer tempPackage = null;
	     	// Names are wrapped in "|" so the list matches whole entries: "|WorkSpace|" does not
	     	// match inside "|WorkSpaces|".
	     	tempPackage = new StringBuffer(sep);
	     	tempPackage.append(packageName);
	     	tempPackage.append(sep);
   
			StringBuffer tempClass = null;
	     	tempClass = new StringBuffer(sep);
	     	tempClass.append(className);
	     	tempClass.append(sep);
			
			// check if the name of the package exists in the list
			// in that case = return.
			if(prop.getProperty("packages").indexOf(tempPackage.toString()) != -1)
		   		return (includeList) ? true : false;
   
	     	// check if the name of the class exists in the list
			// in that case = return.
		 	if( prop.getProperty("classes").indexOf(tempClass.toString()) != -1)
		     	return (includeList) ? true : false;			
			
	} catch (Exception e) {
	     	// get out of the way... let us see what went wrong..
	     	CommonUtil.debug("can't get debug info: "+e);
	     	// With DEBUG_INFO set, any problem reading the list enables debug rather than hiding
	     	// output.
	     	return true;
	} finally {
	    if (fis != null) {
	      try {
				fis.close();
	      } catch (Exception e) {}
	    }
	}
   
	// fallback...
	return (includeList) ? false : true;
	} // isDebugActive();	

	/** 
	 * Checks if the server is running as standalone.
	 * @return True if the NO_SESSION_MANAGEMENT flag is set otherwise false
	 */
	public static boolean isRunningAsStandalone(){
		
		// Check the NO_SESSION_MANAGEMENT flag.
		if(!System.getProperties().containsKey("NO_SESSION_MANAGEMENT")) return false;
		
		// it' standalone...
		return true;
		
		
	} // isRunningAsStandalone();


	/**
	 * Displays a debug message on system out.
	 * @param aMsg The message to write to the screen when debugging.
	 */
	 public static void debug(Object aMsg) {
	 	System.out.println(aMsg);
	 }
	
	 
	/**
	 * Converts an path from "internal" representation to the fileystem specifc one.
	 * All forward slashes "/" will be replaced with the platform file separator.
	 * @param aPath An internal-based path
	 * @return new String object with the platform specific path.
	 */
	public static String toPath(String aPath) {
	 String fsSep = System.getProperty("file.separator");
	 // Only the first character of the separator property is used.
	 return new String(aPath.replace('/',fsSep.charAt(0)));
	} // toPath();

	/**
	 * Converts an path from the filesystem specifc represenation to an "iternal"
	 * representation. In this case this means a Unix-kind of path.
	 * @param aPath The path that should be transformed.
	 * @return new String object with the internal Unix-based path.
	 */
	public static String toInternalPath(String aPath) {
	 String fsSep = System.getProperty("file.separator");
	 return new String(aPath.replace(fsSep.charAt(0),'/'));
	} // toInternalPath();
	 
	 
	/**
	 * @param chr The character that sould be quoted.
	 * @return The specified character on hexadecimal form.
	 */
	public static String quoteChar(char chr) {
	 String hex = Integer.toString(chr,16).toUpperCase();
	 // always use at least two hex digits
	 if(hex.length() < 2) hex = "0" + hex;
	 return new String("%" + hex);
	}

	public static String replaceString(String aStr, String aIdentifier, String aReplacement) {
	 // $$theIdentifier$$
	 String theStr = aStr;
	 StringBuffer theBuf = new StringBuffer();
	 theBuf.append("$$");
	 theBuf.append(aIdentifier);
	 theBuf.append("$$");
	 String theOToken = theBuf.toString();
	 String theCToken = theOToken;
	 String theBeg;
	 String theEnd;
	 
	 // get the index of the first occurence of the token
	 int index = theStr.indexOf(theOToken);
	 if(index == -1) return theStr;

	 while(index != -1 ) {
	  theBeg = theStr.substring(0, index);
	  theEnd = theStr.substring(index + theCToken.length());
	  // Every occurrence of $$identifier$$ is replaced; the search goes on after the inserted
	  // replacement, so a replacement that contains the token is kept as it is.
	  theStr = theBeg + aReplacement + theEnd;

	  index = theStr.indexOf(theOToken, theStr.length() - theEnd.length());
	 } // while(index != -1) 
	 
	 return   theStr;
	
	} // replaceString();
	
	/** 
	 * Examines the specified String and escapes all occurences of the 
	 * specified character.
	 */
	public static String escapeChar(char aChar, String aStr)
	{
	 String theStr = null;
	 StringBuffer buf = new StringBuffer(aStr.length());

	 for(int i = 0; i < aStr.length(); i++)
	 {
	  char c = aStr.charAt(i);
	   
	  if(c == aChar)
	  {
	   // Escaping is a backslash before each match, e.g. escaping '"' in a"b gives a\"b.
	   buf.append("\\");
	   buf.append(aChar);
	  }
	  else buf.append(c);
	 }

	 theStr = new String(buf);
	
	 return theStr;  
	}
	
	public static String removeTrailingChars(String text, String trailing) {
		if (text.endsWith(trailing))
			return text.substring(0, text.length() - trailing.length());
		else
			return text;
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	//  Function:   fileExists
	//  Purpose:    Checks whether the given file exists.
	//
	////////////////////////////////////////////////////////////////////////
	public static boolean fileExists(String aFile)
	{
		File chkFile = null;
		
		try
		{
			chkFile = new File(aFile);
		}
		catch(NullPointerException e)
		{ // Means that the file does not exist (null)
			return false;
		}
		
		if(chkFile != null && chkFile.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	} // fileExists
	
	////////////////////////////////////////////////////////////////////////
	//
	//  Function:    fileConcat
	//  Purpose:	Handle concatenation of file having path and file name.
	//		    Makes sure that the path is always without a trailing
	//		    filesepator and that the name of the file has no leading
	//		    filesepator. The working copy of the string is an internal path...
	//              see below.
	//
	////////////////////////////////////////////////////////////////////////

	public static String fileConcat(String iPath, String iFile)
	{
          
	 // working string
	 StringBuffer buf = new StringBuffer();
	 String s = null;

	 // create a working copy... and remove the filseparator (if there)
	 s = iPath.endsWith(internalFileSeparator) ? CommonUtil.removeTrailingChars(iPath,internalFileSeparator) : iPath;
	 buf.append(s);

	 // concat the separator
	 buf.append(internalFileSeparator);
        
	 // create a working copy... and remove the filseparator (if there)
	 s = iFile.startsWith(internalFileSeparator) ? iFile.substring(internalFileSeparator.length()) : iFile;
	 buf.append(s);
	  
	 return new String(buf);
	} // fileConcat()
	
	////////////////////////////////////////////////////////////////////////
	// 
	//  Function:	getServerName
	//  Purpose:	Gets the host name of this machine.
	//
	////////////////////////////////////////////////////////////////////////
	public static String getServerName()
	{	 
		try
		{
			InetAddress myAddr = InetAddress.getLocalHost();			
			return myAddr.getHostName();
		}
		catch (Exception e)
		{			
			return new String("?");
		}
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	//	Function: jsEscapeQuotes
	//	Purpose:	Replaces the given char with a the new buffer in the string
	//				given.
	//
	////////////////////////////////////////////////////////////////////////
	public static String jsEscapeQuotes(String anIn,int aChar,String aReplacement)
	{						
		int i = anIn.indexOf(aChar);
								
		// ok, if no such character shown we can return the incoming string...
		if(i == -1)
		{
			return anIn;
		}
		
		StringBuffer oString = new StringBuffer("");
		String buffString = anIn;
		
		// go for it...
		if(i != -1)
		{
			// helper-variables
			String strBegin, strEnd;
			
			while(i != -1)
			{									
				// get the beginning...
				strBegin = buffString.substring(0, i);
													
				// fill out the beginning..
				oString.append(strBegin);
				oString.append(aReplacement);
				
				// one forward...
				try 
				{
					// substring(i+1) at the end returns an empty string rather than throwing, so
					// the loop simply ends on the next indexOf.
					buffString = buffString.substring(i+1);
                    
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					// string empty (if last char was the one)
					buffString = "";
                    
					// get out of loop...
					break;
				}									
				
				i = buffString.indexOf(aChar);
			}                    
                                            
			// append the rest...
			if(!buffString.equals(""))
			{
				oString.append(buffString);
			}
		}
		
		// get the new string back..
		return oString.toString();		
	}
  
} // class CommonUtil
