package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A unit of work the flow manager runs later on its own background queue (for instance a forced kill
 * some time after a polite one). It is queued with {@link FlowManager#addActionToNoPersistenceAsyncQueue}.
 */
public abstract class DeferredManagerAction extends PersistenceAction
{
	protected FlowManager mManager;

	public DeferredManagerAction(FlowManager manager)
	{
		// The manager must be non-null and already able to supply its execution provider; mManager
		// is set only after that.
		super(manager.getExecutionProvider());
		mManager = manager;
	}
}
