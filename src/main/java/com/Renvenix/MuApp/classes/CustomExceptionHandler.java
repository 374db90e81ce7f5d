/*
 * Uncaught-exception handler that renders the throwable's stack trace to text, writes it to a
 * timestamped file in a log folder when a directory name was given, and then passes the exception
 * to the default handler that existed at construction.
 */
package com.Renvenix.MuApp.classes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultUEH;
    private String dirName;
    private String url;

    public CustomExceptionHandler(String dirName, String url) {
        this.dirName = dirName;
        this.url = url;
        // Captured once here, so the previous default handler must already be installed when this
        // object is created for chaining to reach it.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        String stackTrace;
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        stackTrace = writer.toString();
        printWriter.close();
        if (this.dirName != null) {
            writeToFile(stackTrace);
        }
        this.defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String exceptionMessage) {
        try {
            // Spaces are stripped and _Log appended, so My App becomes the relative folder
            // MyApp_Log.
            File dirFile = new File(this.dirName.replace(" ", "") + "_Log");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            // Clear the log folder once it holds more than 10 files
            if ((dirFile.isDirectory() & true) & (dirFile.listFiles().length > 10)) {
                // Every file is removed, not only the oldest, so the folder is emptied before the
                // new log is added.
                File[] dirFiles = dirFile.listFiles();
                for (int i = 0; i < dirFiles.length; i++) {
                    try {
                        dirFiles[i].delete();
                    } catch (Exception e) {
                    }
                }
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Calendar fields 13, 12, 10, 5, 2 and 1 are second, minute, 12-hour hour, day of
            // month, zero-based month and year; second 5, minute 7, 3 PM, day 9, month index 0
            // gives 5-7-3-PM_9-1-<year>.txt, without zero padding.
            File file = new File(dirFile, (cal.get(13) + "-" + cal.get(12) + "-" + cal.get(10) + "-" + (cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM") + "_" + cal.get(5) + "-" + (cal.get(2) + 1) + "-" + cal.get(1) + ".txt").toString());
            FileWriter fw = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fw);
            bufferedWriter.write(exceptionMessage);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
