package com.selsaren.repository.impl;

import com.selsaren.condition.ICondition;
import com.selsaren.condition.impl.BaseConditions;
import com.selsaren.distribution.IDistributedActivePivotVersion;
import com.selsaren.fwk.services.InternalServiceException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChunk;
import com.selsaren.repository.IDatastoreRepositoryCache;
import com.selsaren.repository.IDatastoreRepositoryCacheConfiguration;
import com.selsaren.repository.IParameterListener;
import com.selsaren.repository.IParameterStoreConfiguration;
import com.selsaren.repository.IPivotPointValue;
import com.selsaren.repository.IRepositoryResult;
import com.selsaren.repository.coordinates.ICoordinates;
import com.selsaren.repository.coordinates.IErasure;
import com.selsaren.repository.coordinates.impl.Erasure;
import com.selsaren.repository.coordinates.util.CoordinatesUtil;
import com.selsaren.repository.dto.PointValueDto;
import com.selsaren.source.IStoreMessageChannel;
import com.selsaren.store.IDatastore;
import com.selsaren.store.IDatastoreVersion;
import com.selsaren.store.query.impl.DatastoreQueryHelper;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.transaction.DatastoreTransactionException;
import com.selsaren.store.transaction.IDatastoreSchemaTransactionInformation;
import com.selsaren.store.transaction.ITransactionManager;
import com.quartetfs.biz.pivot.IActivePivotManager;
import com.quartetfs.biz.pivot.IActivePivotSchema;
import com.quartetfs.biz.pivot.IActivePivotVersion;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.definitions.ISelectionDescription;
import com.quartetfs.biz.pivot.impl.ActivePivotVersion;
import com.quartetfs.fwk.QuartetRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link IDatastoreRepositoryCache} implementation backed by an {@link IDatastore}. It uses
 * {@link IStoreMessageChannel} instances to perform point values insertions/removals to the {@link IDatastore}.
 */
public class DatastoreRepositoryCache implements IDatastoreRepositoryCache {
	
	protected static final Logger logger = Logger.getLogger(DatastoreRepositoryCache.class.getName());
	
	/**
	 * The ADD parameters topic used by the contribution {@link IStoreMessageChannel}.
	 */
	public static final String ADD_TOPIC_NAME = "Add_parameters";

	/**
	 * The REMOVE parameters topic used by the removal {@link IStoreMessageChannel}.
	 */
	public static final String REMOVE_TOPIC_NAME = "Remove_parameters";

	
	/**
	 * The repository cache configuration.
	 */
	protected final IDatastoreRepositoryCacheConfiguration config;
	
	/**
	 * The manager to use.
	 */
	protected IActivePivotManager apManager;
	
	/**
	 * The contribution channel.
	 */
	protected IStoreMessageChannel<String, Object> contributionChannel;
	
	/**
	 * The removal channel.
	 */
	protected IStoreMessageChannel<String, Object> removalChannel;
	
	/**
	 * The {@link ContinuousSelectionManager} to use.
	 */
	protected ContinuousSelectionManager csManager = null;
	
	/**
	 * The {@link ParameterQueryManager} to use.
	 */
	protected ParameterQueryManager queryManager = null;
	
	/**
	 * The transaction manager to use.
	 */
	protected ITransactionManager tm = null;

	/**
	 * The stores to consider in a transaction.
	 */
	protected String[] storesInTransaction;

