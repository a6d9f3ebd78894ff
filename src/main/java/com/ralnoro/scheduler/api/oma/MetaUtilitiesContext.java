package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.session.SessionContextInterface;

/**
 * Context representing common attributes, which will be required by methods of
 * <code>MetaUtilities</code>. These attributes are default values, which would
 * be used by <code>MetaUtilities</code> methods, if the method's arguments do
 * not provide specific information.
 * 
 */
public class MetaUtilitiesContext {

    /**
     * Default MetaData object factory.
     */
    private MdFactory m_defaultMdFactory = null;

    /**
     * Default MetaData object store.
     */
    private MdObjectStore m_defaultMdStore = null;

    /**
     * Default SAS Metaserver Repository. For example: "Foundation", "Custom".
     */
    private String m_defaultMdRepository = null;

    /**
     * Default session context.
     */
    private SessionContextInterface m_defaultSessionContext = null;

    /**
     * Constructor.
     * 
     * @param defaultMdFactory
     * @param defaultMdStore
     * @param defaultMdRepository
     * @param defaultSessionContext
     */
    public MetaUtilitiesContext(MdFactory defaultMdFactory,
            MdObjectStore defaultMdStore, String defaultMdRepository,
            SessionContextInterface defaultSessionContext) {

        m_defaultMdFactory = defaultMdFactory;
        m_defaultMdStore = defaultMdStore;
        m_defaultMdRepository = defaultMdRepository;
        m_defaultSessionContext = defaultSessionContext;

        return;
    }

    /**
     * Set default MdFactory object.
     * 
     * @param defaultMdFactory
     */
    public void setDefaultMdFactory(MdFactory defaultMdFactory) {

        m_defaultMdFactory = defaultMdFactory;
        return;
    }

    /**
     * Get default MdFactory object.
     * 
     * @return default MdFactory
     */
    public MdFactory getDefaultMdFactory() {

        return m_defaultMdFactory;
    }

    /**
     * Set default MdObjectStore object.
     * 
     * @param defaultMdStore
     *            object
     */
    public void setDefaultMdStore(MdObjectStore defaultMdStore) {

        m_defaultMdStore = defaultMdStore;
        return;
    }

    /**
     * Get default MdObjectStore object.
     * 
     * @return default MdObjectStore
     */
    public MdObjectStore getDefaultMdObjectStore() {

        return m_defaultMdStore;
    }

    /**
     * Set default repository information. Typical values are "Foundation" or "Custom".
     * 
     * @param defaultMdRepository
     */
    public void setDefaultMdRepository(String defaultMdRepository) {

        m_defaultMdRepository = defaultMdRepository;
        return;
    }

    /**
     * Get default repository information.
     * 
     * @return default repository
     */
    public String getDefaultMdRepository() {

        return m_defaultMdRepository;
    }

    /**
     * Set default session context.
     * 
     * @param defaultSessionContext
     */
    public void setDefaultSessionContext(
            SessionContextInterface defaultSessionContext) {

        m_defaultSessionContext = defaultSessionContext;
        return;
    }

    /**
     * Get default session context.
     * 
     * @return default session context
     */
    public SessionContextInterface getDefaultSessionContext() {

        return m_defaultSessionContext;
    }
}
