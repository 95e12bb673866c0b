/*
 * Replaces the process-wide handler for uncaught exceptions when the application starts. The new
 * handler turns the stack trace into a string and appends it to a per-day text file in a fixed
 * folder on external storage. It then passes the exception to the handler that was installed
 * before it.
 */
package com.talrovia.tsrmta;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ts_survey/log/";
    /**
     * Also fixed at class load, so a process that runs past midnight keeps appending to the file
     * for the day it started.
     */
    public static final String NAME = getCurrentDateString() + ".txt";
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, final Throwable ex) {
            String errorString = null;
            ByteArrayOutputStream baos = null;
            PrintStream ps = null;
            try {
                // Printing the trace into an in-memory stream captures the full text that
                // printStackTrace would write, which is converted with the default charset.
                baos = new ByteArrayOutputStream();
                ps = new PrintStream(baos);
                ex.printStackTrace(ps);
                byte[] ba = baos.toByteArray();
                errorString = new String(ba);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ps != null) {
                        ps.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // After logging, the previous default handler (the platform's, which ends the
            // process) gets the exception.
            writeErrorLog(errorString);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    };
    /**
     * Captured in onCreate; null when no default handler was set before.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        //异常捕获
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The old default is read on the line above before this call replaces it; in the reverse
        // order defaultHandler would point back at this handler.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

    }

    /**
     * Opens the file in append mode, so several crashes on one day collect in one file.
     * errorString must be non-null for getBytes, and write failures are only printed.
     */
    protected void writeErrorLog(String errorString) {
        Log.wtf("SAM", "Sam's log Dir is" + DIR);
        File file = new File(DIR);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
        file = new File(file, NAME);

        try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
            fileOutputStream.write(errorString.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static String getCurrentDateString() {
        // The pattern yields names made of a four-digit year, a two-digit month and a two-digit
        // day joined by hyphens, formatted in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date nowDate = new Date();
        return sdf.format(nowDate);
    }
}
