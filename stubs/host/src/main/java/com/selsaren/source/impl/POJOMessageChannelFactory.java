/* Stand-in for the host engine: only what the project calls. */
package com.selsaren.source.impl;

import com.selsaren.msg.IColumnCalculator;
import com.selsaren.msg.IMessage;
import com.selsaren.msg.IMessageChunk;
import com.selsaren.source.IStoreMessageChannel;
import com.selsaren.store.IDatastore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates channels that turn each object of their messages into a record of their store, each field
 * computed by the calculated column of that name set for the message topic and the store.
 */
public class POJOMessageChannelFactory {
	/** The number of objects a chunk holds. */
	public static final int CHUNK_SIZE = 4;

	protected final IDatastore datastore;
	protected final Map<List<String>, List<IColumnCalculator<Object>>> columns = new ConcurrentHashMap<>();

	public POJOMessageChannelFactory(IDatastore datastore) {
		this.datastore = datastore;
	}

	public void setCalculatedColumns(String topic, String store, List<IColumnCalculator<Object>> columns) {
		this.columns.put(List.of(topic, store), columns);
	}

	/** @return a channel handing the records of the store to the publisher when a message is sent */
	public IStoreMessageChannel<String, Object> createChannel(String topic, String store, TuplePublisher publisher) {
		return new IStoreMessageChannel<String, Object>() {
			@Override
			public IMessage<String, Object> newMessage(String messageTopic) {
				return new Message(messageTopic);
			}

			@Override
			public void send(IMessage<String, Object> message) {
				Message m = (Message) message;
				List<String> fields = datastore.getStoreDescription(store).getFields();
				for (Chunk chunk : m.chunks) {
					for (Object o : chunk) {
						Object[] tuple = new Object[fields.size()];
						for (IColumnCalculator<Object> c : columns.get(List.of(m.topic, store))) {
							tuple[fields.indexOf(c.getColumnName())] = c.compute(() -> o);
						}
						publisher.publish(tuple);
					}
				}
			}
		};
	}

	/** The chunks of objects to send on a topic. */
	protected static class Message implements IMessage<String, Object> {
		protected final String topic;
		protected final List<Chunk> chunks = new ArrayList<>();

		protected Message(String topic) {
			this.topic = topic;
		}

		@Override
		public IMessageChunk<Object> newChunk() {
			return new Chunk();
		}

		@Override
		public void append(IMessageChunk<Object> chunk) {
			chunks.add((Chunk) chunk);
		}
	}

	/** Up to {@link #CHUNK_SIZE} objects. */
	protected static class Chunk extends ArrayList<Object> implements IMessageChunk<Object> {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean append(Object value) {
			return size() < CHUNK_SIZE && add(value);
		}
	}
}
