/*
 * File helpers for reading and writing text and for appending to a debug log on external storage.
 * String-path overloads prefix the shared static dataPath, while File overloads use the path as
 * given; every read goes through readStream and every full write through writeFile(File). Text is
 * encoded and decoded with the platform default charset unless a read is given an encoding. The
 * template readers load text and hand it to StringUtil.replaceParameters. appendLog and getLogFile
 * place the log under the external storage directory plus rootDirectory.
 */
package nl.dornevio.android.util;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;

public class FileUtil {
    private static final int READ_BUFFER = 8192;
    /**
     * Prepended verbatim with no separator, so a non-empty value must end with a path separator,
     * as in "/data/" plus "list.txt".
     */
    private static String dataPath = "";
    private static boolean IS_DEBUG = true;
    
    private static final String LOG_FILE_NAME = "grocer_app.log";
    private static final String ROOT_DIRECTORY = "/Grocer/";
    
    /**
     * Size in bytes at which appendLog stops appending and starts the log over.
     */
    private static final long MAX_LOG_FILE_SIZE = 500000;
    
    /**
     * Joined directly after the external storage path, so it keeps its leading and trailing
     * slashes.
     */
    private static String rootDirectory = ROOT_DIRECTORY;

    public static String getRootDirectory() {
	return rootDirectory;
    }

    public static void setRootDirectory(String rootBaseName) {
	FileUtil.rootDirectory = rootBaseName;
    }

    /**
     * Writes an amount of text to the specified file
     * 
     * @param file
     *            The local output file
     * @param text
     *            The text to write
     * @throws IOException
     */
    public static int writeFile(File file, String text) throws IOException {
	FileOutputStream out = new FileOutputStream(file);
	BufferedOutputStream buffer = new BufferedOutputStream(out);
	// getBytes uses the platform default charset, and the returned count is bytes written, not
	// characters.
	byte[] bytes = text.getBytes();
	try {
	    buffer.write(bytes, 0, bytes.length);
	    // Closing the buffered stream flushes it and closes out as well; the second close has no
	    // further effect, but closes out when the write fails.
	    buffer.close();
	} finally {
	    out.close();
	}
	return bytes.length;
    }

    /**
     * Writes an amount of text to the specified file
     * 
     * @param file
     *            The local output file
     * @param text
     *            The text to write
     * @throws IOException
     */
    public static int writeFile(String file, String text) throws IOException {
	return FileUtil.writeFile(new File(dataPath + file), text);
    }

    /**
     * Returns true when the file was written and false when it already held exactly this text. The
     * current contents are read with the default charset, matching how writeFile encodes.
     */
    public static boolean writeFileIfChanged(File file, String text) throws IOException {
	String current;
	if (file.exists()) {
	    current = FileUtil.readFile(file);
	    if (current.equals(text)) {
		return false;
	    }
	}
	FileUtil.writeFile(file, text);
	return true;
    }

    public static boolean writeFileIfChanged(String file, String text) throws IOException {
	return FileUtil.writeFileIfChanged(new File(dataPath + file), text);
    }

    /**
     * Append mode creates the file when absent and keeps any existing content.
     */
    public static void appendFile(File file, String text) throws IOException {
	FileOutputStream out = new FileOutputStream(file, true);
	try {
	    out.write(text.getBytes());
	} finally {
	    out.close();
	}
    }

    public static void appendFile(String file, String text) throws IOException {
	FileUtil.appendFile(new File(dataPath + file), text);
    }

    public static String readFile(File file) throws IOException {
	return readStream(new FileInputStream(file), true);
    }

    public static String readFile(File file, String encoding) throws IOException {
	return readStream(new FileInputStream(file), encoding, true);
    }

    public static String readFile(String file) throws IOException {
	return readStream(new FileInputStream(dataPath + file));
    }

    public static String readFile(String file, String encoding) throws IOException {
	return readStream(new FileInputStream(dataPath + file), encoding);
    }

    /**
     * A null encoding selects the platform default charset. The loop reads up to READ_BUFFER chars
     * at a time until read returns -1, so the whole stream is consumed; an empty stream yields an
     * empty string.
     */
    public static String readStream(InputStream stream, String encoding, boolean closeStream) throws IOException {
	BufferedReader reader;
	InputStreamReader streamReader;
	if (encoding == null) {
	    streamReader = new InputStreamReader(stream);
	} else {
	    streamReader = new InputStreamReader(stream, encoding);
	}
	reader = new BufferedReader(streamReader);
	StringBuffer buf = new StringBuffer();
	char[] charBuffer = new char[READ_BUFFER];
	for (;;) {
	    int readCount = reader.read(charBuffer);
	    if (readCount == -1) {
		break;
	    }
	    buf.append(charBuffer, 0, readCount);
	}
	reader.close();
	streamReader.close();
	if (closeStream) {
	    stream.close();
	}
	return buf.toString();
    }

    public static String readStream(InputStream stream, boolean closeStream) throws IOException {
	return readStream(stream, null, closeStream);
    }

    public static String readStream(InputStream stream, String encoding) throws IOException {
	return readStream(stream, encoding, false);
    }

