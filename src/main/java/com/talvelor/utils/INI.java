/*
 * Global settings that getdb reads to pick the database file; DBPATH starts as SD.
 */
package com.talvelor.utils;

public class INI {
    public static int SD = 1;
    public static int MOBILE = 2;
    public static int  DBPATH = SD;
    public static String  SDPATH = "/sdcard/.Keyuninfo/talvelor.db";
}
