/*
 * Static logger that sends messages to Android Log when enabled. For warn and error it also
 * appends a timestamped line to a daily text file under the app's external files directory.
 * writeToFile is synchronized: it picks a subdirectory from the build's application id, appends
 * one line to the file named for the current day, and then prunes older .txt files in that
 * directory. verbose, debug and info never touch the file.
 */
package app.live;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.prisavan.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class LogUtil {

	/**
	 * Defaults to false and gates only Logcat output; warn and error write to the file either way.
	 */
	public static boolean enabled;

	public static void verbose(String tag, String msg){
		if (enabled) {
			// Replaces a null or empty message so Log always receives text.
			Log.v(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
		}
	}

	public static void debug(String tag, String msg){
		if (enabled) {
			Log.d(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
		}
	}
	
	public static void info(String tag, String msg){
		if (enabled) {
			Log.i(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
		}
	}
	public static void warn(String tag, String msg){
		if (enabled) {
			if (TextUtils.isEmpty(msg)) {
				msg = "msg is null";
			}
			Log.w(tag, msg);
		}
		// Runs even when disabled; in that case msg is not replaced, and a null msg is written as
		// "null" by the string concatenation.
		writeToFile("warn的日志", tag, msg);
	}

	public static void error(String tag, String msg){
		if (enabled) {
			if (TextUtils.isEmpty(msg)) {
				msg = "msg is null";
			}
			Log.e(tag, msg);
		}
		writeToFile("error的日志", tag, msg);
	}

	private static int maxFileCount = 5;

	private static String fileSuffix = ".txt";
	private static String logDir;
	@SuppressLint({"SdCardPath", "SimpleDateFormat"})
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Eight-digit year-month-day names sort alphabetically in date order, which deleteOldestLogs
	 * relies on to find the oldest files.
	 */
	private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Each line reads time, level label, tag and message, separated by single spaces.
	 */
	private static synchronized void writeToFile(String level, String tag, String msg) {
		Date now =new Date();
		// 文件名写入系统时间
		String filename = fileNameFormat.format(now);
		String date = timeFormat.format(now);
		String content = date + " " + level + " " + tag + " " + msg;
		// logDir is a static field reset on every write, and deleteOldestLogs reads it, so
		// pruning must run after this switch. Application ids not listed fall back to /ytklog/.
		switch (BuildConfig.APPLICATION_ID) {
			case "com.prisavan_fire":
				logDir = "/firelog/";
				break;
			case "com.prisavan_junioraccountant":
				logDir = "/junioraccountantlog/";
				break;
			case "com.prisavan_registaccountant":
				logDir = "/registaccountantlog/";
				break;
			case "com.prisavan_registaccountanttfw":
				logDir = "/registaccountanttfw/";
				break;
			case "com.prisavan_security":
				logDir = "/securitylog/";
				break;
			case "com.prisavan_erjian":
				logDir = "/erjianlog/";
				break;
			case "com.prisavan_abuilding":
				logDir = "/abuildinglog/";
				break;
			case "com.bkquestionbank_abuilding":
				logDir = "/bktkabuilding/";
				break;
			case "com.prisavan_teacher":
				logDir = "/teacherlog/";
				break;
			case "com.prisavan_institute":
				logDir = "/institutelog/";
				break;
			case "com.prisavan_meconomist":
				logDir = "/meconomistlog/";
				break;
			case "com.prisavan_maccounting":
				logDir = "/maccountinglog/";
				break;
			case "com.prisavan_bank":
				logDir = "/banklog/";
				break;
			case "com.prisavan_futures":
				logDir = "/futureslog/";
				break;
			case "com.prisavan_bankrecruit":
				logDir = "/bankrecruitlog/";
				break;
			case "bcom.prisavan_health":
				logDir = "/healthlog/";
				break;
			case "cn.manufacturing_cost":
				logDir = "/costlog/";
				break;
			case "bkw_fire_control":
				logDir = "/controllog/";
				break;
			case "cn.bkw_cpa":
				logDir = "/bktkcpa/";
				break;
			case "cn.bkw_fire_control":
				logDir = "/bkcontrol/";
				break;
			case "com.prisavan_abuildingtfw":
				logDir = "/abuildingtfw/";
				break;
			case "com.cqwgquestionbank_firetfw":
				logDir = "/firetfw/";
				break;
			default:
				logDir = "/ytklog/";
		}
		// 创建目录
		String dirPath = org.xutils.x.app().getExternalFilesDir("") + logDir;
		File file = new File(dirPath);
		if (false == file.exists()) {
			// The mkdirs result is ignored; if the directory is still missing, opening the writer
			// fails and the IOException is caught below.
			file.mkdirs();
		}
		// 创建文件
		File f = new File(dirPath, filename + fileSuffix);
		// Append mode keeps every write from the same day in one file, and try-with-resources
		// closes both writers even if the write throws.
		try (FileWriter fileWriter = new FileWriter(f, true);
			 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
			bufferedWriter.write(content);
			// 换行
			bufferedWriter.newLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 删除冗余文件
		deleteOldestLogs();
	}

	// 删除最早的日志
	private static void deleteOldestLogs() {
		// Rebuilds the same path as writeToFile from the shared logDir, so it must run after
		// logDir has been set.
		File file = new File(org.xutils.x.app().getExternalFilesDir("") + logDir);
		if (file.isDirectory() == false) {
			return;
		}
		ArrayList<String> fileNames = new ArrayList<String>();
		File logs[] = file.listFiles();
		if (logs != null && logs.length > 0) {
			for (int index = 0; index < logs.length; index++) {
				File log = logs[index];
				String name = log.getName();
				if (name != null && name.length() > 0 && name.endsWith(fileSuffix)) {
					fileNames.add(name);
				}
			}
		}

		if (fileNames.size() > 0) {
			Collections.sort(fileNames);// 文件名由小到大排序
			// Keeps the 15 alphabetically last .txt files. Example: with 18 files the loop runs
			// for index 0 to 2 and deletes the three oldest; with 15 or fewer, size minus 15 is at
			// most 0 and nothing is deleted.
			for (int index = 0; index < fileNames.size() - 15; index++) {
				File f = new File(file, fileNames.get(index));
				f.delete();
			}
		}
	}

}
