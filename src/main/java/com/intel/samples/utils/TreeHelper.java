/*
 * Works on Swing DefaultMutableTreeNode trees whose user objects carry the data. It lists a node's
 * children, finds the first node by a predicate on its user object, and makes deep copies.
 * trimmedTree prunes a deep copy, leaving the input tree unchanged. addNodesByPath inserts a chain
 * of user objects as a path below a node, reusing children whose user objects are equal so that
 * paths with a common prefix share nodes.
 */
package com.intel.samples.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TreeHelper {
	public static DefaultMutableTreeNode[] getNodeChildren(DefaultMutableTreeNode parentNode) {
		if (parentNode == null)
			return new DefaultMutableTreeNode[0];
		
		// Returns only the direct children, in order, and an empty array for a null parent.
		return Collections.list(parentNode.children()).toArray(new DefaultMutableTreeNode[parentNode.getChildCount()]);
	}

	public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parentNode, IPredicate<Object> pred) {
		if (parentNode == null)
			return null;
		
	    // Breadth-first order tests the parent itself first and then nodes nearer the root, so the
	    // shallowest match is returned.
	    Enumeration<TreeNode> e = parentNode.breadthFirstEnumeration();
	    while (e.hasMoreElements()) {
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
	        Object value = node.getUserObject();
	       
	        if (pred.lambda(value)) {
	            return node;
	        }
	    }
	    return null;
	}
	
	public static DefaultMutableTreeNode deepClone(DefaultMutableTreeNode node) {
		// DefaultMutableTreeNode.clone gives a node with no parent and no children that shares the
		// same user object. The children are therefore copied recursively, and only the tree
		// structure is new.
		DefaultMutableTreeNode clone = (DefaultMutableTreeNode)node.clone();
		
		Enumeration<TreeNode> e = node.children();
		
	    while (e.hasMoreElements()) {
	    	clone.add(deepClone((DefaultMutableTreeNode) e.nextElement()));
	    }
	    
	    return clone;
	}

	public static DefaultMutableTreeNode trimmedTree(DefaultMutableTreeNode parentNode, IPredicate<Object> excludeThis, IPredicate<Object> canBeLeaf) {
		DefaultMutableTreeNode clone = deepClone(parentNode);
	    // The postorder enumeration visits children before their parent, so a parent whose
	    // children were all removed is seen with zero children and can be pruned too. The nodes
	    // are copied into a list first because removing nodes while enumerating would disturb the
	    // enumeration.
	    Enumeration<TreeNode> e = clone.depthFirstEnumeration();
	    List<TreeNode> nodeList = CollectionsHelper.enumerationToList(e);
	    
	    for (TreeNode n : nodeList)
	    {
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode)n;
	        Object value = node.getUserObject();
	       
	        // Removing an excluded node drops its whole subtree from the copy.
	        if (excludeThis.lambda(value)) {
	            node.removeFromParent();
	        }
	        
	        if (node.getChildCount() == 0) {
	            if (!canBeLeaf.lambda(value)) {
	            	node.removeFromParent();	            	
		        }
	        }	        
	    }
		
		// The copied root has no parent, so removeFromParent has no effect on it and the root is
		// always returned.
		return clone;
	}
	
	public static void addNodesByPath(DefaultMutableTreeNode parentNode, List<Object> thingsToAdd) {
		Stack<Object> stack = new Stack<Object>();
		
		stack.addAll(thingsToAdd);
		// The list is reversed so that its first element ends up on top of the stack. For example,
		// [a, b, c] puts a under parentNode, b under a and c under b.
		Collections.reverse(stack);
		addNodesByPath(parentNode, stack);
	}

	public static void addNodesByPath(DefaultMutableTreeNode parentNode, Stack<Object> thingsToAdd) {
		// The stack must not be empty, because pop on an empty Stack throws EmptyStackException.
		// This also holds for an empty list passed to the list overload.
		Object thing = thingsToAdd.pop();
		Enumeration<TreeNode> children = parentNode.children();
		// A child whose user object equals the current element is reused, so adding [a, b] and
		// then [a, c] gives one a node with children b and c.
		DefaultMutableTreeNode match = (DefaultMutableTreeNode)CollectionsHelper.
				findAny(children, n -> thing.equals(((DefaultMutableTreeNode)n).getUserObject()));
		
		if (match == null)
		{
			match = new DefaultMutableTreeNode(thing);
			parentNode.add(match);
		}

		if (!thingsToAdd.empty()) {
			addNodesByPath(match, thingsToAdd);
		}
	}
}