	/**
	 * Internal flag to check whether this class as been initialized.
	 */
	protected volatile boolean initialized = false;
	
	
	/**
	 * Creates a {@link DatastoreRepositoryCache} instance from the specified
	 * configuration.
	 * @param configuration the repository cache configuration
	 */
	public DatastoreRepositoryCache(IDatastoreRepositoryCacheConfiguration configuration) {
		this.config = configuration;
	}
	
	
	/**
	 * Inits this service internals.
	 */
	protected synchronized void init() {
		if (!initialized) {
			apManager = config.getActivePivotManager();
			
			queryManager = createQueryManager(config.getParameterStoreConfiguration());
			csManager = createContinuousSelectionManager(config.getDatastore(), config.getParameterStoreConfiguration());
			
			// Channels
			this.contributionChannel = config.getContributionChannel();
			this.removalChannel = config.getRemovalChannel();
			
			this.tm = config.getDatastore().getTransactionManager();
		
			//=========================================================================================================
			// If we have to use isolated transactions (on the point value cache stores only), then the storesInTransaction
			// array will only contain the name of the repository cache store
			// Otherwise all the base stores are considered in the transaction
			//=========================================================================================================
			Set<String> storesForTransaction = new HashSet<String>();
			// When transactions are not isolated, the base store of every schema that has a
			// datastore selection joins each cache transaction. The set merges base stores shared
			// by several schemas.
			if (!config.useIsolatedTransactions()) {
				for (IActivePivotSchema schema : apManager.getSchemas().values()) {
					ISelectionDescription datastoreSelection = schema.getDescription().getDatastoreSelection();
					if (datastoreSelection != null) {
						storesForTransaction.add(datastoreSelection.getBaseStore());				
					}
				}
			}
			// The parameter store is added in both modes, so storesInTransaction always holds at
			// least this one name.
			storesForTransaction.add(config.getParameterStoreConfiguration().getStoreName());
			storesInTransaction = storesForTransaction.toArray(new String[0]);
			
			// The flag is set only after every field is assigned. Later calls to init do nothing.
			initialized = true;
		}
	}
	
	
	/**
	 * Inits this instance iff it is not already initalized.
	 * This methods can be called by any public methods of this service in order to guarantee
	 * data consistency.
	 */
	protected void initIfNecessary() {
		// The check outside the lock avoids synchronizing once initialized. init repeats the check
		// under its own lock.
		if (!initialized) {
			init();
		}
	}
	
	@Override
	public void clear() throws ServiceException {
		// BaseConditions.TRUE matches every row, so this clears the entries of all pivots. The
		// null pivot only changes the wording of the error messages.
		doClear(null, BaseConditions.TRUE);
	}

	@Override
	public void clear(String pivot) throws ServiceException {
		// Only rows whose pivot field equals the given pivot id are removed.
		doClear(pivot, BaseConditions.Equal(config.getParameterStoreConfiguration().getPivotFieldName(), pivot));
	}

	/**
	 * Removes the entries of this cache matching the specified condition.
	 * @param pivot the target pivot
	 * @param removeWhereCondition the condition to consider
	 */
	protected void doClear(String pivot, ICondition removeWhereCondition) {
		initIfNecessary();
		
		try {
			// The transaction covers every store in storesInTransaction. When transactions are not
			// isolated, this includes the base stores, not only the parameter store.
			tm.startTransaction(storesInTransaction);
		} catch (DatastoreTransactionException ex1) {
			throw new InternalServiceException("Cannot start transaction on stores " + Arrays.toString(storesInTransaction), ex1);
		}
		try {
			tm.removeWhere(config.getParameterStoreConfiguration().getStoreName(), removeWhereCondition);
		} catch (Exception e) {
			// If the rollback also fails, the removal error is only logged and the rollback error
			// is thrown. Otherwise the removal error is wrapped and thrown after a clean rollback.
			try {
				tm.rollbackTransaction();
			} catch (Exception ex) {
				String logMessage = pivot!=null ?
									"An exception occurred when clearing the repository cache for pivot " + pivot + ". Try to rollback the transaction" :
									"An exception occurred when clearing the repository cache. Try to rollback the transaction";
				logger.log(Level.WARNING, logMessage, e);
				throw new InternalServiceException("An exception occurred when rollingback the transaction", ex);
			}
			
			String message = pivot!=null ?
					"An exception occurred when clearing the repository cache for pivot " + pivot :
					"An exception occurred when clearing the repository cache";
			throw new InternalServiceException(message, e);
		}
		
		try {
			// A commit failure is wrapped and thrown without a rollback attempt.
			tm.commitTransaction();
		} catch (Exception e) {
			String message = pivot!=null ?
					"An exception occurred during the clear operation for pivot " + pivot :
					"An exception occurred during the clear operation";
			throw new InternalServiceException(message, e);
		}
	}
	

	@Override
	public IRepositoryResult get(IActivePivotVersion pivot, String parameterId, ICoordinates coordinate) {
		initIfNecessary();
		return get(pivot.getId(), parameterId, coordinate, retrieveTargetDatastoreVersion(pivot));
	}
	
	/**
	 * Returns the {@link IDatastoreVersion} to use when querying the underlying {@link IDatastore}.
	 * @param pivot the target pivot
	 * @return The dsv.
	 */
	protected IDatastoreVersion retrieveTargetDatastoreVersion(IActivePivotVersion pivot) {
		// Distributed versions read the datastore head. Any other version must be an
		// ActivePivotVersion, and it reads the datastore version matching that pivot version.
		if (pivot instanceof IDistributedActivePivotVersion) {
			return config.getDatastore().getHead();
		} else {
			return ((ActivePivotVersion) pivot).retrieveMatchingDatastore();
		}
	}

