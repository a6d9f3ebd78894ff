package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The RunConditions class combines a set of sub conditions, either with
 * AND or with OR.
 * <p/>
 * If it has an empty set of sub conditions, the result of a check is
 * the default value passed to canExecute().
 * <p/>
 */
public class RunConditions extends RunCondition {
	/**
	 * true combines sub conditions with AND, false with OR; the constructor defaults to AND.
	 */
	boolean mAnded;

	public void setCombinationType(boolean combineWithAnd) {
		if (combineWithAnd) {
			mAnded = true;
		} else {
			mAnded = false;
		}
	}

	List<RunCondition> mSubConditions;

	public RunConditions(ClientLogger logger) {
		super(logger);
		mAnded = true;
		mSubConditions = new ArrayList<RunCondition>();
	}

	// / If this Set of conditions is characterized as time dominant.
	boolean isTimeDominant() {
		// An empty set is never time dominant.
		if (mSubConditions.size() == 0) {
			return false;
		}

		boolean seenTimeDominantItems = false;
		boolean seenTimeNonDominantItems = false;

		Iterator<RunCondition> iter = mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			boolean timeDominant = condition.isTimeDominant();

			if (timeDominant) {
				seenTimeDominantItems = true;
			} else {
				seenTimeNonDominantItems = true;
			}
		}

		// Example: children {time dominant, not time dominant} give true when and'ed but false
		// when or'ed; an or'ed set needs every child time dominant.
		if (mAnded) {
			if (seenTimeDominantItems) {
				return true;
			}
		} else {
			// when or'ed, a single non-time dominant sub condition makes
			// the whole set non-time dominant
			if (seenTimeNonDominantItems) {
				return false;
			}

			// otherwise we are time dominant if one of our sub
			// conditions is time dominant
			if (seenTimeDominantItems) {
				return true;
			}
		}

