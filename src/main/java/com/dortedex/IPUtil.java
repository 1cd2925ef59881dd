package com.dortedex;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

////////////////////////////////////////////////////////////////////////
//                                                   				//
//  Class:   IPUtil                                                 //
//  Purpose: Network utility functions                     //
//                                                   				  //
////////////////////////////////////////////////////////////////////////

public class IPUtil {

	// supercache variables...
	protected static Perl5Matcher myIPMatcher = null;
	protected static Pattern myIPPattern = null;	
	protected static Perl5Compiler myPatternCompiler = null;
	
	// heavy initialization of regular expressions
	static 
	{			
		try
		{
			// The shared matcher keeps its match state between calls, so isIPNumber is
			// synchronized.
			myIPMatcher = new Perl5Matcher();			
			myPatternCompiler = new Perl5Compiler();
			// The pattern is compiled once for the class; if it fails, the fields stay null and
			// every isIPNumber call returns false via the exception path.
			myIPPattern = myPatternCompiler.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)",Perl5Compiler.CASE_INSENSITIVE_MASK);
		}
		catch(MalformedPatternException e)
		{
			CommonUtil.debug("Invalid regular expression in IPUtil : " + e);
		}
	}	
	
	////////////////////////////////////////////////////////////////////////
	//
	//  Function:	isIPNumber
	//  Purpose:	Check if given string is a IP number or not, will check that
	//				each of the four numbers is within 0-255
	//
	////////////////////////////////////////////////////////////////////////	
	public final static synchronized boolean isIPNumber(String aString)
	{		
		try{
			MatchResult ipNr;			
					
			// match for an IP address
			if(!myIPMatcher.matches(aString,myIPPattern))
			{
				return false;
			}
			
			// get hold of matched name (the actual IP)
			ipNr = myIPMatcher.getMatch();
			
			// extract all the numbers (will be returned into pairs in sequence...
			String part1 = ipNr.group(1);
			String part2 = ipNr.group(2);
			String part3 = ipNr.group(3);
			String part4 = ipNr.group(4);
			
			// validate that it's not outside the specs of the IP specification:
			// the numbers are not negative, so the result of this calculation
			// is above 255 if any of them is above 255
			int orOfParts = 
            Integer.parseInt(part1) |      // check if the first is higher than 255
            Integer.parseInt(part2) |
            Integer.parseInt(part3) |
            Integer.parseInt(part4);
			
			// OR of non-negative values exceeds 255 exactly when one of them does, e.g. 10|300 has
			// bit 256 set; numbers too large for int throw and return false.
			if(orOfParts > 255) 
			{						
				return false;
			}
			
			// this could be the IP!
			return true;
		}
		catch(Exception e){	
		}
		
		// isn't..		
		return false;		
	} // isIPNumber();

	
} // class IPUtil
