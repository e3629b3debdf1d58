/* Stand-in for the host engine: only what the project calls. */
package com.quartetfs.pivot.mdx.meta.impl;

import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchy;
import com.quartetfs.biz.pivot.cube.hierarchy.IHierarchyInfo;
import com.quartetfs.biz.pivot.cube.hierarchy.ILevelInfo.LevelType;
import com.quartetfs.biz.pivot.impl.ActivePivotVersion;
import com.quartetfs.biz.pivot.impl.Hierarchy;
import com.quartetfs.biz.pivot.impl.MultiVersionActivePivot;
import com.quartetfs.pivot.mdx.eval.ITuple;
import com.quartetfs.pivot.mdx.meta.IMdxCube;
import com.quartetfs.pivot.mdx.meta.IMdxMember;
import com.selsaren.multiversion.IEpoch;

import java.util.Arrays;
import java.util.List;

/**
 * The cube of a pivot: the pivot's hierarchies (the measures first), then the epoch hierarchy,
 * whose members select the version read. It builds the members and tuples of queries.
 */
public class MdxCube implements IMdxCube, IHierarchyInfo {
	protected final MultiVersionActivePivot pivot;
	protected final List<? extends IHierarchy> hierarchies;

	public MdxCube(MultiVersionActivePivot pivot) {
		this.pivot = pivot;
		this.hierarchies = pivot.getHead().getHierarchies();
	}

	/** @return the id of the pivot; the epoch hierarchy is the cube's own {@link IHierarchyInfo} */
	@Override
	public String getName() {
		return pivot.getId();
	}

	@Override
	public int getOrdinal() {
		return hierarchies.size();
	}

	@Override
	public int getEpochHierarchyOrdinal() {
		return getOrdinal();
	}

	@Override
	public ActivePivotVersion getVersion(IEpoch epoch) {
		return pivot.getVersion(epoch);
	}

	@Override
	public MultiVersionActivePivot getMultiVersion() {
		return pivot;
	}

	/** @return the member at this path (a member per level from the top) of the named hierarchy */
	public IMdxMember member(String hierarchy, String... path) {
		IHierarchy h = hierarchies.stream().filter(x -> x.getHierarchyInfo().getName().equals(hierarchy)).findFirst().orElseThrow();
		IMdxMember member = null;
		for (int i = 0; i < path.length; i++) {
			member = new MdxMember(h.getHierarchyInfo(), h.getLevels().get(i).getLevelInfo(), path[i], member, path[i]);
		}
		return member;
	}

	/** @return the epoch's member, or for null a calculated member, of the epoch hierarchy */
	public IMdxMember epochMember(IEpoch epoch) {
		return new MdxMember(this, new Hierarchy.LevelInfo("Epoch", LevelType.REGULAR), String.valueOf(epoch == null ? "Calculated" : epoch.getId()), null, epoch);
	}

	/** @return the tuple of these members, each at its hierarchy's ordinal */
	public ITuple tuple(IMdxMember... members) {
		IMdxMember[] tuple = new IMdxMember[getOrdinal() + 1];
		for (IMdxMember member : members) {
			tuple[member.getHierarchy().getOrdinal()] = member;
		}
		return new Tuple(tuple);
	}

	/** A tuple of the given members. */
	public record Tuple(IMdxMember... members) implements ITuple {
		@Override
		public int getHierarchyCount() {
			return members.length;
		}

		@Override
		public IMdxMember getMember(int hierarchyOrdinal) {
			return members[hierarchyOrdinal];
		}

		@Override
		public String toString() {
			return Arrays.toString(members);
		}
	}
}