    public static String readStream(InputStream stream) throws IOException {
	return readStream(stream, null, false);
    }

    public static String readTemplate(InputStream stream, Map<String, Object> parameters) throws IOException {
	String template = readStream(stream);
	return StringUtil.replaceParameters(template, parameters);
    }

    public static String readTemplate(File file, Map<String, Object> parameters) throws IOException {
	String template = readFile(file);
	return StringUtil.replaceParameters(template, parameters);
    }

    public static String readTemplate(String fileName, Map<String, Object> parameters) throws IOException {
	String template = readFile(fileName);
	return StringUtil.replaceParameters(template, parameters);
    }

    /**
     * Lower-cases the text after the last dot: "Report.TXT" gives "txt", "notes." gives an empty
     * string, and a name with no dot also gives an empty string.
     */
    public static String getExtension(String file) {
	int lastDot = file.lastIndexOf(".");
	return lastDot == -1 ? "" : file.substring(lastDot + 1).toLowerCase();
    }

    public static void setDataPath(String dataPath) {
	FileUtil.dataPath = dataPath;
    }

    public static String getDataPath() {
	return dataPath;
    }

    public static File getDirectory(String directory) {
	File dir = new File(dataPath + directory);
	// mkdirs creates any missing parent directories and does nothing when the directory already
	// exists; the File is returned either way.
	dir.mkdirs();
	return dir;
    }

    public static File getDirectory(File file, String directory) {
	File dir = new File(file, directory);
	dir.mkdirs();
	return dir;
    }

    /**
     * Writes one line "timestamp|message" and returns true; returns false when logging is off or
     * an IOException occurs. A null message still writes the timestamp and separator.
     */
    public static boolean appendLog(String message) {
    boolean result = true;
	
	if (IS_DEBUG) {
	    String rootDirPath = Environment.getExternalStorageDirectory() + getRootDirectory();
	    File logFile;
	    
	    if (FileUtil.getDirectory(Environment.getExternalStorageDirectory(), getRootDirectory()) != null) {
		logFile = new File(rootDirPath, LOG_FILE_NAME);
	    }
	    else {
		logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
	    }
	    
	    try {
		// start a new log file once the current one is too large
		boolean append = logFile.length() < MAX_LOG_FILE_SIZE;
	    
		// Opening with append false truncates, so once the file has reached 500000 bytes the next
		// entry replaces its whole content. A missing file reports length 0 and is created in
		// append mode.
		FileOutputStream outputStream = new FileOutputStream(logFile, append);
		String date = StringUtil.dateTimeToIso(new Date());
		
		try {
		    outputStream.write(date.getBytes());
		    outputStream.write("|".getBytes());
		    
		    if (message != null) {
			outputStream.write(message.getBytes());
		    }
		    
		    outputStream.write("\n".getBytes());
		    
		    outputStream.flush();
		} finally {
		    outputStream.close();
		}
	    } catch (IOException e) {
		result = false;
	    }
	} else {
	    result = false;
	}
	
	return result;
    }
    
    /**
     * Writes a "Stack trace:" header line, then one line per frame, each repeating the same
     * timestamp and indented by four spaces, so every line of the trace carries the time of the
     * call.
     */
    public static boolean appendLog(StackTraceElement[] stackTrace) {
	boolean result = true;
	
	if (IS_DEBUG) {
	    String rootDirPath = Environment.getExternalStorageDirectory() + getRootDirectory();
	    File logFile;
	    
	    if (FileUtil.getDirectory(Environment.getExternalStorageDirectory(), getRootDirectory()) != null) {
		logFile = new File(rootDirPath, LOG_FILE_NAME);
	    }
	    else {
		logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
	    }
	    
	    try {
		// Same rotation rule as the message overload: a log of 500000 bytes or more is started
		// over.
		boolean append = logFile.length() < MAX_LOG_FILE_SIZE;
		FileOutputStream outputStream = new FileOutputStream(logFile, append);
		String date = StringUtil.dateTimeToIso(new Date());
		
		try {
		    outputStream.write(date.getBytes());
		    outputStream.write("| ".getBytes());
		    outputStream.write("Stack trace:\n".getBytes());
		    
		    for (StackTraceElement stackTraceElement : stackTrace) {
			outputStream.write(date.getBytes());
			outputStream.write("| ".getBytes());
			outputStream.write("    ".getBytes());
			outputStream.write(stackTraceElement.toString().getBytes());
			outputStream.write("\n".getBytes());
		    }
		    
		    outputStream.flush();
		} finally {
		    outputStream.close();
		}
	    
	    } catch (IOException e) {
	    	result = false;
	    }
	} else {
	    	result = false;
	}
	
	return result;
    }
    
    
    /**
     * If the log file is absent this falls back to the log at the storage root, where appendLog
     * writes when the root directory is missing. Returns null when neither exists or logging is off.
     */
    public static File getLogFile() {
    	File file = null;
    	if (IS_DEBUG) {
    		file = new File(Environment.getExternalStorageDirectory() + getRootDirectory(), LOG_FILE_NAME);
    		if (!file.exists()) {
    			file = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
    		}
    		if (!file.exists()) {
    			file = null;
    		}
    	}
    	return file;
    }
    

}