	@Override
	public IRepositoryResult get(String pivot, String parameterId, ICoordinates coordinate, IDatastoreVersion dv) {
		initIfNecessary();
		return queryManager.get(pivot, parameterId, coordinate, dv);
	}
	
	@Override
	public IRepositoryResult get(String pivot, String parameterId, ICoordinates coordinate) {
		initIfNecessary();
		// The named pivot is looked up and its head version is used. The lookup result is used
		// directly, so the pivot must be registered with the manager.
		IMultiVersionActivePivot targetPivot = apManager.getActivePivots().get(pivot);
		IActivePivotVersion targetPivotVersion = targetPivot.getHead();
		return get(targetPivotVersion, parameterId, coordinate);
	}
	
	/**
	 * Synchronized, so this instance runs only one contribution transaction at a time.
	 */
	@Override
	public synchronized IDatastoreSchemaTransactionInformation insertData(Collection<? extends IPivotPointValue> toAdd, Collection<? extends IPivotPointValue> toRemove) {
		initIfNecessary();
		
		try {
			tm.startTransaction(storesInTransaction);
			try {
				// To add
				if (toAdd != null && !toAdd.isEmpty()) {
					IMessage<String, Object> message = contributionChannel.newMessage(ADD_TOPIC_NAME);
					IMessageChunk<Object> chunk = message.newChunk();
					for (IPivotPointValue pv : toAdd) {
						// Each added point records its wildcard combination in the query buckets
						// before it is appended. get only searches combinations recorded here.
						queryManager.fillBuckets(pv);
						
						// append returns false when the chunk is full. The full chunk is attached,
						// a new one is started, and the point is retried. A point that does not
						// fit even an empty chunk aborts the whole transaction.
						if (!chunk.append(pv)) {
							message.append(chunk);
							chunk = message.newChunk();
							if (!chunk.append(pv)) {
								throw new QuartetRuntimeException("Cannot contribute point value " + pv + " to the contribution channel");
							}
						}
					}
					// The last, partly filled chunk is attached. The message is sent once, after
					// all points are chunked.
					message.append(chunk);
					contributionChannel.send(message);
				}
	
				// And now to delete
				if (toRemove != null && !toRemove.isEmpty()) {
					IMessage<String, Object> message = removalChannel.newMessage(REMOVE_TOPIC_NAME);
					IMessageChunk<Object> chunk = message.newChunk();
					for (IPivotPointValue pv : toRemove) {
						if (!chunk.append(pv)) {
							message.append(chunk);
							chunk = message.newChunk();
							if (!chunk.append(pv)) {
								throw new QuartetRuntimeException("Cannot contribute point value " + pv + " to the removal channel");
							}
						}
					}
					message.append(chunk);
					removalChannel.send(message);
				}
			} catch (Exception e) {
				// Any failure while building or sending rolls back the transaction. A
				// DatastoreTransactionException from the rollback itself reaches the outer catch.
				tm.rollbackTransaction();
				throw new QuartetRuntimeException("An exception occurred when contributing points values to the datastore. Transaction rolledback", e);
			}
			// With null or empty collections, an empty transaction is still started and committed.
			return tm.commitTransaction();
		} catch (DatastoreTransactionException ex) {
			throw new QuartetRuntimeException("An exception occurred when contributing points values to the datastore ", ex);
		}
	}
	
	
	@Override
	public void addListener(IParameterListener listener) {
		initIfNecessary();
		csManager.addListener(listener);
	}

	@Override
	public void removeListener(IParameterListener listener) {
		initIfNecessary();
		csManager.removeListener(listener);
		
	}
	
	
	/**
	 * Creates the {@link ContinuousSelectionManager} instance to use. Intended to be overriden by sub-classes
	 * in order to support custom point values implementations.
	 * 
	 * @param ds the datastore.
	 * @param storeConfiguration the store configuration
	 * 
	 * @return The continuous selection manager.
	 */
	protected ContinuousSelectionManager createContinuousSelectionManager(IDatastore ds, IParameterStoreConfiguration storeConfiguration) {
		return new ContinuousSelectionManager(ds, storeConfiguration);
	}
	
