package belsatec.implant;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A panel holding a tree whose nodes can be added and removed.
 */
public class DynamicTree extends JPanel {
	protected DefaultMutableTreeNode rootNode;
	protected DefaultTreeModel treeModel;
	protected JTree tree;
	private Toolkit toolkit = Toolkit.getDefaultToolkit();

	/**
	 * Creates a new instance of DynamicTree
	 */
	public DynamicTree() {
		// A single-column grid lets the tree fill the whole panel.
		super(new GridLayout(0, 1));
		rootNode = new DefaultMutableTreeNode("Root Node");
		treeModel = new DefaultTreeModel(rootNode);
		tree = new JTree(treeModel);
		tree.setEditable(false);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
	    // With all icons null, leaves and folders are drawn as text only.
	    renderer.setLeafIcon(null);
	    renderer.setClosedIcon(null);
	    renderer.setOpenIcon(null);
	    tree.setCellRenderer(renderer);
		add(tree);
	}

	public void clear() {
        rootNode.removeAllChildren();
        treeModel.reload();
	}
	
	public void collapseAll() {
		// The row count is read once; collapsing a row hides its children and shifts later rows.
		// collapseRow ignores indices at or past the current row count.
		int rowCount = tree.getRowCount();
		for (int row = 0; row < rowCount; row++) {
			tree.collapseRow(row);
		}		
	}
	
	/**
	 * Expects a two-level tree of root, then parent, then node. A node deeper than that gives
	 * paths that do not match the model. In that case getRowForPath returns -1.
	 */
	public void setNodeSelected(DefaultMutableTreeNode node)	{
		if (node == null || node.getParent() == null) {
			return;
		}
		Object[] manufacturerPath = {rootNode, node.getParent()};
		Object[] implantPath = {rootNode, node.getParent(), node};

		collapseAll();

		System.out.println("Set node selected " + node);
	    tree.expandPath(new TreePath(manufacturerPath));
		// The row is looked up after the parent is expanded, because rows of hidden nodes are -1.
		int row = tree.getRowForPath(new TreePath(implantPath));
	    tree.setSelectionInterval(row, row);
	}

	/**
	 * Breadth-first search for the first node whose text equals parentName, then a search of that
	 * node's subtree for child. Null if either is not found. A null parentName throws.
	 */
	public DefaultMutableTreeNode locateNode(String parentName, String child) {
		DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode returnNode = null;
        Enumeration en = rootNode.breadthFirstEnumeration();
        while (en.hasMoreElements()) {
            node = (DefaultMutableTreeNode)en.nextElement();
            System.out.println("locate " + node);
            if (parentName.equals(node.toString())) {
            	break;
            }
        }
        if (!parentName.equals(node.toString())) {
        	return null;
        }
        if (child != null) {
            // The enumeration starts with node itself, so child may match the parent node.
            Enumeration enc = node.breadthFirstEnumeration();
            while (enc.hasMoreElements()) {
                returnNode = (DefaultMutableTreeNode)enc.nextElement();
                System.out.println("locate " + returnNode);
                if (child.equals(returnNode.toString())) {
                	return returnNode;
                }
            }
            return null;
        } else {
        	returnNode = node;
        }
        return returnNode;
	}
	
	public void removeCurrentNode() {
		TreePath currentSelection = tree.getSelectionPath();
		if (currentSelection != null) {
			DefaultMutableTreeNode currentNode =
			(DefaultMutableTreeNode)
					currentSelection.getLastPathComponent();
			// The root has no parent, so selecting it leads to the beep.
			MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
			if (parent != null) {
				// removeNodeFromParent fires a removal event, so the view updates without a
				// reload.
				treeModel.removeNodeFromParent(currentNode);
				return;
			}
		}

		// Either there was no selection, or the root was selected.
		toolkit.beep();
	}
	
	@Override
	public void removeAll() {
        // Only the model's children are dropped; the JTree stays in the panel. As in clear(), the
        // reload tells the view.
        rootNode.removeAllChildren();
        treeModel.reload();
	}

	/** Add child to the currently selected node. */
	public DefaultMutableTreeNode addObject(Object child) {
		DefaultMutableTreeNode parentNode = null;
		TreePath parentPath = tree.getSelectionPath();
		if (parentPath == null) {
			parentNode = rootNode;
		} else {
			parentNode = (DefaultMutableTreeNode)
					(parentPath.getLastPathComponent());
		}
		// With no selection, the new node goes under the root.
		return addObject(parentNode, child, true);
	}

	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
		return addObject(parent, child, false);
	}
	
	public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
	Object child,
	boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		if (parent == null) {
			parent = rootNode;
		}
		// Appends as the last child; insertNodeInto notifies the view.
		treeModel.insertNodeInto(childNode, parent,
			parent.getChildCount());
		// Make sure the user can see the lovely new node.
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}
	class MyTreeModelListener implements TreeModelListener {
		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			DefaultMutableTreeNode node;
			// The event path points at the parent of the changed nodes.
			node = (DefaultMutableTreeNode)
			(e.getTreePath().getLastPathComponent());
			// The changed node is the first listed child of the event's node.
			int index = e.getChildIndices()[0];
			node = (DefaultMutableTreeNode)
				(node.getChildAt(index));
			System.out.println("The user has finished editing the node.");
			System.out.println("New value: " + node.getUserObject());
		}
		@Override
		public void treeNodesInserted(TreeModelEvent e) {
		}
		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
		}
		@Override
		public void treeStructureChanged(TreeModelEvent e) {
		}
	}
}
