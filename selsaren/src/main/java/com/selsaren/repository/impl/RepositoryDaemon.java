package com.selsaren.repository.impl;

import com.activeviam.lic.impl.Licensing;
import com.selsaren.repository.IRepositoryDaemonActions;

import java.net.ConnectException;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.ProcessingException;

/**
 * This class runs the poling actions, that is to say updating the cache when Repository
 * has new records. These actions are run in a scheduled mode, in background, regularly.
 *
 *
 */
public class RepositoryDaemon implements Runnable {

	/** Logger */
	protected static final Logger logger = Logger.getLogger(RepositoryDaemon.class.getName());

	/** Property name for setting this daemon's polling period */
	public static final String POLL_PERIOD_PROPERTY = "repository.poll.period";
	/** Property name for setting this daemon's max polling period */
	public static final String MAX_POLL_PERIOD_PROPERTY = "repository.poll.period.max";
	/** Property name for setting this daemon's logging threshold */
	public static final String LOGGING_THRESHOLD_PROPERTY = "repository.poll.log.threshold";
	/** Property name for making the daemon wait for a stable distribution */
	public static final String WAIT_STABLE_DISTRIBUTION = "repository.daemon.waitStableDistribution";

	/** Default value for the initial period between executions of the poling actions */
	public static final long DEFAULT_INITIAL_PERIOD = 1000;

	/** Default value for the maximal period between executions of the poling actions */
	public static final long DEFAULT_MAX_PERIOD = 60000;

	/** Default value for the dedicated logger frequency: if &gt; 1, only 1 message out of this number of failures is logged */
	public static final int DEFAULT_LOGGING_THRESHOLD = 10;

	/** Scheduler to call {@link RepositoryDaemon#run}. */
	public static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(action -> {
		// Daemon thread, so a pending poll never keeps the JVM alive. The scheduler is static and
		// single-threaded: the iterations of every RepositoryDaemon instance run one after another
		// on this thread.
		Thread t = new Thread(action, RepositoryDaemon.class.getSimpleName());
		t.setDaemon(true);
		return t;
	});

	/** Contains the logic which will be executed during each iteration */
	protected IRepositoryDaemonActions actions;

	/** Time in milliseconds to wait between each execution of the action if the previous one succeeded */
	protected final long initPeriod;

	/** Max time in milliseconds to wait between each execution of the action */
	protected final long maxPeriod;

	/** Threshold for log messages about failure of execution. Will hide most log messages when failures persists
	 * to avoid log contention. */
	protected final int loggingThreshold;

	/** Time in milliseconds to wait between each execution of the action (actual value, depends on failures count) */
	protected long actualPeriod;

	/**
	 * Number of consecutive failures
	 */
	protected int failureCount = 0;

	/** Server polling task */
	protected volatile ScheduledFuture<?> execution = null;

	/** Whether the daemon is stopped. Set to false on call to {@link RepositoryDaemon#start}. */
	protected AtomicBoolean isStopped = new AtomicBoolean(true);

	/**
	 * Constructor with given actions and polling periods.
	 * @param actions the actions to run at each iteration
	 * @param initPeriod the initial period between two executions
	 * @param maxPeriod the maximal period between two executions
	 * @param logThreshold the logging threshold. If &gt; 1, only 1 message out of this number of failures is logged
	 */
	public RepositoryDaemon(IRepositoryDaemonActions actions, long initPeriod, long maxPeriod, int logThreshold) {
		// logThreshold must not be 0, because handleFailedRun takes the failure count modulo it.
		// An initPeriod of 0 or less makes start() refuse to schedule.
		this.actions = actions;
		this.initPeriod = initPeriod;
		this.actualPeriod = initPeriod;
		this.maxPeriod = maxPeriod;
		this.loggingThreshold = logThreshold;
	}

	/**
	 * Preloads the cache prior to starting this daemon. Must be performed before {@link #start()}.
	 * <p>
	 * Provided parameters can be defined with a suffix wildcard, for instance "/eur/*" is acceptable
	 * and will intercept fact definition like "/eur/depo/bid"
	 * </p>
	 * @param parameters the parameters to watch
	 * @throws IllegalStateException if the daemon has already been started
	 * @throws IllegalArgumentException if the parameters set is null or empty
	 */
	public synchronized void preloadCache(Set<String> parameters) throws IllegalStateException, IllegalArgumentException {
		// Blocks the caller until fillCache succeeds, sleeping actualPeriod between attempts with
		// the same doubling back-off as the polling loop. An interruption ends the retries without
		// a successful fill, and the period and failure count are still reset below.
		if (parameters == null || parameters.isEmpty()) {
			throw new IllegalArgumentException("No parameters provided");
		} else if (isStopped.get()) {
			// Identify all watched parameters and enable their fetching
			for (String parameter : parameters) {
				actions.watch(parameter);
			}
			boolean successfulInit = false;
			do {
				try {
					actions.fillCache();
					successfulInit = true;
				} catch (Throwable t) {
					handleFailedRun(t);
					try {
						// Wait before retrying
						Thread.sleep(actualPeriod);
					} catch (InterruptedException ie) {
						logger.info("Preloading of Repository cache interrupted (message: " + ie.getMessage() + "). Giving up preloading");
						successfulInit = true;
					}
				}
			} while (!successfulInit);

			executeAfterActions();
		} else {
			throw new IllegalStateException("Cannot initialize the cache while the daemon is already started");
		}
	}

