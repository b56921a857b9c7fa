package org.elteto.util;

import java.io.File;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.elteto.application.ApplicationProperties;

/**
 * TMP_DIR is computed once, when the class loads, so later changes to the property are not seen.
 */
public abstract class FileUtils{
	/**
	 * Default tmp directory path that it is set within the static block of this class
	 */
	public static String TMP_DIR;
	
	static{
		//reads the tmp directory from the configuration properties
		final String appTmpDir = ApplicationProperties.get("application.io.tmpdir");
		//reads the system-specific File separator from the system properties
		final String fileSeparator = System.getProperty("file.separator");
		
		// Blank application settings, including whitespace-only ones, fall back to the JVM
		// temporary directory.
		if(StringUtils.isBlank(appTmpDir)){
			//if no tmp directory has been set in the application properties
			//then use the tmp  directory that the JVM has
			final String javaTmpDir = System.getProperty("java.io.tmpdir");
			// A trailing separator is ensured so callers can append a file name directly, e.g.
			// "/tmp" becomes "/tmp/".
			TMP_DIR = javaTmpDir.endsWith(fileSeparator) ? javaTmpDir : javaTmpDir + fileSeparator;
		}else{
			//if a tmp directory has been set in the application properties
			//then use that one
			TMP_DIR = appTmpDir.endsWith(fileSeparator) ? appTmpDir : appTmpDir + fileSeparator;
		}
	}

	/**
	 * <p>Generates a new not existing file. For example</p>
	 * <ul>
	 *   <li>directory <code>/tmp/</code></li>
	 *   <li>fileName = <code>result</code></li>
	 *   <li>EXT = <code>.pdf</code></li>
	 * </ul>
	 * will look if /tmp/result.pdf file exist.<br/>
	 * If the file exists then will try <code>/tmp/result_1.pdf</code> and
	 * if the file still exists will try the <code>/tmp/result_2.pdf</code> and so on an so forth
	 *  
	 * @param directory
	 * 		the directory in which potentially the file will exist
	 * 
	 * @param fileName 
	 * 		if this parameter is blank an UUID will be used asfile name (e.g. <code>c625e015-8504-4376-827a-5f3a5c7049d8</code>). 
	 * 		Note that if the parameter fileName is an UUID then is not likely to find an already existing file with that name. Therefore is recommended to use the file postfixes
	 * 
	 * @param EXT
	 * 		the file extension, e.g. '.pdf' etc.if this parameter is blank the extension <code>.tmp</code> will be used
	 * 
	 * @return
	 * 		the java.io.File object that is guaranteed to not exist at this time
	 * 
	 * @throws IllegalArgumentException
	 * 		if <code>directory</code> is blank
	 */
	public static File generateUniqueFile(String directory, String fileName, String EXT) {
		if(StringUtils.isBlank(directory)) throw new IllegalArgumentException("parameter [directory] of function getUnique file cannot be null or whitespace");
		
        final UUID uuid = UUID.randomUUID();
        // A random UUID is generated on every call but is used only when the name is blank.
        final String _fileName = StringUtils.isBlank(fileName) ? uuid.toString() : fileName;
        // The extension is appended as given, so it must include its leading dot, e.g. ".pdf"
        // rather than "pdf".
        final String _EXT = StringUtils.isBlank(EXT) ? ".tmp" : EXT;
        
        // The directory is concatenated with no separator added, so it must already end with one.
        // TMP_DIR always does, so it can be passed directly.
        File file = new File(directory + _fileName + _EXT);
        // The existence check and later file creation are separate steps, so the returned file is
        // free only at the moment of the last check. Suffixes count up from 1, e.g. result.pdf,
        // then result_1.pdf, then result_2.pdf.
        for (int i = 1; file.exists(); i++) {
            final String additive = "_" + i;
			final String newFileName  = _fileName + additive;
			file = new File(directory + newFileName + _EXT);
        }
        return file;
    }
}
