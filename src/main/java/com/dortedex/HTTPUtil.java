package com.dortedex;

import Acme.Serve.servlet.ServletInputStream;

import App.Application;

import ProgramSettings.Config;

import com.dortedex.thinwizard.Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

////////////////////////////////////////////////////////////////////////
//                                                   				      //
//  Class:   HTTPUtil                                                 //
//  Purpose: Utility functions for handling HTTP request values       //
//                                                   				  //
////////////////////////////////////////////////////////////////////////

public class HTTPUtil {
	
	////////////////////////////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////////////////////////////
    
    public final static String unquoteURL(String aStr) 
    {
        // emtpy string, just return...
        if(aStr==null || aStr.equals(""))
        return aStr;
        
        StringBuffer buf = new StringBuffer();
        
        int eof = aStr.length();
        for(int i = 0; i < eof; i++) {
            char ch = aStr.charAt(i);
            
            switch(ch) {
                case '+':
                    buf.append(" ");
                    break;
                case '%':
                    // Each "%" must be followed by two hex digits; a short or malformed escape
                    // throws out of this method.
                    ch = (char) Integer.parseInt(aStr.substring(i + 1, i + 3), 16);
                    buf.append(ch);
                    i += 2;
                    break;
                default:
                    buf.append(ch);
                    break;
            }
        }
	    
        return new String(buf);        
    }

