/*
 * Focus policy that answers null to every query, so Tab and Shift+Tab find no next or previous
 * component, and the container names no first, last or default component to focus.
 */
package jp.drarelor.treeeditor.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Tab キーなどによるフォーカス移動を行わない FocusTraversalPolicy.
 * <P>
 * ノード間の移動はエディタ自身のキー処理で行う.
 */
public class NullFocusTraversalPolicy extends FocusTraversalPolicy
{

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent)
	{
		return null;
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent)
	{
		return null;
	}

	@Override
	public Component getFirstComponent(Container aContainer)
	{
		return null;
	}

	@Override
	public Component getLastComponent(Container aContainer)
	{
		return null;
	}

	@Override
	public Component getDefaultComponent(Container aContainer)
	{
		return null;
	}

}
