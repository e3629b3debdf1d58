/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy.measures;

/** The measures of a cube. */
public interface IMeasuresProvider {
}
