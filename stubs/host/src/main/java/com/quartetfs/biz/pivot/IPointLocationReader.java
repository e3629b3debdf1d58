/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot;

public interface IPointLocationReader extends ILocation {
}
