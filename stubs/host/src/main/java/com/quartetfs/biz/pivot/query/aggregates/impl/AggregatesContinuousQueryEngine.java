/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.query.aggregates.impl;

import com.quartetfs.biz.pivot.IActivePivot;
import com.quartetfs.biz.pivot.ILocation;
import com.quartetfs.biz.pivot.IMultiVersionActivePivot;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IMeasuresProvider;
import com.quartetfs.biz.pivot.cube.hierarchy.measures.IPostProcessorCreationContext;
import com.quartetfs.biz.pivot.postprocessing.IPostProcessor;
import com.quartetfs.biz.pivot.query.aggregates.IAggregatesContinuousHandler;
import com.quartetfs.biz.pivot.query.aggregates.IAggregatesContinuousQueryEngine;
import com.quartetfs.biz.pivot.query.aggregates.IImpact;
import com.quartetfs.biz.pivot.query.aggregates.IStream;
import com.quartetfs.fwk.QuartetException;
import com.quartetfs.fwk.Registry;
import com.selsaren.multiversion.IEpoch;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/** A pivot's engine: creates post-processors, streams, handlers; queues impacts. */
public class AggregatesContinuousQueryEngine implements IAggregatesContinuousQueryEngine, IMeasuresProvider, IPostProcessorCreationContext {
	protected final IMultiVersionActivePivot pivot;
	protected final Map<IAggregatesContinuousHandler<?>, ILocation> handlers = new ConcurrentHashMap<>();
	public final BlockingQueue<IImpact> impacts = new LinkedBlockingQueue<>();

	public AggregatesContinuousQueryEngine(IMultiVersionActivePivot pivot) {
		this.pivot = pivot;
	}

	@Override
	public IActivePivot getActivePivot() {
		return pivot.getHead();
	}

	@Override
	public IMeasuresProvider getMeasuresProvider() {
		return this;
	}

	public IPostProcessor<?> createPostProcessor(String pluginKey, String name, Properties properties) throws QuartetException {
		IPostProcessor<?> postProcessor = Registry.getRegistry().getPlugin(IPostProcessor.class).valueOf(pluginKey, name, this);
		postProcessor.init(properties);
		return postProcessor;
	}

	public IStream<?> createStream(String pluginKey) {
		return Registry.getRegistry().getPlugin(IStream.class).valueOf(pluginKey, this, pivot);
	}

	/** Registers the handler KEY[argument] for the location. */
	public void register(String handlerKey, ILocation location, Properties properties) {
		int open = handlerKey.indexOf('[');
		handlers.put(Registry.getRegistry().getPlugin(IAggregatesContinuousHandler.class).valueOf(handlerKey.substring(0, open),
				pivot.getHead(), this, properties, handlerKey.substring(open + 1, handlerKey.length() - 1)), location);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> void receiveEvent(IStream<E> stream, E event, IEpoch epoch) {
		handlers.forEach((handler, location) -> {
			if (handler.getStreamKey().equals(stream.getType())) {
				impacts.add(((IAggregatesContinuousHandler<E>) handler).computeImpact(location, event));
			}
		});
	}
}
