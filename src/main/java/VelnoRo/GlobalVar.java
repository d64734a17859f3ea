/*
 * Loads client settings from smgpc.ini into static fields, checks them, and serves them through
 * package-level getters, along with increasing sequence numbers and a leveled log in smgwapi.log.
 * InitSMGPAPI(ErrorCode) has to run first; until it succeeds the getters return their initial
 * empty strings and zeros. WriteSysLog shares the log file and stream fields with InitSMGPAPI and
 * finalize. It drops any entry above LogLevel, which InitSMGPAPI, SetLogLevel and PauseLog all
 * set.
 */
package VelnoRo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class GlobalVar {

	public static int InitSMGPAPI(String s) {

		return 0;
	}

	/**
	 * Returns 0 on success and 1 on any failure, writing the reason only through
	 * SetErrorCodeString. On success it also sets the error value to 0. Each check runs in order
	 * and returns at the first failure, so fields assigned before that point keep their new
	 * values.
	 */
	public static int InitSMGPAPI(ErrorCode errcode) {
		if (errcode == null)
			return 1;
		String sIni_IcpId = "";
		String sIni_IcpShareKey = "";
		String sIni_WithPrevPage = "";
		String sIni_WithNextPage = "";
		String sIni_PageSpaceAscii = "";
		String sIni_PageSpaceGB = "";
		String sIni_PageSpaceBinary = "";
		String sIni_WithPageIndex = "";
		String sIni_MaxPage = "";
		String sIni_ClientIP = "";
		String sIni_ServerIP = "";
		String sIni_ServerPort = "";
		String sIni_SubmitRetry = "";
		String sIni_RequestTimeout = "";
		String sIni_PermanentOrTemp = "";
		String sIni_LogLevel = "";
		Properties smgw_ini = new Properties();
		try {
			try (FileInputStream ini_in = new FileInputStream("smgpc.ini")) {
				smgw_ini.load(ini_in);
			}
			sIni_IcpId = smgw_ini.getProperty("IcpId", "");
			sIni_IcpShareKey = smgw_ini.getProperty("IcpShareKey", "");
			sIni_WithPrevPage = smgw_ini.getProperty("WithPrevPage", "");
			// Properties.load reads bytes as ISO-8859-1, so turning the text back into those bytes
			// and decoding them as GB2312 recovers Chinese page markers written in that encoding.
			sIni_WithPrevPage = new String(sIni_WithPrevPage.getBytes("ISO8859_1"),
					"GB2312");
			sIni_WithNextPage = smgw_ini.getProperty("WithNextPage", "");
			sIni_WithNextPage = new String(sIni_WithNextPage.getBytes("ISO8859_1"),
					"GB2312");
			sIni_PageSpaceAscii = smgw_ini.getProperty("PageSpaceAscii", "");
			sIni_PageSpaceGB = smgw_ini.getProperty("PageSpaceGB", "");
			sIni_PageSpaceBinary = smgw_ini.getProperty("PageSpaceBinary", "");
			sIni_WithPageIndex = smgw_ini.getProperty("WithPageIndex", "");
			sIni_MaxPage = smgw_ini.getProperty("MaxPage", "");
			sIni_ClientIP = smgw_ini.getProperty("ClientIP", "");
			sIni_ServerIP = smgw_ini.getProperty("ServerIP", "");
			sIni_ServerPort = smgw_ini.getProperty("ServerPort", "");
			sIni_SubmitRetry = smgw_ini.getProperty("SubmitRetry", "");
			sIni_RequestTimeout = smgw_ini.getProperty("RequestTimeout", "");
			sIni_PermanentOrTemp = smgw_ini.getProperty("PermanentOrTemp", "");
			sIni_LogLevel = smgw_ini.getProperty("LogLevel", "");
		} catch (Exception exception) {
			errcode.SetErrorCodeString("读配置失败！");
			return 1;
		}
		try {
			// The ICP id must be 1 to 8 characters, and it also becomes the login user name.
			if (!ValidCheck.isValidLength(sIni_IcpId, 1, 8)) {
				errcode.SetErrorCodeString("用户名长度错误！");
				return 1;
			}
			IcpId = sIni_IcpId;
			User = IcpId;
			IcpShareKey = sIni_IcpShareKey;
			Password = IcpShareKey;
			WithPrevPage = sIni_WithPrevPage;
			WithNextPage = sIni_WithNextPage;
			// A missing key yields "", so parseInt throws and control falls to the outer catch
			// with the read-failure message.
			PageSpaceAscii = Integer.parseInt(sIni_PageSpaceAscii);
			PageSpaceGB = Integer.parseInt(sIni_PageSpaceGB);
			PageSpaceBinary = Integer.parseInt(sIni_PageSpaceBinary);
			WithPageIndex = Integer.parseInt(sIni_WithPageIndex);
			MaxPage = Integer.parseInt(sIni_MaxPage);
			// This accepts only 1 through 99; for example 100 or 0 fails and leaves MaxPage
			// already set to the bad value.
			if (MaxPage >= 100 || MaxPage <= 0) {
				errcode.SetErrorCodeString("MaxPage不能 大于或等于 100！");
				return 1;
			}
			if (!ValidCheck.isIPAddressString(sIni_ClientIP)) {
				errcode.SetErrorCodeString("客户端IP地址错误！");
				return 1;
			}
			ClientIP = sIni_ClientIP;
			if (!ValidCheck.isIPAddressString(sIni_ServerIP)) {
				errcode.SetErrorCodeString("服务器端IP地址格式错误！");
				return 1;
			}
			ServerIP = sIni_ServerIP;
			// The port text is parsed twice, once for the check and once for storing. Non-numeric
			// text fails in the first parse.
			if (!ValidCheck.isTCPPort(Integer.parseInt(sIni_ServerPort))) {
				errcode.SetErrorCodeString("端口错误！");
				return 1;
			}
			ServerPort = Integer.parseInt(sIni_ServerPort);
			SubmitRetry = Integer.parseInt(sIni_SubmitRetry);
			RequestTimeout = Integer.parseInt(sIni_RequestTimeout);
			// An out-of-range timeout is not an error: 5 or 45 both become 20.
			if (RequestTimeout < 10 || RequestTimeout > 30)
				RequestTimeout = 20;
			PermanentOrTemp = Integer.parseInt(sIni_PermanentOrTemp);
			LogLevel = Integer.parseInt(sIni_LogLevel);
		} catch (Exception exception1) {
			errcode.SetErrorCodeString("读配置失败！");
			return 1;
		}
		// Clamping keeps the configured level inside the 0 to 9 range that WriteSysLog compares
		// against.
		if (LogLevel > 9)
			LogLevel = 9;
		else if (LogLevel < 0)
			LogLevel = 0;
		// Closing any earlier stream lets a repeated init start a fresh log.
		if (out != null)
			out.close();
		out = null;
		LogFile = new File("smgwapi.log");
		// Rotation keeps one previous log: an existing smgwapi_old.log is deleted, then the
		// current log takes its name.
		if (LogFile.exists()) {
			File tmpFile = new File("smgwapi_old.log");
			if (tmpFile.exists())
				tmpFile.delete();
			LogFile.renameTo(new File("smgwapi_old.log"));
		}
		try {
			LogFile = new File("smgwapi.log");
			LogFileStream = new FileOutputStream(LogFile);
			out = new PrintStream(LogFileStream);
		} catch (Exception e) {
			// A failure to open the log is only printed, and init still reports success.
			// WriteSysLog will try to open the file again on its next call.
			System.out.print("LogManager init error while open file to file output stream");
		}
		errcode.SetErrorCodeString("InitSMGPAPI成功！");
		errcode.SetErrorCodeValue(0);
		return 0;
	}

	static String GetServerIp() {
		return ServerIP;
	}

	static String GetClientIp() {
		return ClientIP;
	}

	static int GetServerPort() {
		return ServerPort;
	}

	static String GetUserName() {
		return User;
	}

	static String GetPassword() {
		return Password;
	}

	/**
	 * Pre-increments, so the first call returns 1 and GetCurrentSequenceNo then also returns 1.
	 */
	static int GetSequenceNo() {
		SequenceNo++;
		return SequenceNo;
	}

	static int GetCurrentSequenceNo() {
		return SequenceNo;
	}

	static String GetWithPrevPage() {
		return WithPrevPage;
	}

	static String GetWithNextPage() {
		return WithNextPage;
	}

	static int GetPageSpaceAscii() {
		return PageSpaceAscii;
	}

	static int GetPageSpaceGB() {
		return PageSpaceGB;
	}

	static int GetPageSpaceBinary() {
		return PageSpaceBinary;
	}

	static int GetWithPageIndex() {
		return WithPageIndex;
	}

	static int GetMaxPage() {
		return MaxPage;
	}

	static int GetRequestTimeout() {
		return RequestTimeout;
	}

	static int GetPermanentOrTemp() {
		return PermanentOrTemp;
	}

	/**
	 * Writes one timestamped line for a String description. For any other object it casts to
	 * Exception and prints its stack trace, so a non-Exception object throws ClassCastException.
	 */
	public static void WriteSysLog(String sClassName, String sFunctionName, Object descripton,
			int iLevel) {
		// Opening lazily here truncates any existing smgwapi.log, because FileOutputStream is
		// opened without append.
		if (out == null)
			try {
				LogFile = new File("smgwapi.log");
				LogFileStream = new FileOutputStream(LogFile);
				out = new PrintStream(LogFileStream);
			} catch (Exception e) {
				System.out.print("LogManager init error while open file to file output stream");
				return;
			}
		// Once the file passes 5,000,000 bytes it is closed and renamed to smgwapi_old.log, which
		// replaces any earlier old log, and a new empty file is opened. The size check runs before
		// the level filter, so a call that is filtered out can still rotate the log.
		if (LogFile.length() > 5000000L) {
			File tmpFile = new File("smgwapi_old.log");
			if (tmpFile.exists())
				tmpFile.delete();
			out.close();
			try {
				LogFileStream.close();
			} catch (Exception e) {
				System.out.print("LogManager error while close file output stream");
			}
			LogFile = new File("smgwapi.log");
			try {
				LogFile.renameTo(new File("smgwapi_old.log"));
				LogFile = new File("smgwapi.log");
				LogFileStream = new FileOutputStream(LogFile);
				out = new PrintStream(LogFileStream);
			} catch (Exception e) {
				System.out.print("LogManager init error while open file to file output stream");
				return;
			}
		}
		if (iLevel > 9)
			iLevel = 9;
		if (iLevel < 0)
			iLevel = 0;
		// A message is written only when its clamped level is at or below LogLevel. After PauseLog
		// sets -1, even level 0 is dropped.
		if (iLevel > LogLevel)
			return;
		if (sClassName == null || sClassName.equals(""))
			sClassName = "No ClassName";
		if (sFunctionName == null || sFunctionName.equals(""))
			sFunctionName = "No FunctionName";

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		String currentTime = dateFormat.format(new Date());
		if (descripton instanceof String) {
			currentTime = currentTime + " [" + sClassName + "] [" + sFunctionName + "] ["
					+ descripton + "]";
			out.println(currentTime);
			out.flush();
		} else {
			currentTime = currentTime + " [" + sClassName + "] [" + sFunctionName + "] ";
			out.print(currentTime);
			Exception e = (Exception) descripton;
			e.printStackTrace(out);
			out.flush();
		}
	}

	/**
	 * Values outside 0 to 9 are clamped; for example 12 becomes 9 and -3 becomes 0.
	 */
	public static void SetLogLevel(int iLevel) {
		if (iLevel > 9)
			iLevel = 9;
		if (iLevel < 0)
			iLevel = 0;
		LogLevel = iLevel;
	}

	public static void PauseLog() {
		LogLevel = -1;
	}

	/**
	 * Runs when any GlobalVar instance is finalized and closes the shared static stream. The next
	 * WriteSysLog call sees out as null and reopens, truncating the file.
	 */
	protected void finalize() {
		out.close();
		out = null;
		try {
			LogFileStream.close();
		} catch (Exception e) {
			System.out.print("LogManager final error while close file output stream");
		}
		LogFileStream = null;
		LogFile = null;
	}

	private static String IcpId = "";

	private static String IcpShareKey = "";

	private static String WithPrevPage = "";

	private static String WithNextPage = "";

	private static int PageSpaceAscii = 0;

	private static int PageSpaceGB = 0;

	private static int PageSpaceBinary = 0;

	private static int WithPageIndex = 0;

	private static int MaxPage = 0;

	private static String ClientIP = "";

	private static String ServerIP = "";

	private static int ServerPort = 0;

	private static int SubmitRetry = 0;

	private static int RequestTimeout = 0;

	private static int PermanentOrTemp = 0;

	/**
	 * Defaults to 1, so before init only levels 0 and 1 are logged.
	 */
	private static int LogLevel = 1;

	private static String User = "";

	private static String Password = "";

	/**
	 * Shared counter advanced only by GetSequenceNo.
	 */
	private static int SequenceNo = 0;

	static final int SMGP_LOGIN = 1;

	/**
	 * Each response id is its request id with the top bit set, for example submit 2 and submit
	 * response 0x80000002.
	 */
	static final int SMGP_LOGIN_RESP = 0x80000001;

	static final int SMGP_SUBMIT = 2;

	static final int SMGP_SUBMIT_RESP = 0x80000002;

	static final int SMGP_DELIVER = 3;

	static final int SMGP_DELIVER_RESP = 0x80000003;

	static final int SMGP_ACTIVE_TEST = 4;

	static final int SMGP_ACTIVE_TEST_RESP = 0x80000004;

	static final int INVALID_SHORT_MESSAGE_LEN = 4;

	static final int INVALID_FEECODE = 5;

	static final int SHORT_MESSAGE_TOO_LONG = 6;

	static final int INVALID_SERVICE_ID = 7;

	static final int SEND_SPEED_TOO_FAST = 8;

	static final int INVALID_ICP_ID = 10;

	static final int INVALID_MESSAGE_FORMAT = 11;

	static final int INVALID_FEETYPE = 12;

	static final int INVALID_VALID_TIME = 13;

	static final int INVALID_AT_TIME = 14;

	static final int INVALID_CHARGE_TERM_ID = 15;

	static final int INVALID_DEST_TERM_ID = 16;

	static final int INVALID_DEST_TERM_ID_FILE = 17;

	static final int INVALID_MESSAGE_FILE = 18;

	static final int INVALID_MESSAGE_CONTENT = 19;

	static final int CONNECT_SMGW_FAIL = 20;

	static final int LOGIN_FAIL = 21;

	static final int RECEIVE_RESULT_PKG_FAIL = 22;

	static final int SEND_QUEUE_FAIL = 23;

	static final int EXCEED_SYSTEM_LIMIT = 24;

	static final int SYSTEM_ERR = 99;

	static final int PAGE_INDEX_LEN = 7;

	/**
	 * These ten level constants span 0 to 9, the same range WriteSysLog and SetLogLevel clamp to.
	 */
	static final int SYSTEM_BASE_ERROR_0 = 0;

	static final int SYSTEM_APPLICATION_ERROR_1 = 1;

	static final int SYSTEM_PAGE_ERROR_2 = 2;

	static final int SYSTEM_OTHER_ERROR_3 = 3;

	static final int SYSTEM_ABNORMAL_ALERT_4 = 4;

	static final int SYSTEM_RELIABLE_ALERT_5 = 5;

	static final int SYSTEM_RUNNING_ALERT_6 = 6;

	static final int SYSTEM_RUNNING_INFO_7 = 7;

	static final int SYSTEM_NORMAL_INFO_8 = 8;

	static final int SYSTEM_DESCRIPTION_INFO_9 = 9;

	private static File LogFile = null;

	private static FileOutputStream LogFileStream = null;

	/**
	 * Null until InitSMGPAPI or WriteSysLog opens the log file. It is reset to null by finalize.
	 */
	private static PrintStream out = null;

}
