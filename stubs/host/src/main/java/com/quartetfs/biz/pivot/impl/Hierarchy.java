/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.biz.pivot.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.IAnalysisHierarchyInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchyInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevel;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.LevelType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A hierarchy of a pivot: its levels from the top, each with its members. Its ordinal is set by
 * the pivot it is given to.
 */
public class Hierarchy implements IHierarchy {
	/** Name of the All level, and its only member. */
	public static final String ALL = "ALL", ALL_MEMBER = "AllMember";

	protected final List<Level> levels = new ArrayList<>();
	protected final IHierarchyInfo info;
	protected int ordinal;

	protected Hierarchy(String name, boolean analysis) {
		this.info = analysis ? new AnalysisInfo(name) : new Info(name);
	}

	/** @return a hierarchy without All member, with one level named after it */
	public static Hierarchy slicing(String name, Object... members) {
		return new Hierarchy(name, false).add(name, LevelType.REGULAR, members);
	}

	/** @return a hierarchy with an All level above one level named after it */
	public static Hierarchy withAll(String name, Object... members) {
		return new Hierarchy(name, false).add(ALL, LevelType.ALL, ALL_MEMBER).add(name, LevelType.REGULAR, members);
	}

	/** @return as {@link #withAll}, with an analysis hierarchy info */
	public static Hierarchy analysis(String name, Object... members) {
		return new Hierarchy(name, true).add(ALL, LevelType.ALL, ALL_MEMBER).add(name, LevelType.REGULAR, members);
	}

	/** @return the measures hierarchy a pivot puts first */
	static Hierarchy measures() {
		return new Hierarchy("Measures", false).add("Measures", LevelType.REGULAR);
	}

	protected Hierarchy add(String name, LevelType type, Object... members) {
		levels.add(new Level(new LevelInfo(name, type), levels.size(), Arrays.asList(members)));
		return this;
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	@Override
	public List<Level> getLevels() {
		return levels;
	}

	@Override
	public IHierarchyInfo getHierarchyInfo() {
		return info;
	}

	/** Value-equal description of a level. */
	public record LevelInfo(String name, LevelType type) implements ILevelInfo {
		@Override
		public String getName() {
			return name;
		}

		@Override
		public LevelType getLevelType() {
			return type;
		}
	}

	/** A level of this hierarchy. */
	public class Level implements ILevel {
		protected final LevelInfo levelInfo;
		protected final int depth;
		protected final List<Object> members;

		protected Level(LevelInfo levelInfo, int depth, List<Object> members) {
			this.levelInfo = levelInfo;
			this.depth = depth;
			this.members = members;
		}

		@Override
		public String getName() {
			return levelInfo.getName();
		}

		@Override
		public int getOrdinal() {
			return depth;
		}

		@Override
		public ILevelInfo getLevelInfo() {
			return levelInfo;
		}

		@Override
		public IHierarchyInfo getHierarchyInfo() {
			return info;
		}

		@Override
		public List<Object> getMembers() {
			return members;
		}
	}

	/** Info of this hierarchy. */
	public class Info implements IHierarchyInfo {
		protected final String name;

		protected Info(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getOrdinal() {
			return ordinal;
		}
	}

	/** Info of an analysis hierarchy. */
	public class AnalysisInfo extends Info implements IAnalysisHierarchyInfo {
		protected AnalysisInfo(String name) {
			super(name);
		}
	}
}
