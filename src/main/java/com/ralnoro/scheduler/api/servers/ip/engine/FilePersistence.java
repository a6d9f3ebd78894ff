package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * File based persistence implementation.
 */

public class FilePersistence implements IPersistenceProvider {

	private File mRoot;
	private ClientLogger mLogger;
	    /**
	     * Lock for protecting the persistence area.
	     */
	    protected FileLock mVMLock;

	    /**
	     * Channel used to generate the persistence area lock.
	     */
	    protected FileChannel mLockChannel;

	    /**
	     * File used to generate persistence area lock
	     */
	    protected static final String LockFile = ".lock";

	
	
	/**
	 * Constructor
	 * @param root root persistence area
	 * @param logger for error logging.
	 */
	public FilePersistence(File root, ClientLogger logger) {
		mRoot = root;
		mLogger = logger;
	}
	
	/**
	 * Appends data to root/baseDir/fileName and creates any missing parent directories first. An
	 * empty baseDir puts the file directly under the root. Failures are logged as warnings and are
	 * not rethrown.
	 */
	public void addData(String baseDir, String fileName, byte[] data) {
		File f = mRoot;
		if (baseDir.length() > 0) {
			f = new File(f, baseDir);
		}
		f = new File(f, fileName);
	    File outputFile = f;
	    outputFile.getParentFile().mkdirs();
        FileOutputStream output = null;
        try {
          // Opening in append mode keeps the existing content, so each call adds to the end of the
          // file.
          output = new FileOutputStream(outputFile, true);
          output.write(data);
        } catch (FileNotFoundException e) {
          mLogger.logMessage(Level.WARNING, e);
        } catch (IOException e) {
          mLogger.logMessage(Level.WARNING, e);
        } finally {
          if (output != null) {
            try {
              output.close();
            } catch (IOException e) {
              mLogger.logMessage(Level.WARNING, e);
            }
          }
        }
	}


	/**
	 * Returns true when the file is already absent, so deleting the same file twice still reports
	 * success. Returns false only when an existing file could not be removed.
	 */
	public boolean delete(String dir, String fileName) {
		  File f = mRoot;
		  if (dir.length() > 0) {
			f = new File(f, dir);  
		  }
		  f = new File(f, fileName);
		  if (f.exists()) {
		    return f.delete();  
		  }
		  return true;
	}
	
	/**
	 * Removes root/startDir/subDir and everything beneath it, whether it is a file or a directory.
	 */
	public void deleteDir(String startDir, String subDir) {
	  File f = new File(mRoot, startDir);
	  f = new File(f, subDir);
	  deleteTree(f);
	  f.delete();  // Deletes <subDir> itself.	  
	}
	
	
	/**
	 * Helper routine to recursively delete a directory tree.
	 * @param file directory or file
	 */
	private void deleteTree(File file) {
		// Process a single file, deleting it.
		if (file.isFile()) {
		  file.delete();	
		}
		else {
		   // Handle each of the children of a directory.
		   File[] children = file.listFiles();
		   // listFiles returns null when the path is not a readable directory, so the walk stops
		   // at that entry instead of throwing.
		   if (children != null) {
		     for (File f: children) {
		       deleteTree(f);  // Recursively delete each child.
		     }
		   }
		   // Remove the now empty directory.
		   file.delete();
		}
	}

	

	
	/**
	 * Reads up to maxChars characters, starting fileIndex characters into the UTF-8 text, and
	 * appends them to outputBuffer. Offsets count characters, not bytes. Returns the count read,
	 * or -1 for a missing or non-regular file, end of file, or an I/O error. Example: fileIndex 10
	 * and maxChars 5 on a 12-character file append 2 characters and return 2.
	 */
	public int getData(String relativePath, String fileName, long fileIndex, int maxChars, StringBuffer outputBuffer) {
	  	File f = mRoot;
		if (relativePath.length() > 0) {
			f = new File(f, relativePath);
		}
		f = new File(f, fileName);
		if (!f.exists() || !f.isFile()) {
			return -1;
		}
		BufferedReader br = null;
	    try {
	        
	        FileInputStream fis = new FileInputStream(f);
	        br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

	        br.skip(fileIndex);
	        CharBuffer target = CharBuffer.allocate(maxChars);
	        int charsRead = br.read(target);
	        // After the read, the position marks the end of the data. flip makes toString return
	        // the characters just read rather than the unused capacity.
	        target.flip();
		    outputBuffer.append(target.toString());
	        return charsRead;
	    } catch (FileNotFoundException e) {
		  e.printStackTrace();
	    } catch (IOException e) {
		  e.printStackTrace();
	    } finally {
	    	if (br != null) {
	    		try {
	              br.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();	    			
	    		}
	    	}
	    }
	    return -1;
	}

	public String getPath() {
		return mRoot.getAbsolutePath();
	}

	public Reader getReader(String dir, String fileName) {
		  File f = mRoot;
		  if (dir.length() > 0) {
			f = new File(f, dir);  
		  }
		  f = new File(f, fileName);
        return getSafeReader(f);
	}
	
	public Writer getWriter(String dir, String fileName, boolean append) {
		  File f = mRoot;
		  if (dir.length() > 0) {
			f = new File(f, dir);  
		  }
		  f = new File(f, fileName);
        return getSafeWriter(f, append);
	}
	