	/**
	 * Creates the {@link ParameterQueryManager} instance to use. Intended to be overriden by sub-classes
	 * in order to support custom point values implementations.
	 * 
	 * @param storeConfig the store configuration.
	 * 
	 * @return The query manager.
	 */
	protected ParameterQueryManager createQueryManager(IParameterStoreConfiguration storeConfig) {
		return new ParameterQueryManager(storeConfig);
	}
	
	
	/**
	 * An {@link ICoordinates} implementation that is bound to a point value and can have its wildcards mutated.
	 *
	 */
	protected static class MutableCoordinates implements ICoordinates {
		
		/**
		 * The underlying coordinates.
		 */
		protected final ICoordinates underlying;
		
		/**
		 * The sorted levels.
		 */
		protected final List<String> levels;
		
		/**
		 * The current wildcards levels.
		 */
		protected List<String> wildcardedLevels;		
		
		/**
		 * This instance hash code.
		 */
		protected int hashCode;

		/**
		 * Creates a {@link MutableCoordinates} instance from the specified {@link ICoordinates}
		 * @param underlying the underlying coordinates
		 */
		public MutableCoordinates(ICoordinates underlying) {
			this.underlying = underlying;
			
			// The levels are copied before sorting, so the underlying list is never reordered.
			// getLevels then always returns the STRING_COMPARATOR order.
			List<String> copy = new ArrayList<>(this.underlying.getLevels());
			Collections.sort(copy, CoordinatesUtil.STRING_COMPARATOR);
			this.levels = copy;
		}
		
		
		/**
		 * Sets the wildcards levels for this coordinates.
		 * @param levels the wildcards levels
		 */
		public void setWildcardedLevels(List<String> levels) {
			// The list is kept by reference, not copied. The hash is recomputed because members
			// depend on the wildcards. This must be called before getMember, since
			// wildcardedLevels starts as null.
			this.wildcardedLevels = levels;
			this.hashCode = CoordinatesUtil.hashCode(this);
		}
		

		@Override
		public String getMember(String level) {
			// A wildcarded level reports "*" whatever the underlying member is.
			if (this.wildcardedLevels.contains(level)) {
				return ICoordinates.WILDCARD;
			}
			else {
				return this.underlying.getMember(level);
			}
		}

		@Override
		public List<String> getLevels() {
			return this.levels;
		}
	
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (obj instanceof ICoordinates) {
				return CoordinatesUtil.equals(this, (ICoordinates) obj);
			}
			return false;
		}
	
		@Override
		public String toString() {
			return CoordinatesUtil.toString(this);
		}


