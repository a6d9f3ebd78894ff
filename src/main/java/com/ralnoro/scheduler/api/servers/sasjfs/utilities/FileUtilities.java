package com.ralnoro.scheduler.api.servers.sasjfs.utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtilities {

    /**
     * Get the contents of the target file line by line, stopping once at least
     * maxChars characters have been read (no limit if maxChars is 0 or less)
     * Note: you may get more than maxChars, but not more than one extra line of the file
     * @param file
     * @param maxChars
     * @return File contents
     * @throws Exception
     */
    public static String getFileContents(File file, int maxChars) throws Exception {
        StringBuffer fileData = new StringBuffer();
        // Uses the platform default charset. Every line gets '\n' whatever its original
        // terminator, so CRLF becomes LF and a final newline is always present.
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        try {
            String s;
            while((s = br.readLine()) != null) {
                fileData.append(s);
                fileData.append('\n');
                // The limit is checked after appending. With maxChars 10 and 8-character lines, 18
                // characters come back.
                if (maxChars > 0 && fileData.length() >= maxChars) {
                    break;
                }
            }
            return fileData.toString();
        } finally {
            br.close();
        }
    }


    /**
     * Find all files in a directory and sub-directories
     * @param root of the directory structure
     * @return list of files, not directories
     */
    public static List<File> findAllFiles(File root) {
        List<File> result = new ArrayList<File>();

        if (root == null) {
            return result;
        }

        if (!root.exists()) {
            return result;
        }

        // if the file denotes a plain file, listFiles will return null
        File[] allFiles = root.listFiles();
        if (allFiles == null) {
            return result;
        }

        // Directories themselves are never added, so an empty directory contributes nothing.
        for (File file:allFiles) {
            if (file.isDirectory()) {
                List<File> subDirResults = findAllFiles(file);
                result.addAll(subDirResults);
            } else {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Delete a directory and its contents
     * @param rootDir to delete
     */
    public static void deleteDirAndContents(File rootDir) {

        if (rootDir == null) {
            return;
        }

        if (!rootDir.exists()) {
            return;
        }

        // if the file denotes a plain file, listFiles will return null
        // in which case we just shouldn't try to delete anything
        File[] allFiles = rootDir.listFiles();
        if (allFiles == null) {
            return;
        }

        // delete all the contents
        for (File file:allFiles) {
            // Children go first because File.delete cannot remove a non-empty directory.
            if (file.isDirectory()) {
                deleteDirAndContents(file);
            } else {
                deleteFileSafely(file);
            }
        }

        // delete the directory
        deleteFileSafely(rootDir);
    }

    /**
     * delete a file wrapping exceptions
     * @param file
     */
    private static void deleteFileSafely(File file) {
        try {
            // File.delete signals failure by returning false, which is not checked, so an entry
            // that cannot be deleted is left without notice.
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * write a line to a file, replacing its previous contents
     * @param target file to write to
     * @param data to write
     * @throws Exception
     */
    public static void writeLineToFile(File target, String data) throws Exception {
        BufferedWriter writer = null;
        try {
             // FileWriter truncates an existing file and uses the default charset. newLine writes
             // the platform line separator.
             writer = new BufferedWriter(new FileWriter(target));
             writer.write(data);
             writer.newLine();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
