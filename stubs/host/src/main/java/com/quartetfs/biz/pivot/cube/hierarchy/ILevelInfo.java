/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.cube.hierarchy;

public interface ILevelInfo {
	/** Kinds of level. */
	enum LevelType { ALL, REGULAR }

	String getName();

	LevelType getLevelType();
}