	  /**
	   * Open a file for read using safe, UTF-8, buffering methods.
	   * @param f handle to read.
	   * @return reader or null if problem.
	   */
	  public Reader getSafeReader(File f) {
	      try {
	    	// A missing file returns null without printing a stack trace, so callers must handle
	    	// null.
	    	if (!f.exists()) {
	          return null;	  
	    	}
	        FileInputStream fis = new FileInputStream(f);
	        InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
	        return new BufferedReader(isr);
	      } catch (FileNotFoundException e) {
	        e.printStackTrace();
	      } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	      }	      
	      return null;
	  }
	  	  
	  /**
	   * Parent directories are created before opening. With append false an existing file is
	   * truncated. Returns null if the file cannot be opened.
	   */
	  public Writer getSafeWriter(File f, boolean append) {
	    f.getParentFile().mkdirs();
	    try {
		  FileOutputStream fos = new FileOutputStream(f, append);
		  Writer out = new OutputStreamWriter(fos, "UTF-8");
		  return new BufferedWriter(out);
		} catch (IOException e) {
		  e.printStackTrace();
		}
		return null;
	  }

	
	/**
	 * Routine is used to list files from subdirectories beneath the
	 * queueing area.
	 * @param startDir initial subdirectory, or empty string of queue directory
	 * @param subDir subdirectory name, or empty string
	 * @param nameFilter filter to restrict which files are returned.
	 * @return list of files meeting requirements.
	 */
	public List<String> listFiles( String startDir, String subDir, FilenameFilter nameFilter) {
		  File f = mRoot;
		  if (startDir.length() > 0) {
			f = new File(f, startDir);  
		  }
		  if (subDir.length() > 0) {
			f = new File(f, subDir);  
		  }
		  String[] names = f.list(nameFilter);
		  List<String> results = new ArrayList<String>();
		  // File.list returns null when the directory is missing or unreadable, and that becomes
		  // an empty list. Entries are bare names, not paths.
		  if (names == null) {
			return results;
		  }
		  for (String name : names) {
            results.add(name);
		  }
		  return results;
	}

	
	/**
	 * Rename a file. Return true if success, false if failed.
	 */
	public boolean rename(String startDir, String fileName, String newFileName) {
		  // Both names resolve against the same directory. Whether renameTo succeeds is platform
		  // dependent, for example when the target already exists.
		  File initialLocation = mRoot;
		  if (startDir.length() > 0) {
			initialLocation = new File(initialLocation, startDir);  
		  }
		  File initialFile = new File(initialLocation, fileName);
		  File targetFile = new File(initialLocation, newFileName);
		  return initialFile.renameTo(targetFile);
	}
	  	  	  
	  /**
	   * Shared by every instance in the JVM. Once one instance holds the lock, acquireLock on
	   * another instance returns without locking or throwing, and that instance's hasLock stays
	   * false. Without this flag, a second tryLock on the same file in this JVM would throw
	   * OverlappingFileLockException.
	   */
	  private volatile static boolean mLockedInThisProcess = false;
	  /**
	   * Routine to lock that only a single master server at a time
	   * can be running against this persistence area.  Call to a 
	   * succession of previous runs writing to this persistence area
	   * would disturb the current masters ability to find its persisted
	   * items and thus serialize correctly.  Instead of letting clients 
	   * handle this problem, we enforce it in the master.
	   */
      public void acquireLock() {
    	if (mVMLock == null && !mLockedInThisProcess) {
          File file = new File(mRoot, LockFile);
    	  file.getParentFile().mkdirs();    	  
    	  try {
    		// tryLock returns null when another process holds the lock. An overlapping lock within
    		// this JVM throws instead.
    		mLockChannel = new RandomAccessFile(file,"rw").getChannel();        	    		    		        	  
    		try {
    		  mVMLock = mLockChannel.tryLock();
    			
    		  if (mVMLock == null) {
	            // Someone is locking the queueing area
                throw new IllegalArgumentException("Lock file in use by another master server: " + file.getAbsolutePath());
    		  }
    		  mLockedInThisProcess = true;
    		} catch (OverlappingFileLockException e) {
    		  throw new IllegalArgumentException("Can't acquire lock file on persistence area: " + file.getAbsolutePath());
    		}  
    	  } catch (Exception e) {
    	    mLogger.logMessage(Level.INFO, e);
          throw new IllegalArgumentException("Can't acquire lock file on persistence area: " + file.getAbsolutePath());
    	  }
    	}
      }
      
      public boolean hasLock() {
    	return mVMLock != null;  
      }
      
      /**
       * Routine is used internally to release VM lock on persistence area.
       */
      public void releaseLock() {    	  
    	// Can be called repeatedly. Nulling the fields and clearing the static flag lets this or
    	// another instance lock again later.
    	try {  
    	  if (mVMLock != null) {  	  
    	    mVMLock.release();
    	    mVMLock = null;
    	    mLockedInThisProcess = false;
    	  }
    	  if (mLockChannel != null) {
    		mLockChannel.close();
    		mLockChannel = null;
    	  }
    	} catch (IOException e) {
    	  mLogger.logMessage(Level.WARNING, e);
    	}  
      }
      
      /**
       * Routine can be called to determine if this persistence area
       * supports appending data or not.   File persistence can support
       * appending.
       * @return true if appending is supported, false if not
       */
      public boolean isAppendSupported() {
    	  return true;
      }
      
}
