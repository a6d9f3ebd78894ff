package com.ralnoro.scheduler.api.servers;

/**
 * An interface that estabishes the concept of a dependency for the Scheduler Plugin.
 * 
 */
public interface DependencyInterface
{
   /**
    * Constant to indicate a time dependency object
    */
   public static final int TIME_DEPENDENCY = 1;

   /**
    * Constant to indicate a file dependency object
    */
   public static final int FILE_DEPENDENCY = 2;

   /**
    * Constant to indicate a job dependency object
    */
   public static final int JOB_DEPENDENCY = 3;

   /**
    * Gets the type of dependency.
    * 
    * @return the type of dependency. Valid values are TIME_DEPENDENCY, FILE_DEPENDENCY, and JOB_DEPENDENCY.
    */
   public int getType();

   /**
    * Gets the condition for the dependency. The format is likely proprietary.
    * 
    * @return the condition of the dependency. The format is up to the scheduler implementation.
    */
   public String getCondition();

   /**
    * Specifies the condition for the dependency.
    * 
    * @param condition
    *           the condition of the dependency. The parameter format is up to the scheduler implementation.
    * @return true if was successful in setting the condition. False usually indicates the format of the condition is
    *         incorrect.
    */
   public boolean setCondition(String condition);
}
