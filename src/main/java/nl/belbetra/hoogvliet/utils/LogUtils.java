/*
 * Writes messages to the Android log at error, warning, info or debug level. Each message is first
 * filled in with printf-style arguments, then wrapped in fixed markers. All four public methods
 * pass through one private method, which honours a global switch and logs nothing when the message
 * is null or cannot be formatted.
 */
package nl.belbetra.hoogvliet.utils;

import android.util.Log;

import java.util.IllegalFormatException;

//*************************************************************************************************
public class LogUtils
//*************************************************************************************************
{
	/**
	 * Severity of the message: it picks the log level and does not change the message text.
	 */
	private enum LogMessageType
	{
		LOG_MSG_ERROR,
		LOG_MSG_WARNING,
		LOG_MSG_INFO,
		LOG_MSG_DEBUG
	};

	private static final String LOG_MSG_PREFIX = "*** <<< "; //$NON-NLS-1$
	private static final String LOG_MSG_POSTFIX = " >>> ***"; //$NON-NLS-1$

	/**
	 * Shared by all callers and on by default, so one setLogEnabled(false) call silences every
	 * level at once.
	 */
	private static boolean m_bEnabled = true;

	//*********************************************************************************************
	public static void setLogEnabled(boolean bIsEnabled)
	//*********************************************************************************************
	{
		m_bEnabled = bIsEnabled;
	}

	//*********************************************************************************************
	public static void logError(String strTag, String strMessage, Object... lstArguments)
	//*********************************************************************************************
	{
		logMessageTakingIntoAccountType(LogMessageType.LOG_MSG_ERROR, strTag, strMessage, lstArguments);
	}

	//*********************************************************************************************
	public static void logWarning(String strTag, String strMessage, Object... lstArguments)
	//*********************************************************************************************
	{
		logMessageTakingIntoAccountType(LogMessageType.LOG_MSG_WARNING, strTag, strMessage, lstArguments);
	}

	//*********************************************************************************************
	public static void logDebug(String strTag, String strMessage, Object... lstArguments)
	//*********************************************************************************************
	{
		logMessageTakingIntoAccountType(LogMessageType.LOG_MSG_DEBUG, strTag, strMessage, lstArguments);
	}

	//*********************************************************************************************
	public static void logInfo(String strTag, String strMessage, Object... lstArguments)
	//*********************************************************************************************
	{
		logMessageTakingIntoAccountType(LogMessageType.LOG_MSG_INFO, strTag, strMessage, lstArguments);
	}

	//*********************************************************************************************
	private static void logMessageTakingIntoAccountType(LogMessageType eType, String strTag, String strMessage, Object... lstArguments)
	//*********************************************************************************************
	{
		// When logging is off, the message is not even formatted.
		if (m_bEnabled)
		{
			String strMessageToLog = null;

			// A null message, or a null argument array passed explicitly, leaves the text null, so
			// nothing is logged.
			if ((strMessage != null) && (lstArguments != null))
			{
				// With no arguments, the message is logged as written and any '%' in it is not
				// treated as a format sign. For example, logInfo("Tag", "50%") logs "50%".
				if (lstArguments.length > 0)
				{
					try
					{
						// A bad pattern or argument is caught instead of being thrown to the
						// caller, so that message is simply dropped.
						strMessageToLog = String.format(strMessage, lstArguments);
					}
					catch (IllegalFormatException e)
					{
						// strMessageToLog will stay null
					}
					catch (NullPointerException e)
					{
						// strMessageToLog will stay null
					}
				}
				else
				{
					strMessageToLog = strMessage;
				}
			}
			if (strMessageToLog != null)
			{
				// For example, logInfo("Tag", "%d items", 3) logs "*** <<< 3 items >>> ***".
				strMessageToLog = String.format("%s%s%s", LOG_MSG_PREFIX, strMessageToLog, LOG_MSG_POSTFIX); //$NON-NLS-1$

				switch (eType)
				{
				case LOG_MSG_ERROR:
					Log.e(strTag, strMessageToLog);
					break;
				case LOG_MSG_WARNING:
					Log.w(strTag, strMessageToLog);
					break;
				case LOG_MSG_INFO:
					Log.i(strTag, strMessageToLog);
					break;
				// LOG_MSG_DEBUG has no case of its own and is logged with Log.d through this
				// default branch.
				default:
					Log.d(strTag, strMessageToLog);
					break;
				}
			}
		}
	}
}