		// we only get here if and is set, and we didn't see any time dominance
		return false;
	}

	/** Inform this run condition that it was used to trigger a run. */
	public void triggerHasBeenUsed() {
		Iterator<RunCondition> iter = mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			condition.triggerHasBeenUsed();
		}
	}

	void findRequiredFileTimers(boolean timeIsDominant,
			List<FileStatusListener> results) {
		if (mSubConditions.size() == 0) {
			return;
		}

		// A flag passed in from an outer set is kept as is; only an and'ed set with a time
		// dominant child turns it on.
		boolean timeDominant = timeIsDominant;

		/*
		 * Check if time is dominant only if and'ing is configured - otherwise,
		 * leave the value as is since it was passed into this method.
		 */

		if (mAnded && !timeDominant) {
			Iterator<RunCondition> iter = mSubConditions.iterator();
			while (iter.hasNext()) {
				RunCondition condition = iter.next();
				boolean timeOnly = condition.isTimeDominant();
				if (timeOnly) {
					timeDominant = true;
					break;
				}
			}
		}

		Iterator<RunCondition> iter = mSubConditions.iterator();

		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			condition.findRequiredFileTimers(timeDominant, results);
		}
	}

	public boolean addCondition(RunCondition condition) {
		// Null is rejected, so the list never holds null entries.
		if (condition != null) {
			mSubConditions.add(condition);
			return true;
		} else {
			return false;
		}
	}

	public void clearConditions() {
		mSubConditions.clear();
	}

	/**
	 * Combines the willNotRun() results of the sub conditions: when and'ed,
	 * any sub condition that will not run makes the set not run; when or'ed,
	 * all sub conditions must not run.
	 * 
	 * @param manager
	 *            FlowManager running this flow
	 * @param startTime
	 *            start time of this item
	 * @param deadlineTime
	 *            deadline for this item
	 * @return <code>true</code> if this set of conditions will not run,
	 *         <code>false</code> otherwise
	 */
	public boolean willNotRun(FlowManager manager, Calendar startTime,
			Calendar deadlineTime) {
		// Stops early: and'ed returns true on the first child that will not run, or'ed returns
		// false on the first that might.
		Iterator<RunCondition> iter = mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			boolean willNotRun = condition.willNotRun(manager, startTime,
					deadlineTime);
			if (mAnded == true) {
				if (willNotRun == true) {
					return true;
				}
			} else {
				if (willNotRun == false) {
					return false;
				}
			}
		}

		// Reached when no child stopped the loop, including an empty set: and'ed gives false,
		// or'ed gives true.
		if (mAnded == true) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Indicates if this run condition can run right now.
	 * 
	 * @param currentTime
	 *            The current time.
	 * @param usedTimes
	 *            Times of conditions already used, or null
	 * @param outputNextTriggerTime
	 *            Receives the earliest next trigger time of the sub conditions.
	 * @return CanRunNow_YES if the condition is true. CanRunNow_NO or
	 *         CanRunNow_NEVER otherwise.
	 */
	public int canExecute(FlowManager manager, Calendar currentTime,
			Map<String, Long> usedTimes, Map<String, Long> outputUsedTimes,
			Calendar outputNextTriggerTime, boolean triggerCheck) {
		// The default only applies to an empty set: YES on a run check, NO on a trigger check.
		int canRun = CanRunNow_YES;
		if (!triggerCheck) {
			canRun = CanRunNow_NO;
		}

		// an empty set yields the default result
		if (mSubConditions.size() == 0) {
			return canRun;
		}

		// And'ed starts at YES and can only drop to NO; or'ed starts at NO and can only rise to
		// YES.
		canRun = mAnded ? CanRunNow_YES : CanRunNow_NO;

		boolean allNever = true;

		Iterator<RunCondition> iter = mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			// Each child gets its own copy, seeded with the earliest time so far, so a child
			// cannot overwrite the running minimum. outputNextTriggerTime must be non-null for a
			// non-empty set.
			Calendar nextTriggerTime = (Calendar) outputNextTriggerTime.clone();
			int mightRun = condition.canExecute(manager, currentTime,
					usedTimes, outputUsedTimes, nextTriggerTime, triggerCheck);

			// 0 ms means no time reported. Keeps the smallest positive time: with 0 so far,
			// children reporting 5000, 0 and 3000 leave 3000.
			if (nextTriggerTime.getTimeInMillis() > 0
					&& (nextTriggerTime.getTimeInMillis() < outputNextTriggerTime
							.getTimeInMillis() || outputNextTriggerTime
							.getTimeInMillis() == 0)) {
				outputNextTriggerTime.setTimeInMillis(nextTriggerTime
						.getTimeInMillis());
			}

			// Under OR a NEVER child leaves canRun unchanged; under AND it counts as NO.
			if (mightRun == CanRunNow_YES && !mAnded) {
				canRun = CanRunNow_YES;
			} else if ((mightRun == CanRunNow_NO || mightRun == CanRunNow_NEVER)
					&& mAnded) {
				/*
				 * when and'ed, a single sub condition that is not true
				 * makes the whole set not true at the current time
				 */
				canRun = CanRunNow_NO;
			}

			if (mightRun != CanRunNow_NEVER) {
				allNever = false;
			}
		}

		/*
		 * If every sub condition can never run, the set can never run
		 */
		if (allNever) {
			// Only when every child is NEVER; an and'ed set with one NEVER child and other YES
			// children returns NO, not NEVER.
			return CanRunNow_NEVER;
		}
		return canRun;
	}

	/**
	 * Appends to the existing list rather than replacing it, so it belongs on a fresh object as in
	 * copy(). ID and logger are copied last by the superclass.
	 */
	public void copyFrom(RunConditions runConditions) {
		// Make a deep copy of each condition in the set
		this.mAnded = runConditions.mAnded;
		Iterator<RunCondition> iter = runConditions.mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			addCondition(condition.copy());
		}
		super.copyFrom(runConditions);
	}

	/**
	 * @return <code>true</code> if this RunConditions item is empty,
	 *         <code>false</code> otherwise
	 */
	public boolean isEmpty() {
		if (mSubConditions.size() == 0) {
			return true;
		}

		return false;
	}

	public static final String XML_Combine_Tag = "CombineWithAnd";
	public static final String XML_RunConditions_Tag = "RunConditions";

	protected void injectXML(Document doc, Element tag) {
		super.injectXML(doc, tag);
		tag.setAttribute(XML_Combine_Tag, Boolean.toString(mAnded));

		Iterator<RunCondition> iter = mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();
			condition.serialize(doc, tag);
		}
	}

	public void serialize(Document doc, Node parent) {
		Element tag = doc.createElement(XML_RunConditions_Tag);
		parent.appendChild(tag);
		injectXML(doc, tag);
	}

	/**
	 * Yields an identical copy of this object.
	 */
	public RunCondition copy() {
		RunConditions conditions = new RunConditions(mLogger);
		conditions.copyFrom(this);
		return conditions;
	}

	/**
	 * @return a list of the sub conditions in this RunConditions object
	 */
	public List<RunCondition> getSubConditions() {
		// Returns the live list; changes made through it alter this set.
		return this.mSubConditions;
	}

	/**
	 * @return <code>true</code> if it's configured to and these conditions
	 *         together, <code>false</code> otherwise.
	 */
	public boolean isAnded() {
		return mAnded;
	}

	static public RunCondition processConditions(Node node, ClientLogger logger) {
		RunConditions conditions = new RunConditions(logger);

		// process attributes
		conditions.processAttributes(node.getAttributes());

		// Without this attribute the set stays and'ed. Boolean.valueOf gives true only for "true"
		// in any case, so any other value makes the set or'ed.
		Node combinationTag = node.getAttributes().getNamedItem(XML_Combine_Tag);

		if (combinationTag != null) {
			conditions.setCombinationType(Boolean.valueOf(
					combinationTag.getNodeValue()).booleanValue());
		}

		// now process children, which can be any known run condition type
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			// Whitespace, comments and unknown elements are skipped; recognised children keep
			// their document order.
			RunCondition newCondition = processConditionDirectly(child, logger);
			if (newCondition != null) {
				conditions.addCondition(newCondition);
			}
		}
		return conditions;
	}

	public void recalculateID(String parentConditionID) {
		// This set's ID is hashed before its children are renumbered, so the hash covers their
		// previous IDs.
		super.recalculateID(parentConditionID);

		int i = 0;

		Iterator<RunCondition> iter = mSubConditions.iterator();
		while (iter.hasNext()) {
			RunCondition condition = iter.next();

			// Each child gets "<setID>.<index>" as parent; the second child of set "77" becomes
			// "77.1_<hash>".
			condition.recalculateID(this.getID() + "." + Integer.toString(i));
			i++;
		}
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof RunConditions)) {
			return false;
		}

		RunConditions other = (RunConditions) obj;

		if (other.mAnded != mAnded) {
			return false;
		}

		// Order matters: the same children in a different order are not equal.
		if (other.mSubConditions.size() != mSubConditions.size()) {
			return false;
		}

		for (int i = 0; i < mSubConditions.size(); i++) {
			if (!other.mSubConditions.get(i).equals(mSubConditions.get(i))) {
				return false;
			}
		}

		return super.equals(obj);
	}
}
