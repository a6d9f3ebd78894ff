package com.ralnoro.svcs.security.authentication.session;

import com.ralnoro.svcs.commons.util.EventingMap;
import com.ralnoro.svcs.commons.util.EventingMapEvent;
import com.ralnoro.svcs.commons.util.EventingMapListenerAdapter;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasig.cas.client.session.SessionMappingStorage;
import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.springframework.web.context.ServletContextAware;

/**
 * DistributedSessionMappingStorage keeps track of what session goes with what mappingId
 * 
 */
public class DistributedSessionMappingStorage implements SessionMappingStorage, ServletContextAware {
  private static Logger log = LogManager.getLogger(DistributedSessionMappingStorage.class);
  
  /** Mapping of mappingId (aka ticketid) and HttpSession objects to handle single sign out callbacks. */
  Map<String, HttpSession> localMap = new ConcurrentHashMap<String, HttpSession>();
  
  /** Mapping of sessionId to a "set" of mappingIds. This helps clean up while mapping the tickets */
  Map<String, Set<String>> sessionIdLocalMap = new ConcurrentHashMap<String, Set<String>>();
  
  /** Mapping of mappingId to sessionId */
  EventingMap<Object, Object> distributedMap;
  
  @Resource(name="sas.svcs.serviceTicketMap")
  public void setDistributedMap(EventingMap<Object, Object> distributedMap) {
    this.distributedMap = distributedMap;
    this.distributedMap.addListener(new MapListener());
  }

  /** 
   * Removes information from session based off mappingId (aka CAS ticket) 
   * @param mappingId tokenId
   */
  @Override
  public HttpSession removeSessionByMappingId(String mappingId){
    String sessionId = (String)distributedMap.remove(mappingId);
    if(log.isDebugEnabled()) log.debug("removeSessionByMappingId: mappingId="+mappingId+", sessionId="+sessionId);
    HttpSession session = localMap.get(mappingId);
    if(null != sessionId) {
      removeBySessionById(sessionId);
    }
    return session;
  }

  /** 
   * <p>Removes information from session based off sessionId</p>
   * <p>Called from removeSessionByMappingId, which removes from distributedMap first.</p>
   * <p>Also called by a MapListener, which removes entries in this map from actions in the distributedMap.</p>
   * @param sessionId session id
   */
  public void removeBySessionById(String sessionId) {
    if (log.isDebugEnabled())
      log.debug("removeBySessionId: sessionId=" + sessionId);
    Set<String> mappingIds = sessionIdLocalMap.remove(sessionId);
    if (log.isDebugEnabled())
      log.debug("mappingIds=" + mappingIds);
    if (mappingIds != null) {
      for (String mappingId : mappingIds) {
        if (null != mappingId) {
            distributedMap.remove(mappingId);
            localMap.remove(mappingId);
        }
      }
    }
  }
  
  /**
   * Adds mapping information regarding what CAS handleTicket goes with the created session
   * 
   * @param mappingId CAS ticket
   * @param session HttpSession object
   */
  @Override
  public void addSessionById(String mappingId, HttpSession session)
  {
    if(log.isDebugEnabled()) log.debug("addSessionById: mappingId="+mappingId+", sessionId="+session.getId());
    if(localMap.containsKey(mappingId)) {
      // If the local map already contains the mapping Id, the information was already added.
      if(log.isDebugEnabled()) log.debug("localMap contains mappingId, returning.");
      return;
    }
    
    localMap.put(mappingId, session);
    
    Set<String> mappingIds = sessionIdLocalMap.get(session.getId());
    if(null == mappingIds) {
      mappingIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
      sessionIdLocalMap.put(session.getId(), mappingIds);
    }
    mappingIds.add(mappingId);
    
    distributedMap.put(mappingId, session.getId());
  }

  /**
   * Listener for when session information is removed from the centralized storage.
   *
   */
  private class MapListener extends EventingMapListenerAdapter<Object, Object> {
    public void entryRemoved(EventingMapEvent<Object, Object> event){
      String mappingId = (String)event.getKey();
      String sessionId = (String)event.getValue();
      if(log.isDebugEnabled()) log.debug("entryRemoved: mappingId="+mappingId+", sessionId="+sessionId);
      HttpSession session = localMap.get(mappingId);
      if(sessionId != null) {
        removeBySessionById(sessionId);
      }
      if(session != null) {
        if(session.getId().equals(sessionId)){
          // Only invalidate the session if the one associated to the ticket is the same one as the session id.
          try{
            log.debug("Invalidating HTTPSession");
            session.invalidate();
          }catch(IllegalStateException e){
            // This may be the case if the session has been invalidated.
            log.debug("Error invalidating session.", e);
          }
        }else{
          // This is a case where the session may have previously died and the user has started a new session (with a new session Id)
          // Since the 'mappingId' is associated to a new session and not the old one that was killed, we don't want to invalidate it.
          log.debug("mappingId "+mappingId+" is now associated to new sessionId: "+session.getId());
        }
      }
    }
  }

  public void setServletContext(ServletContext servletContext) {
      // Registers the single sign-out session listener.
      servletContext.addListener(SingleSignOutHttpSessionListener.class);
  }
}
