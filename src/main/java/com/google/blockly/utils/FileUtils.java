package com.google.blockly.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's files folder for programs, their screenshots, the program templates and
 * the media captured for blocks. Each folder is created when asked for.
 */
public class FileUtils {

    /** Saved programs (workspace XML, one file per program name). */
    public static File getProgramDirectory(Context context) {
        return directory(context, "mc_file_folder");
    }

    /** Program screenshots, named like their programs. */
    public static File getScreenshotDirectory(Context context) {
        return directory(context, "mc_screenshot_file_folder");
    }

    /** Program templates copied from the assets. */
    public static File getDefaultProgramDirectory(Context context) {
        return directory(context, "mc_default_program_folder");
    }

    public static File getAudioDirectory(Context context) {
        return directory(context, "mc_audio");
    }

    public static File getPictureDirectory(Context context) {
        return directory(context, "mc_picture");
    }

    public static File getVideoDirectory(Context context) {
        return directory(context, "mc_video");
    }

    /** Authority of the FileProvider that hands the camera app the picture and video files. */
    public static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    private static File directory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
