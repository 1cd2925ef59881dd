package MultiConfig;

import com.dortedex.CommonUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 	Used by Multiconfig for generating config files from config data written to the mgr
 * by the config editor.
 *
 * 
 */
  
class ConfigFileGenerator {

//----------------------------------------------------------------------------------------------

	// Debug area - debug mode is set per class by CommonUtil.isDebugActive.
	private static boolean DEBUG_INFO = CommonUtil.isDebugActive(ConfigFileGenerator.class);

//---------------------------------------------------------------------------------------------
// The style representing the format of a config file.
// Styles need to be added when the server APIs use different file formats.
// These constants are used both by this class and by other classes.
// -- Don't change them !! --

	public static final int PS_STYLE = 1;
	/**
	 * Values are powers of two so a set of styles can be held in one int, e.g. 7 means all three.
	 */
	public static final int SS_STYLE = 2;
	public static final int DS_STYLE = 4;

	protected Vector myStyles = new Vector();
	

/****************************************************************************************/
//  Patterns for the lines from the PS config files

	protected static final String PS_PG_FORMAT = "--- $$pg_name$$";
	protected static final String PS_P_FORMAT = "$$p_name$$. : $$p_value$$";


	/**
	 * SS and DS share these patterns; DS has no own format.
	 */
	protected static final String SS_PG_FORMAT = "[$$pg_name$$]";
	protected static final String SS_P_FORMAT = "$$p_name$$ = $$p_value$$ ;";

//--------------------------------------------------------------------------------------------

	public ConfigFileGenerator() {
		// The order here is the order returned by getStyles.
		myStyles.addElement(new Integer(PS_STYLE));
		myStyles.addElement(new Integer(SS_STYLE));
		myStyles.addElement(new Integer(DS_STYLE));
	}
	public void finalize() {
		myStyles.removeAllElements();
	}

	public Vector getStyles() {
		return myStyles;
	}

//--------------------------------------------------------------------------------------------

	public static class GenerationFailed extends Exception {
	}	
//---------------------------------------------------------------------------------------------

	public static void generate(ParamList pl, String configFilePath, int style) throws GenerationFailed {
		
		BufferedWriter ostream = null;
		
		try {
			// Open target file
			ostream = new BufferedWriter(new FileWriter(configFilePath));
			
			ParamGroup pg = null;
			ParamItem pi = null;
			String buffer = null;
			
			// For each param group and param in the list, write the selected params to the file.
			for (Enumeration pgEnum = pl.elements();pgEnum.hasMoreElements();) {
				
				pg = (ParamGroup)pgEnum.nextElement();
				
				// A PG line will be written to the config file only if it has some params that should be configured.
				boolean pgnameWritten = false;
				
				for (Enumeration piEnum=pg.elements();piEnum.hasMoreElements();) {
					
					pi = (ParamItem)piEnum.nextElement();
					
					// Only params that the user has selected are written back to the config file.
					if (pi.isSelectedForConfig()) {
						
						// The group header is written lazily, so groups with no selected params
						// never appear in the file.
						if (!pgnameWritten) {
							buffer = renderParamGroup(pg, style);
							// Each group header is framed by line breaks, so the file starts with
							// an empty line.
							ostream.newLine();
							ostream.write(buffer);
							ostream.newLine();
							pgnameWritten = true;
						}

						// The param is selected for config.
						buffer = renderParamItem(pi, style);
						ostream.write(buffer);
						ostream.newLine();
					}
				} // For each param in the group.
			}	// For each group in the list.
			
		} catch (IOException e) {
			if (DEBUG_INFO) CommonUtil.debug(new StringBuffer().append("ConfigFileGenerator.generate : ").append(e.toString()).toString());
			// The IOException detail appears only in the debug output; GenerationFailed carries no
			// message.
			throw new GenerationFailed();
		} finally {
			if (ostream!=null) {
				try {
					ostream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
//-----------------------------------------------------------------------

// Matches an unit type to a config style. Use only with the server types defined in the Config interface.
	public static int matchTypeWithConfigStyle(String unitType) {
		if (unitType.endsWith("PrintServer")) return PS_STYLE;
		else if (unitType.endsWith("StorageServer")) return SS_STYLE;
		else if (unitType.endsWith("DocumentServer") || unitType.endsWith("ScanServer")) return DS_STYLE;
		else if (unitType.endsWith("otherServers")) return 7;  // Covers any combination of the above.
		// 0 means no matching type; render methods treat it as PS.
		return 0;
	}
// Matches a config style to a unit type. Use only with the server types defined in the Config interface.
	public static String matchConfigStyleWithType(int configStyle) {
		switch (configStyle) {
			case SS_STYLE:
				return new String("StorageServer");
			case DS_STYLE:
				// DS_STYLE maps back to ScanServer, though DocumentServer also maps to DS_STYLE.
				return new String("ScanServer");
			case PS_STYLE:
			default:
				// Any unknown style, including 0 and 7, is treated as a print server.
				return new String("PrintServer");
		}
	}
//-----------------------------------------------------------------------

	protected static String renderParamGroup(ParamGroup pg, int style) {

		String template = null;

		switch (style) {
			case SS_STYLE:
			case DS_STYLE:
				template = new String(SS_PG_FORMAT);
				break;
			case PS_STYLE:
			default:
				template = new String(PS_PG_FORMAT);
		}
		// An empty alternative ID means none is defined for this style, so the group's own name is
		// used.
		String pgName = pg.getAlternativeID(style);
		if (pgName.equals("")) {
			pgName = pg.getName();
		}
		return CommonUtil.replaceString(template, "pg_name", pgName);
	}
//-----------------------------------------------------------------------

	protected static String renderParamItem(ParamItem pi, int style) {

		String template = null;
		
		switch (style) {
			case SS_STYLE:
			case DS_STYLE:
				template = new String(SS_P_FORMAT);
				break;
			case PS_STYLE:
			default:
				template = new String(PS_P_FORMAT);
		}
		
		String piName = pi.getAlternativeID(style);
		if (piName.equals("")) {
			piName = pi.getName();
		}
		
		// p_name is replaced before p_value, so a "$$p_value$$" inside the name would also be
		// replaced.
		return CommonUtil.replaceString(CommonUtil.replaceString(template, "p_name", piName),
												"p_value", pi.getValue());
	}

  
}