		@Override
		public int hashCode() {
			// This is the hash cached by the last setWildcardedLevels call. It is 0 before the
			// first call.
			return this.hashCode;
		}
	}
	


	
	/**
	 * Class used to order wildcards levels lists according to the position of their levels
	 * in the sorted levels names.
	 *
	 */
	protected static class WildcardsComparator implements Comparator<List<String>> {

		/**
		 * The sorted levels names.
		 */
		protected final List<String> sortedLevels;
		
		/**
		 * Creates a {@link WildcardsComparator} instance.
		 * @param pvLevels the levels names.
		 */
		public WildcardsComparator(List<String> pvLevels) {
			sortedLevels = new ArrayList<>(pvLevels);
			Collections.sort(sortedLevels, CoordinatesUtil.STRING_COMPARATOR);
		}
		
		@Override
		public int compare(List<String> o1, List<String> o2) {
			// Null lists sort first. Integer.MAX_VALUE is only a marker meaning both lists are
			// non-null.
			int nullResult = doNullCheck(o1, o2);
			if (nullResult== Integer.MAX_VALUE) {
				if (o1.equals(o2)) {
					return 0;
				}
				else {
					// Lists are compared position by position using each level's index in
					// sortedLevels. With sortedLevels [a, b, c], [a, c] compared to [b, c] gives 0
					// < 1, so -1. A level absent from sortedLevels has index -1 and sorts before
					// known levels. The loop runs over o1's length, which is safe here because one
					// bucket only holds lists of equal size.
					for (int i = 0; i < o1.size(); i++) {
						int idx1 = sortedLevels.indexOf(o1.get(i));
						int idx2 = sortedLevels.indexOf(o2.get(i));
						if (idx1 <idx2) {
							return -1;
						}
						else if (idx1 >idx2) {
							return 1;
						}
					}
					return 0;
				}
			}
			return nullResult;
		}

		/**
		 * Performs <code>null</code> checking and returns a suitable comparison integer value
		 * or <code>Integer.MAX_VALUE</code> if both objects are not <code>null</code>
		 * 
		 * @param o1 first object to compare
		 * @param o2 second object to compare
		 * @return a suitable comparison integer value or <code>Integer.MAX_VALUE</code> if both objects are not <code>null</code>
		 */
		protected int doNullCheck(List<String> o1, List<String> o2) {
			if (o1 == null) {
				if (o2 == null) {
					return 0;
				} else {
					return -1;
				}
			}

			if (o2 == null) {
				return 1;
			}

			return Integer.MAX_VALUE;
		}		
	}
	
	
	/**
	 * An helper class used to manage querying to the underlying {@link IDatastore}.
	 *
	 */
	protected static class ParameterQueryManager {
		
		/**
		 * The store configuration.
		 */
		protected final IParameterStoreConfiguration storeConfiguration;
		
		/**
		 * buckets organized as follow:
		 *   pivot+parameter+erasure -> (wcl.size() -> (wcl -> {erasure}))
		 */
		protected final ConcurrentMap<String, ConcurrentMap<Integer, ConcurrentSkipListMap<List<String>, IErasure>>> buckets;
		
		/**
		 * Lock used when initializing point values query by key.
		 */
		protected final Object queryLock = new Object();
		
		/**
		 * The compiled point value query.
		 */
		protected DatastoreQueryHelper.CompiledGetByPrimaryIndexQuery pointValueQuery = null;
		
		
		/**
		 * Creates a {@link ParameterQueryManager} instance.
		 * @param storeConfiguration the underlying store.
		 */
		public ParameterQueryManager(IParameterStoreConfiguration storeConfiguration) {
			this.storeConfiguration = storeConfiguration;
			this.buckets = new ConcurrentHashMap<>();
		}
		
		
		/**
		 * Retrieve the {@link IRepositoryResult} matching the specified parameters.
		 * @param pivot the target pivot
		 * @param parameterId the parameter id
		 * @param coordinate the target coordinates
		 * @param dv the dsv to use
		 * 
		 * @return The repository result.
		 */
		public IRepositoryResult get(String pivot, String parameterId, ICoordinates coordinate, IDatastoreVersion dv) {
			// The by-key query is compiled once, lazily, with the version of the first caller.
			// Later calls reuse it and pass their own version to run.
			if (pointValueQuery == null) {
				synchronized (queryLock ) {
					if (pointValueQuery == null) {
						// The selected fields are exactly the four read back by buildResult.
						pointValueQuery = DatastoreQueryHelper.createGetByKeyQuery(dv, storeConfiguration.getStoreName(), Arrays.asList(getSelection()));
					}
				}
			}
			
			List<String> levels = coordinate.getLevels();
			IErasure erasure = Erasure.create(levels);
			
			MutableCoordinates coordinateForQueries = new MutableCoordinates(coordinate);
			// This key must be built the same way as in fillBucket, or lookups never find the
			// filled buckets.
			ConcurrentMap<Integer, ConcurrentSkipListMap<List<String>, IErasure>> availableBuckets = buckets.get(pivot + parameterId + erasure);			
			/*
			 * Iterate over all the buckets
			 */
			if (availableBuckets != null) {
				// Buckets are tried from 0 wildcards (exact coordinates) up to all levels
				// wildcarded, and the first stored match is returned. Fewer wildcards therefore
				// always win. Within one size, WildcardsComparator order decides.
				for (int i=0; i <= levels.size(); i++) {
					ConcurrentSkipListMap<List<String>, IErasure> wildCardsBucket = availableBuckets.get(i);
					
					if (wildCardsBucket != null && !wildCardsBucket.isEmpty()) {
						/*
						 * Run it for each available wildcards combination (bucket is an ordered map).
						 */
						for (Map.Entry<List<String>, IErasure> entry : wildCardsBucket.entrySet()) {
							coordinateForQueries.setWildcardedLevels(entry.getKey());
							
							// The key values are passed in this fixed order to the compiled by-key
							// query.
							IRecordReader result = pointValueQuery.run(dv, new Object[] {pivot, parameterId, coordinateForQueries, erasure, entry.getValue()});
							if (result != null) {
								return buildResult(result);
							}
						}
					}
				}
			}
			
			// Null when nothing was ever bucketed for this key, or when no combination matches a
			// stored row.
			return null;
			
		}
		
		/**
		 * Returns the fields that should be selected when querying the underlying {@link IDatastore}.
		 * @return The reader selection fields.
		 */
		protected String[] getSelection() {
			return new String[] {
					this.storeConfiguration.getKeyPointValueIdFieldName(),
					this.storeConfiguration.getKeyAuditIdFieldName(),
					this.storeConfiguration.getValueFieldName(),
					this.storeConfiguration.getExpirationFieldName()
			};
			
		}
	

		/**
		 * Builds an {@link IRepositoryResult} from the specified {@link IRecordReader}.
		 * @param reader the record reader
		 * @return The repository result.
		 */
		protected IRepositoryResult buildResult(IRecordReader reader) {
			// The value field must hold a Double and the other three fields Longs. The id and
			// audit id are unboxed, so they must not be null.
			Double value = (Double) reader.read(this.storeConfiguration.getValueFieldName());
			Long expiration = (Long) reader.read(this.storeConfiguration.getExpirationFieldName());
			
			Long pointValueId = (Long) reader.read(this.storeConfiguration.getKeyPointValueIdFieldName());
			Long auditId = (Long) reader.read(this.storeConfiguration.getKeyAuditIdFieldName());
			
			return new RepositoryResult(new PointValueDto.KeyDto(pointValueId, auditId), value, expiration);
		}
	
		/**
		 * Adds the specified point value to the internal buckets.
		 * @param enrichedPointValue the point value to add
		 */
		public void fillBuckets(IPivotPointValue enrichedPointValue) {
			ICoordinates coords = enrichedPointValue.getCoordinates();
			List<String> levels = coords.getLevels();
			IErasure erasure = Erasure.create(levels);
			 
			List<String> wildCardLevels = extractAndSortWildCardLevels(coords);
			IErasure wildcardErasure = Erasure.create(wildCardLevels);
			
			fillBucket(enrichedPointValue.getPivotId(), enrichedPointValue.getName(), 
					levels, erasure,
					wildCardLevels, wildcardErasure);
		}
		
		/**
		 * Simply add an erasure to the {@link #buckets} map. This method is thread-safe.
		 * 
		 * @param pivot the target pivot
		 * @param parameter the parameter id
		 * @param levels the target entry point levels.
		 * @param erasure the erasure
		 * @param wildCardsLevels the wildcards levels
		 * @param wildCardErasure the erasure of the wildcards levels
		 */
		protected void fillBucket(String pivot, String parameter, List<String> levels, IErasure erasure, List<String> wildCardsLevels, IErasure wildCardErasure) {
			String key = pivot + parameter + erasure;
			
			ConcurrentMap<Integer, ConcurrentSkipListMap<List<String>, IErasure>> bucketsForErasure = buckets.get(key);
			// If two threads race, the loser of putIfAbsent adopts the winner's map, so all
			// fillers share one map per key.
			if (bucketsForErasure == null) {
				bucketsForErasure = new ConcurrentHashMap<>();
				ConcurrentMap<Integer, ConcurrentSkipListMap<List<String>, IErasure>> previous
					= buckets.putIfAbsent(key, bucketsForErasure);
		
				if (previous != null) {
					bucketsForErasure = previous;
				}
			}

			int wildCardKey = wildCardsLevels.size();
			ConcurrentSkipListMap<List<String>, IErasure> wildCardBuckets = bucketsForErasure.get(wildCardKey);
			if (wildCardBuckets == null) {
				// The comparator takes its level order from the first point of this key. Every
				// point under the same key has the same erasure of levels.
				wildCardBuckets = new ConcurrentSkipListMap<>(new WildcardsComparator(levels));
				ConcurrentSkipListMap<List<String>, IErasure> previous
					= bucketsForErasure.putIfAbsent(wildCardKey, wildCardBuckets);
				
				if (previous != null) {
					wildCardBuckets = previous;
				}
			}
			
			// An existing entry for the same wildcard combination is kept.
			wildCardBuckets.putIfAbsent(wildCardsLevels, wildCardErasure);
		}
	}
	

	/**
	 * Extracts and sorts the specified coordinates wildcards.
	 * @param coords the target coordinates.
	 * @return The sorted wildcards levels.
	 */
	public static List<String> extractAndSortWildCardLevels(ICoordinates coords) {
		List<String> wildcardLevels = new ArrayList<>();
		
		for (String level : coords.getLevels()) {
			String coord = coords.getMember(level);
			// Only members exactly equal to "*" count as wildcards. Null members are skipped.
			if (coord != null) {
				if (coord.equals(ICoordinates.WILDCARD)) {
					wildcardLevels.add(level);
				}
			}
		}
		
		// The sort uses the same comparator as MutableCoordinates levels, so bucket keys and
		// sorted levels share one order.
		Collections.sort(wildcardLevels, CoordinatesUtil.STRING_COMPARATOR);
		return wildcardLevels;
	}
}