    /**
     * Returns a string which is escaped using an HTTP escape
     * mechanism. Characters that are blocked are converted into their
     * "%" hexadecimal HTTP representation, a " " (whitespace) is converted into "+".
     * The current blocked set of characters, in ASCII of decimal representation:
     *  00-31, 127, 34, 35, 37, 43, 60, 62, 91, 92, 93, 94, 96, 123, 124, 125, 126.
     *  128-255
     * <p>
     * @param   aStr The string to escpae.
     * @return  A string which is escaped.
    */ 
    public static final String quoteURL(String aStr) 
    {
        if (aStr == null || aStr.equals("")) {
            return aStr;
        }
        
        StringBuffer buf = new StringBuffer();
        int eof = aStr.length();

        for (int i = 0; i < eof; i++) {
            // Characters above 255 fall through to the switch and are copied unchanged unless
            // listed there.
            char ch = aStr.substring(i,i+1).charAt(0);

            // convert characters that are blocked to quoted occurences
            if ((ch >= 0 && ch <= 31) || ch == 127 || (ch >= 128 && ch <= 255)) {
                buf.append(CommonUtil.quoteChar(ch));
            }
            else {
                switch (ch) {
                    case ' ':
                        // Space becomes "+", which is why a literal "+" is quoted below and
                        // unquoteURL turns "+" back into a space.
                        buf.append("+");
                        break;
                    case '<':
                    case '>':
                    case '[':
                    case ']':
                    case '{':
                    case '}':
                    case '"':
                    case '#':
                    case '%':
                    case '\\':
                    case '|':
                    case '^':
                    case '`':
                    case '~':
                    case '+':
                        buf.append(CommonUtil.quoteChar(ch));
                        break;
                    default:
                        buf.append(ch);
                        break;
                }
            }
        }

        return new String(buf);
    }

    
	////////////////////////////////////////////////////////////////////////
	//
	//	Method:		parseMultipart
	//	Purpose:	To extract the form data from form that are using the multipart
	//				form submisssions.
	//
	////////////////////////////////////////////////////////////////////////
	public static String parseMultipart(Application myApp, String contType, ServletInputStream ins) throws Exception
	{		
		
		// if we get multipart submissions, we have to extract the data manually
		StringBuffer oStr = new StringBuffer();
		Perl5Matcher match = new Perl5Matcher();
       	Perl5Compiler compiler = new Perl5Compiler();
		
		// byte buffers and such...
        byte[] buf = new byte[65535];
        // Holds the previous data line so its trailing line break can be dropped once the boundary
        // line shows it was the last one.
        byte[] pbuf = new byte[65535];
        int pbytes = 0;
		int	bytes = 0;
		
		// boolean to check if it's a filename
		boolean isFile = false;
		
		// strings..
        String line = null;
        
        // get the separator between the posts...
		String separator = contType.substring(contType.indexOf("=")+1, contType.length());	
				
		// expressions to extract the names and filenames of the post 
		// (make sure they're following the conventions...
		Pattern namePattern = null;
		Pattern filenamePattern;
        try
        {
		    // compile the pattern
		    namePattern = compiler.compile(".*\\sname=\"?(" + "[.0-9a-z_A-Z]" + "*)\"?;?\\s*.*",Perl5Compiler.CASE_INSENSITIVE_MASK);

			// The filename may be a complete path like c:\.....\test.txt
			filenamePattern = compiler.compile(".*\\sfilename=\"?(" + "[.0-9a-z_A-Z:/\\\\ ]" + "*)\"?;?\\s*.*",Perl5Compiler.CASE_INSENSITIVE_MASK);
        }
       	catch(MalformedPatternException e)
        {
            throw new Exception("Illegal regular expression in parseMultipart");
        }
		        
		// check if the request identifier is matched...
		bytes = ins.readLine(buf,0,buf.length);
		// The deprecated String constructor takes the low byte of each char, so header bytes map
		// directly to characters.
		if((line = new String(buf, 0, 0, bytes)).indexOf(separator) == -1)
		{
			// is is probably an "unresolved multipart request"...
			throw new Exception("No boundary in parseMultipart");
		}
		
		String closingBoundary = "--" + separator + "--";
		// for all post data, up to the closing boundary (more data may still be on its way)...		
		while(!line.startsWith(closingBoundary))
		{			
			// get the skip the "Content-Type" header
			while(true)
			{				
				// read the line... (easy here since we know that the headers are in 
				// clartext...
				bytes = ins.readLine(buf,0,buf.length);
				
				// get hold of the line...
				line = new String(buf,0,0,bytes);			

				// check if end of post...
				if(line.startsWith(closingBoundary))
				{
					// The closing boundary stops header scanning.
					break;
				}
				
				// this is the empty line just before the beginning of the data that the header 
				// defines.
				if(line.equals(""))
				{										
					// check if a file					
					if(isFile == false)
					{
						// append the separator
						oStr.append("=");
						
						// the value is on the next line
						bytes = ins.readLine(buf,0,buf.length);
						// The value is read as one line, so a field value spanning several lines
						// keeps only its first line; it is encoded so that "&" or "=" in it stays
						// part of the value.
						oStr.append(URLEncoder.encode(new String(buf,0,0,bytes), "ISO-8859-1"));
						
						// force recheck
						break;
					}
					else // got the start of the file...
					{
						// set back to default
						isFile = false;
						
						// which is the temp file...
						String tmpName = CommonUtil.toPath(Util.getTempFileName(((Config)myApp.getInterfaceImplementer("Config")).getSetting("temp_dir","./tmp"),"flash"));
						
						// append the real temp name to the string (this to whoever
						// includes this funciton)
						oStr.append("&tempFile=");
						oStr.append(tmpName);
						
						// need a file that we can write to
						FileOutputStream foStr = new FileOutputStream(tmpName);
						
						try
						{			
							// defs...
							String prString=null, strStr;
							
							// start things off... make a line and catch boundary (if any...).			
							while(true)						
							{								
								// read down...
								bytes = ins.readLineKeepAllChars(buf,0,buf.length);

								// get hold of the line...
								strStr = new String(buf,0,0,bytes);																

								// check if the end of post...
								if(strStr.indexOf(separator) != -1)
								{	
									// the boundary line tells whether more parts follow
									line = strStr;
									// write the LAST line without its trailing
									// chr(13)chr(10), if the file has any content
									if(prString != null)
									{
										// The final line ends in CR LF before the boundary, so two
										// bytes are cut; a file with no content writes nothing.
										foStr.write(pbuf,0,pbytes-2);
									}
									
									// break out after writing file...
									break;
								}
								
								// write the previous line
								if(prString != null)
								{
									foStr.write(pbuf,0,pbytes);
								}		

								// in case the buffer will be overwritten, save the string...
								prString = strStr;
								
								// copy the old linebreak just in case
								System.arraycopy(buf,0,pbuf,0,bytes);
								// The buffer is reused by the next read, so its bytes are copied
								// to pbuf before being overwritten.
								pbytes = bytes;
							}			
						}
						catch(Exception e) 
						{
							// the file is incomplete, that's why we have to clean up...
							new File(tmpName).delete();

							// pass it on
							throw e;
						}
						finally
						{
							// clean it off
							foStr.flush();
							// Runs also after the delete above, so the stream is closed on both
							// paths.
							foStr.close();									
						}						
						
						// force recheck
						break;						
					} // if(isFile == false) else...					
				}
				else
				{					
					if(line.startsWith("Content-Disposition"))
					{
						// extract the name 						
						if(match.matches(line,namePattern))
						{								
							if( oStr.length() > 0 )
							{
								// Fields are joined like a query string, name=value&name=value.
								oStr.append("&");	// append the separator...
							}
							// Add to the header
							oStr.append(match.getMatch().group(1));																											
						}
						// A filename match marks the next part as file data, written to a temp
						// file whose path is added as tempFile.
						if(match.matches(line,filenamePattern))
						{
							oStr.append("=");	// append the separator...
							// Add to the header
							oStr.append(match.getMatch().group(1));
							isFile = true;
						}
					}				
				}
			}						
		} // while(!line.startsWith(closingBoundary))
		// do the conversion and return it...
		return oStr.toString();
	}	
    	
	
} // class HTTPUtil