	@Override
	public void run() {
		// The task this iteration runs as, or null when it started before start() stored it
		final ScheduledFuture<?> current = execution;
		// When the actions cannot run yet, the iteration is skipped without counting a failure, so
		// the period stays unchanged.
		if (!isStopped.get()) {
			try {
				if (!actions.canRun()) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Cannot run actions as they are not currently ready");
					}
				} else {
					runActions();
					executeAfterActions();
				}
			} catch (Throwable ex) {
				// Every throwable is caught here, because one escaping would skip the rescheduling
				// below and end the polling chain.
				handleFailedRun(ex);
			}
		}

		if (!isStopped.get() && (current == null || !current.isCancelled())) {
			// A one-shot reschedule rather than a fixed-rate task, so that each delay follows the
			// current back-off. The stopped flag is checked again because stop() may have run
			// during this iteration, and an iteration that stop() cancelled leaves the polling to
			// the task that a later start() scheduled.
			execution = SCHEDULER.schedule(this, actualPeriod, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Runs the actions to perform during the daemon iteration
	 */
	protected void runActions() {
		actions.fillCache();
	}

	/**
	 * reset the period to its initial value and set the failure count back to 0
	 */
	protected void executeAfterActions() {
		actualPeriod = initPeriod;	// Reset polling period
		failureCount = 0;			// reset failure count
	}

	/**
	 * Updates internal state according to the provided error.
	 *
	 * @param t  the error to handle
	 */
	protected void handleFailedRun(Throwable t) {
		failureCount++;
		// With the defaults, failures 1 to 6 give periods of 2000, 4000, 8000, 16000, 32000 and
		// then 60000 ms (64000 capped). The period stays there until a success resets it.
		actualPeriod = Math.min(maxPeriod, 2 * actualPeriod); //  increase period up to max period in order to allow the daemon to recover
		//always log in debug mode
		final Level logLevel = (failureCount == 1 || (failureCount % loggingThreshold) == 0)? Level.INFO : Level.FINE;
		if (logger.isLoggable(logLevel)) {
			logFailure(t, logLevel);
		}
	}

	/** Starts the repository poling loop. This method should be called only once and then after {@link #stop()} was called.
	 */
	public void start() {
		if (Licensing.getLicense().getActiveMonitorlEnabled()) {
			if (actualPeriod > 0) {
				// compareAndSet lets only one of several concurrent callers schedule the loop, so
				// start() needs no lock.
				final boolean previousStateIsStopped = isStopped.compareAndSet(true, false);
				if (!previousStateIsStopped){
					log(Level.FINE, null, null, "Repository daemon already started");
				} else {
					// Polling actions are scheduled. If they have already been initialized this is fine
					execution = SCHEDULER.schedule(this, 1, TimeUnit.MILLISECONDS);
					log(Level.FINE, null, null, "Repository daemon started");
				}

			} else {
				// Negative period: daemon will not be executed
				log(Level.INFO, null, null, "Repository daemon is disabled because the " + POLL_PERIOD_PROPERTY + " is negative.");
			}
		} else {
			log(Level.WARNING, null, null, "Repository daemon is not allowed by your license. ActiveMonitor features are disabled.");
		}

	}

	/** Stops the poling server, as soon as its current execution threads are killed.
	 * The polling service can then be restarted with {@link #start()}.*/
	public synchronized void stop() {
		final boolean previouslyRunning = isStopped.compareAndSet(false, true);
		if (previouslyRunning) {
			if (execution != null) {
				// cancel(true) may interrupt an iteration in progress; that iteration then sees
				// isStopped and does not reschedule.
				execution.cancel(true);
				execution = null;
			}
			log(Level.FINE, null, null, "Repository daemon stopped");
		} else {
			log(Level.FINE, null, null, "Repository daemon already stopped");
		}
	}

	/**
	 * Indicates if the polling actions have been started or not
	 *
	 * @return true if started, false otherwise
	 */
	public boolean isStarted() {
		return !isStopped.get();
	}

	/** Handles an exception when fetching modifications from a Repository server.
	 * This is called internally when an execution fails.
	 * @param cause the exception thrown by the server
	 * @param level the level to log at
	 */
	protected void logFailure(Throwable cause, Level level) {
		if (isConnectionError(cause)) {
			log(level, null, null, "Repository Cache Dameon execution failed since it could not connect to Repository. Retrying in " + actualPeriod + " ms. Message: " + cause);
		} else {
			log(level, cause, null, "Repository Cache Dameon execution failed because of an exception. Retrying in " + actualPeriod + " ms.");
		}
	}

	/**
	 * Returns true if one of the causes of the exception is a connection error.
	 *
	 * @param cause   the exception thrown by the server
	 * @return true if one of the causes of the exception is a connection error, false otherwise
	 */
	protected boolean isConnectionError(Throwable cause) {
		// Walks the cause chain, so cause must not be null. Any ProcessingException counts as a
		// connection error, whatever its own cause.
		while (!(cause instanceof ConnectException) && !(cause instanceof ProcessingException)) {
			if (null == (cause = cause.getCause())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Logs a message with an optional throwable.
	 *
	 * @param logLevel  the severity level of the message to log
	 * @param cause     the throwable to log with the message
	 * @param bundle    bundle-name - can be null
	 * @param template  the message template
	 * @param params    the parameters to format in the details
	 * @see Logger#log(Level, String, Throwable)
	 * @see Logger#log(Level, String)
	 */
	protected void log(Level logLevel, Throwable cause, String bundle, String template, Object... params) {
		if (cause != null) {
			logger.log(logLevel, template, cause);
		} else {
			logger.log(logLevel, template);
		}
	}
}
