/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.fwk;

public interface IAgent {
	/** Life-cycle states of an agent. */
	enum State { CREATED, STARTED, STOPPED }

	State getStatus();
}
