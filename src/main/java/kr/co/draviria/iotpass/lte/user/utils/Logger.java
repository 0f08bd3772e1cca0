/*
 * Wraps Android's Log in short level-named static methods that all route through one private show
 * method, which splits long messages and writes them only while a shared static flag is on. The
 * flag starts off, so nothing reaches the log until enableLog is called, and disableLog turns it
 * off again.
 */
package kr.co.draviria.iotpass.lte.user.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger {

    /**
     * Checked on every write inside show; chunking still runs when it is false, but nothing is
     * printed.
     */
    private static boolean mLogflag = false;
    private static String mLogTag = "han";
    private static File mDataLoggerDirectory;
    private static File mDataLoggerFile;
    private static File mDataLoggerOldFile;
    private static Context mContext;

    public static void d(String msg) {
        show(Log.DEBUG, mLogTag, msg);
    }

    public static void d(String tag, String msg) {
        show(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        show(Log.WARN, mLogTag, msg);
    }

    public static void i(String msg) {
        show(Log.INFO, mLogTag, msg);
    }

    public static void e(String msg) {
        show(Log.ERROR, mLogTag, msg);
    }

    public static void v(String msg) {
        show(Log.VERBOSE, mLogTag, msg);
    }

    /**
     * 오류 정보가 길 경우 4000짜리로 쪼개서 CMD에서 출력
     */
    private static void show(int type, final String tag, String msg) {
        // For a 9000-character message: a "Length" line reading 9000, then two 4000-character
        // chunks from the loop, then the last 1000 characters below it.
        if (msg.length() > 4000) {
            show(Log.INFO, "Length ", "" + msg.length());
            while (msg.length() > 4000) {
                // Each chunk is exactly 4000 characters long, so this recursive call skips the
                // split branch.
                show(type, tag, msg.substring(0, 4000));
                msg = msg.substring(4000, msg.length());
            }
        }

        /**
         * CMD 창 정보 출력
         */
        if (mLogflag == true) {
            // Type values outside the listed levels fall to default and print nothing.
            switch (type) {

                case Log.VERBOSE:
                    android.util.Log.v(tag, msg);
                    break;

                case Log.DEBUG:
                    android.util.Log.d(tag, msg);
                    break;

                case Log.INFO:
                    android.util.Log.i(tag, msg);
                    break;

                case Log.WARN:
                    android.util.Log.w(tag, msg);
                    break;

                case Log.ERROR:
                    android.util.Log.e(tag, msg);
                    break;

                case Log.ASSERT:
                    android.util.Log.wtf(tag, msg);
                    break;

                default:
                    break;
            }
        }

    }

    private static void show(Exception e) {
        try {
            if (mLogflag == true) {
                e.printStackTrace();
            }
        } catch (NullPointerException io) {
            show(io);
        }
    }

    public static boolean enableLog() {
        mLogflag = true;

        return mLogflag;
    }

    public static boolean disableLog() {
        mLogflag = false;

        return mLogflag;
    }
}
