package com.selsaren.repository.util;

import com.selsaren.distribution.IMultiVersionDistributedActivePivot;
import com.selsaren.distribution.impl.QueryCubeListener;
import com.selsaren.repository.impl.RepositoryDaemon;
import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class that starts a {@link RepositoryDaemon} once {@link IMultiVersionDistributedActivePivot#allDiscoveriesApplied()}
 * holds for every distributed pivot.<br>
 * For each distributed pivot, a {@link QueryCubeListener} is registered on the first call to {@link #startDaemon()}
 * 
 */
public class RepositoryDaemonDistributionAwareStarter {
	
	/** Internal counter to track pending application of discoveries */
	protected final AtomicInteger missingDiscoveries = new AtomicInteger(0);
	
	/** The instance of a {@link RepositoryDaemon} */
	protected final RepositoryDaemon daemon;
	
	/** The instance of a {@link IActivePivotManager} */
	protected final IActivePivotManager manager;
	
	/** The list of registered listeners */
	protected final List<RepositoryQueryCubeListener> distributionListeners = new ArrayList<>();
	
	/** Whether the start of the {@link RepositoryDaemon} should wait for a stable cube topology */
	protected final boolean waitForStableDistibution;

	/** Lock guarding listener registration and discovery counting */
	protected final Object listenerLock = new Object();
	
	/** Flag value if {@link #startDaemon()} has been called at least once or not */
	protected boolean initialized = false;
	
	public RepositoryDaemonDistributionAwareStarter(final IActivePivotManager manager, final RepositoryDaemon daemon, boolean waitForStableDistribution) {
		super();
		this.daemon = daemon;
		this.waitForStableDistibution = waitForStableDistribution;
		this.manager = manager;
	}

	/**
	 * On the first call, registers a listener on the discovery phase of each {@link IMultiVersionDistributedActivePivot}.<br>
	 * Each completed discovery decrements the count of pending discoveries.<br>
	 * When no discovery is pending (or when not waiting for a stable distribution), starts the daemon
	 * and removes all {@link RepositoryQueryCubeListener} from the registered list.
	 */
	public void startDaemon() {

		// Registration runs only once. Later calls, including those from discoveryComplete, go
		// straight to the start check.
		if(!initialized){
			synchronized(this.listenerLock){
				// Double check because of possible concurrent access.
				if(!this.initialized){

					if(this.waitForStableDistibution){
						//If the distribution is enabled and we currently wait for a stable cube topology at startup
						
						this.manager
						.getActivePivots()
						.values()
						.stream()
						.filter(IMultiVersionActivePivot::isDistributed)
						.forEach(activePivot -> {
							// Counted before the listener exists, so every decrement from that
							// listener pairs with this increment.
							this.missingDiscoveries.incrementAndGet();
							
							// The same lock is already held here; Java monitors are reentrant, so
							// this does not block.
							synchronized(this.listenerLock){
								@SuppressWarnings("unchecked")
								IMultiVersionDistributedActivePivot distributedPivot = (IMultiVersionDistributedActivePivot) activePivot;
								final RepositoryQueryCubeListener listener = new RepositoryQueryCubeListener(distributedPivot);
								this.distributionListeners.add(listener);
								
								// Discovery already completed: disable the listener and count this pivot as ready
								if(distributedPivot.allDiscoveriesApplied()){
									// Discovery already finished, so no callback may come. The
									// count drops here instead, and disabling stops a later
									// callback from decrementing this pivot a second time.
									listener.disable();
									this.missingDiscoveries.decrementAndGet();
								}
							}
						});
					}
					
					// Set even when not waiting, so later calls never register listeners.
					this.initialized = true;
				}
			}
		}

		// The check and the release run under the lock that discoveryComplete holds, so a last
		// discovery and this call do not walk and clear the listener list at the same time.
		synchronized(this.listenerLock){
			// Start the daemon either if not waiting for a stable distribution or if the discovery has completely applied on all pivots
			final boolean canStart = !this.waitForStableDistibution || this.missingDiscoveries.get() == 0;
			// With nothing to wait for, or no pivot distributed, the count is 0 and the daemon starts
			// on the first call.
			if(canStart){
				this.daemon.start();
				
				// Discovery applied on all pivots, unregister all distribution listeners in order to release the allocated memory
				for(final RepositoryQueryCubeListener listener : this.distributionListeners){
					// Removes the listener from its pivot so no further discovery callbacks reach this
					// starter.
					listener.unregister();
				}
				this.distributionListeners.clear();
			}
		}
	}
	
	protected class RepositoryQueryCubeListener extends QueryCubeListener {

		/**
		 * Cleared by disable() for pivots whose discovery was already applied at registration.
		 */
		protected boolean isValid = true;
		
		public RepositoryQueryCubeListener(IMultiVersionDistributedActivePivot mvPivot) {
			super(mvPivot);
		}

		@Override
		protected void discoveryComplete(){
			synchronized (RepositoryDaemonDistributionAwareStarter.this.listenerLock) {
				// If the callback is enabled and this was the last pending discovery,
				// start the daemon
				if(this.isValid && RepositoryDaemonDistributionAwareStarter.this.waitForStableDistibution && RepositoryDaemonDistributionAwareStarter.this.missingDiscoveries.decrementAndGet() == 0){
					RepositoryDaemonDistributionAwareStarter.this.startDaemon();
				}
			}
		}

		/**
		 * Unregister the current listener from the discovery registration list
		 */
		public void unregister(){
			this.mvPivot.getListeners().remove(this);
		}

		/**
		 * Disable the callback
		 */
		public void disable(){
			this.isValid = false;
		}
	}
}
