/*
 * Builds a tree from one root node holding the given value and an empty child list; the root's
 * parent stays null.
 */
package util.collections;

import java.util.ArrayList;
import java.util.List;

public class Tree<T> {
    public static class TreeNode<T> {
        public T value;
        public TreeNode<T> parent;
        public List<TreeNode<T>> children;
    }
    public TreeNode<T> root;
    public Tree(T value) {
        root=new TreeNode<T>();
        root.value=value;
        root.children=new ArrayList<TreeNode<T>>();
    }

}
