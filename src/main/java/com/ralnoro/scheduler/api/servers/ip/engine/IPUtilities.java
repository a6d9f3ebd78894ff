package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Properties;
import java.util.logging.Level;

/**
 * Helpers that read settings from Properties and fall back to a default.
 */
public class IPUtilities {

    /**
     * Get a value from a standard set of properties. If the value isn't provided, the default
     * will be returned.
     *
     * @param props
     * @param key
     * @param defaultValue
     * @param logger
     * @return int
     */
    public static int getIntegerValue( Properties props, String key, int defaultValue, ClientLogger logger ) {

        // get bypasses the defaults chained in a Properties object, and a value that is not a
        // String fails the cast.
        String numString = (String) props.get( key );

        if ( numString != null ) {
            try {
                int value = Integer.parseInt( numString );

                // They can't provide negative numbers for this value.
                if ( value < 0 ) {
                    // A negative value falls back without logging, while unparseable text is
                    // logged.
                    return defaultValue;
                }

                return value;
            }
            catch ( NumberFormatException e ) {
                logger.logMessage( Level.WARNING, e );
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Get a value from a standard set of properties. If the value isn't provided, the default
     * will be returned.
     *
     * @param props
     * @param key
     * @param defaultValue
     * @param logger
     * @return long
     */
    public static long getLongValue( Properties props, String key, long defaultValue, ClientLogger logger ) {

        String numString = (String) props.get( key );

        if ( numString != null ) {
            try {
                long value = Long.parseLong( numString );

                // They can't provide negative numbers for this value.
                if ( value < 0 ) {
                    return defaultValue;
                }

                return value;
            }
            catch ( NumberFormatException e ) {
                logger.logMessage( Level.WARNING, e );
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Get a boolean value from the available properties. If not present
     * then the default is returned.
     *
     *
     * @param props
     * @param key
     * @param defaultValue
     * @param logger
     * @return boolean
     */
    public static boolean getBooleanValue( Properties props, String key, boolean defaultValue, ClientLogger logger ) {

        String boolString = (String) props.get( key );

        if ( boolString != null ) {
            try {
                // Only "true", in any case, gives true. Any other present value gives false rather
                // than the default.
                boolean value = Boolean.parseBoolean( boolString );

                return value;
            }
            catch ( NumberFormatException e ) {
                logger.logMessage( Level.WARNING, e );
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
