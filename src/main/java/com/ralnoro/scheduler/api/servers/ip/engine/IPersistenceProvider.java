package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.FilenameFilter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Locations are a directory and name relative to getPath. Failures are reported by null or false
 * rather than by exceptions. acquireLock and hasLock keep more than one process from writing the
 * same data.
 */
public interface IPersistenceProvider {

    /**
     * Get a writer for the file described by the given directory, name and whether
     * this is a new file or an existing one.
     *
     * @param directory
     * @param name
     * @param append
     * @return A writer or null if there was an error.
     */
    Writer getWriter( String directory, String name, boolean append );

    /**
     * Get a reader for the file described by the given directory and name.
     *
     * @param directory
     * @param name
     * @return A reader or null if there was an error.
     */
    Reader getReader( String directory, String name );

    /**
     * Delete the item described by the given directory and name.
     *
     * @param directory
     * @param name
     * @return true if the item was deleted, false otherwise.
     */
    boolean delete( String directory, String name );

    /*
     * Get the path to the root of the persistance directory.
     *
     *@return String
     */
    String getPath();

    /**
     * Delete the contents of a given directory.
     *
     * @param directory
     * @param name
     */
    void deleteDir( String directory, String name );

    /**
     * Open the given file and write the binary data provided to the file.
     *
     * @param directory
     * @param name
     * @param data The data to write.
     */
    void addData( String directory, String name, byte[] data );

    /**
     * Given information about a run item, returns the data in the StringBuffer in the form of
     * an encoded String that was read.
     *
     * @param directory
     * @param name
     * @param byteOffset
     * @param byteLength
     * @param buffer
     * @return int
     */
    int getData( String directory, String name, long byteOffset, int byteLength, StringBuffer buffer );

    /**
     * Rename a directory if allowed. If not allowed, for example when it already exists
     * then the persister must return false.
     *
     * @param parentDir   The path off the root of the persister instance pointing to parent directory.
     * @param currentName The path off the parent directory to the current file location
     * @param newName     The path off the parent directory to the new file location.
     * @return {@code true} if the item was renamed.
     */
    boolean rename( String parentDir, String currentName, String newName );

    /**
     * Given a directory, returns the files from the persisted results which are
     * are of the requested file type.
     *
     * @param directory
     * @param target
     * @param fnfilter
     * @return List<String>
     */
    List<String> listFiles( String directory, String target, FilenameFilter fnfilter );

    /**
     * Indicate if the context this persistence store is running in has acquired a lock on the data
     * source. This is used to ensure that the same data source isn't written by multiple processes.
     *
     * @return {@code true} if the data has a lock on the data.
     */
    boolean hasLock();

    /**
     * Try to acquire a lock on this data source.
     */
    void acquireLock();

    /**
     * Release the locks outstanding to a data store
     */
    void releaseLock();

    /**
     * Returns whether append is supported for this persister.
     *
     * @return {@code true} if the persister supports append.
     */
    boolean isAppendSupported();
}
