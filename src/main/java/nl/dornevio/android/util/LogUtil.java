/*
 * Sends each message both to the Android log and, through FileUtil.appendLog, to the debug log
 * file, labelling each file line with the priority name and tag.
 */
package nl.dornevio.android.util;

import android.util.Log;

public class LogUtil {

    public static String priorityToString(int priority) {
	String prio;
	switch (priority) {
	case Log.DEBUG:
	    prio = "DEBUG";
	    break;

	case Log.ASSERT:
	    prio = "ASSERT";
	    break;

	case Log.ERROR:
	    prio = "ERROR";
	    break;

	case Log.INFO:
	    prio = "INFO";
	    break;

	case Log.VERBOSE:
	    prio = "VERBOSE";
	    break;

	case Log.WARN:
	    prio = "WARN";
	    break;

	default:
	    prio = "NONE";
	    break;
	}
	return prio;
    }

    public static void log(int priority, String tag, String message) {
	if (tag == null) {
	    tag = "LogUtil";
	}
	Log.println(priority, tag, message);
	// The file line reads like "WARN|Shop| saved", with the priority name taken from
	// priorityToString.
	FileUtil.appendLog(priorityToString(priority) + "|" + tag + "| " + message);
    }

    public static void log(int priority, String tag, String message, Throwable e) {
	// Logcat always gets this at error level whatever the priority; the priority only names the
	// file line, which is followed by the exception's stack frames.
	message += " [" + e.getClass().getName() + "]: " + e.getMessage();
	Log.e(tag, message, e);
	FileUtil.appendLog(priorityToString(priority) + "|" + tag + "| " + message);
	FileUtil.appendLog(e.getStackTrace());
    }
}
