package com.ralnoro.scheduler.visuals.swing;

import java.awt.Component;
import java.awt.Container;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Singleton policy that lets explicit next/previous links override layout order and skips
 * components that only hold or decorate others.
 */
public class CustomLayoutFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
	// Constants
	private static final long serialVersionUID = 1L;
	
	// statics
	protected static final CustomLayoutFocusTraversalPolicy m_policy = new CustomLayoutFocusTraversalPolicy();
	
	// Members
	protected WeakHashMap<Component, WeakReference<Component>> m_forwardMap = new WeakHashMap<Component, WeakReference<Component>>();
	/**
	 * Weak keys and weak values, so a link never keeps either component alive.
	 */
	protected WeakHashMap<Component, WeakReference<Component>> m_backwardMap = new WeakHashMap<Component, WeakReference<Component>>();

	// Factory
	private CustomLayoutFocusTraversalPolicy()
	{
		/* Empty */
	}

	public static CustomLayoutFocusTraversalPolicy getInstance()
	{
		return m_policy;
	}

	// Overriden methods
	protected boolean accept(Component component)
	{
		// Limit the scope of components that are accepted for traversal
		if (!isComponentTrulyFocusable(component))
			return false;

		return super.accept(component);
	}

	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		// See if there is a previous remembrance before defaulting to base policy
		WeakReference<?> nextReference = m_forwardMap.get(aComponent);
		Component nextComponent = null;

		if (nextReference != null)
			nextComponent = (Component) nextReference.get();
		else
			nextComponent = super.getComponentAfter(focusCycleRoot, aComponent);

		return nextComponent;
	}

	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		// See if there is a previous remembrance before defaulting to base policy
		WeakReference<?> previousComponent = m_backwardMap.get(aComponent);
		if (previousComponent != null)
			return (Component) previousComponent.get();
		else
			return super.getComponentBefore(focusCycleRoot, aComponent);
	}

	public Component getDefaultComponent(Container focusCycleRoot)
	{
		Component defaultComponent = null;

		// See if we have special overrides (e.g. StandardInternalFrame)
		if (focusCycleRoot instanceof StandardInternalFrame) {
			// These containers pick their own default instead of the base policy's first accepted
			// component.
			defaultComponent = ((StandardInternalFrame) focusCycleRoot).getDefaultFocusComponent();
		}
		else if (focusCycleRoot instanceof StandardDialog) {
			defaultComponent = ((StandardDialog) focusCycleRoot).getDefaultFocusComponent();
		}
		else {
			defaultComponent = super.getDefaultComponent(focusCycleRoot);
		}

		return defaultComponent;
	}

	// Modifiers
	public static void setNextFocusableComponent(Component component, Component nextComponent)
	{
		m_policy.m_forwardMap.put(component, new WeakReference<Component>(nextComponent));
		// Both directions are stored so backward traversal retraces the forward link.
		m_policy.m_backwardMap.put(nextComponent, new WeakReference<Component>(component));
	}

	// Utilities
	public static boolean isComponentTrulyFocusable(Component cmp)
	{
		// Labels, panels, scroll bars and scroll panes are skipped even when isFocusable is true.
		return (cmp.isFocusable()) && !(cmp instanceof JLabel) && !(cmp instanceof JPanel) && !(cmp instanceof JScrollBar) && !(cmp instanceof JScrollPane);
	}

	/**
	 * Depth-first search for a component to focus. Returns null when cmp is null or hidden, or
	 * when nothing below it accepts focus.
	 */
	public static Component getDefaultFocusComponent(Component cmp)
	{
		if (cmp == null)
			return null;

		// If the component isn't currently visible, then ignore 
		if (!cmp.isVisible())
			return null;

		// Inspect children of a scrollpane
		if (cmp instanceof JScrollPane) {
			// A scroll pane is never a target itself; only its viewport view is searched.
			return getDefaultFocusComponent(((JScrollPane) cmp).getViewport().getView());
		}

		// Try the left side then the right side
		if (cmp instanceof JSplitPane) {
			JSplitPane splt = (JSplitPane) cmp;
			Component cmpFocus;

			cmpFocus = getDefaultFocusComponent(splt.getLeftComponent());
			if (cmpFocus != null)
				return cmpFocus;

			cmpFocus = getDefaultFocusComponent(splt.getRightComponent());
			if (cmpFocus != null)
				return cmpFocus;

			// Neither side had a target, so the split pane itself is returned without the accept
			// check.
			return cmp;
		}

		// Give the StandardPanel a chance to tell the answer 
		if (cmp instanceof StandardPanel) {
			Component cmpFocus = ((StandardPanel) cmp).getDefaultFocusComponent();
			if (cmpFocus != null)
				return cmpFocus;
		}

		// Recursively walk the panel bound hierarchy looking for a possible focus target 
		if (cmp instanceof JPanel) {
			// Children are tried in component order, and the first hit wins.
			Component[] aComponents = ((JPanel) cmp).getComponents();

			for (int iComponent = 0; iComponent < aComponents.length; iComponent++) {
				Component cmpFocus = getDefaultFocusComponent(aComponents[iComponent]);
				if (cmpFocus != null)
					return cmpFocus;
			}
		}

		// Otherwise use the component itself if it's focusable
		if (getInstance().accept(cmp)) {
			return cmp;
		}

		return null;
	}

}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// eof "CustomLayoutFocusTraversalPolicy.java"
