package de.eltatec.wikiandpad.parsing;

import android.util.Log;

import de.eltatec.wikiandpad.utils.FilteredRoIterator;
import de.eltatec.wikiandpad.utils.IterableIterator;
import de.eltatec.wikiandpad.utils.StringOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Node that can contain other nodes
 */
public class NonTerminalNode extends SyntaxNode implements List<SyntaxNode> {
    /** List of sub nodes */
    protected List<SyntaxNode> sub;
    
    /**
     * Constructor
     * 
     * @param sub
     * @param pos
     * @param name
     */
    public NonTerminalNode(List<SyntaxNode> sub, int pos, String name) {
        super(pos, name);
        // A non-null list is kept as the same object, so changes through this node show in the
        // caller's list and the reverse.
        if (sub != null) {
            this.sub = sub;
        } else {
            // A null list becomes a new empty one, so sub is never null after construction.
            this.sub = new ArrayList<SyntaxNode>();
        }
    }
    
    /**
     * Constructor
     */
    public NonTerminalNode() {
        this(new ArrayList<SyntaxNode>(), -1, null);
    }
    
    @Override
    public boolean isTerminal() {
        return false;
    }

    /**
     * Get list of all child nodes
     * 
     * @return List of child nodes
     */
    public List<SyntaxNode> getChildren() {
        // This is the live list, not a copy; editing it edits this node.
        return sub;
    }

    /**
     * Get count of child nodes
     * 
     * @return Count of child nodes
     */
    public int getChildrenCount() {
        return sub.size();
    }

    @Override
    public List<SyntaxNode> asList() {
        return sub;
    }

    @Override
    public NonTerminalNode asNonTerminal() {
        return this;
    }

    @Override
    public List<String> asStringList(String sep) {
        ArrayList<String> out = new ArrayList<String>();
        for (SyntaxNode item : sub) {
            // A separator goes only between items, never before the first, and an empty sep adds
            // nothing.
            if (out.size() > 0 && sep.length() > 0) {
                out.add(sep);
            }
            out.addAll(item.asStringList());
        }
        return out;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder();
        for (SyntaxNode sn : sub) {
            result.append(sn.getString());
        }
        return result.toString();
    }

    @Override
    public void recalcStrLength() {
        // Sums the children's current lengths without recalculating them, so children must be up
        // to date first.
        int result = 0;
        for (SyntaxNode sn : sub) {
            result += sn.getStrLength();
        }
        strLength = result;
    }
    
    /**
     * Binary search for the last child whose pos is at most charPos; children must be sorted by
     * pos. Example: child positions 0, 5, 9 and charPos 6 end with lo = 2, so index 1, the child
     * at 5.
     */
    @Override
    public List<SyntaxNode> findNodesForCharPos(int charPos) {
        // We only have to search for the next smaller pos
        // because of the ordering of the results
        int lo = 0;
        int hi = getChildrenCount();
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            if (charPos < sub.get(mid).getPos()) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        int index = lo - 1;
        
        List<SyntaxNode> result;
        // charPos before the first child, or no children, gives an empty list.
        if (index == -1) {
            result = new ArrayList<SyntaxNode>();
        } else {
            SyntaxNode node = sub.get(index);
            // charPos in a gap after the found child, at or past pos + strLength, also gives an
            // empty list.
            if (charPos >= node.pos + node.strLength) {
                result = new ArrayList<SyntaxNode>();
            } else {
                // Deeper nodes come first and the direct child is appended last; this node itself
                // is never in the list.
                result = node.findNodesForCharPos(charPos);
                result.add(node);
            }
        }
        
        return result;
    }

    /**
     * Returns a node with a particular name at a particular direct sub node, without walking the tree deeper
     * 
     * @param name Node name
     * @param start Start position to begin search
     * @return Found node or NULL if not matching node was found
     */
    public SyntaxNode findFlatByName(String name, int start) {
        Iterator<SyntaxNode> iterator = iterFlatByName(name, start).iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        } else {
            return null;
        }
    }
    
    /**
     * Returns a node with a particular name at a particular direct sub node, without walking the tree deeper
     * Convenience version with 0 as start parameter
     * 
     * @param name Node name
     * @return Found node or NULL if not matching node was found
     */
    public SyntaxNode findFlatByName(String name) {
        return findFlatByName(name, 0);
    }

    /**
     * Retrieve the first (flat) sub node
     * 
     * @return The first direct child node
     */
    @Override
    public SyntaxNode getFirstToken() {
        SyntaxNode node = null;
        // No children gives null.
        if (sub != null && sub.size() != 0) {
            // A null first child is only logged and then returned as is.
            if (sub.get(0) == null)
                Log.d("WikiAndPad", "Error");
            node = sub.get(0);
        }
        return node;
    }

    @Override
    protected void pprintRecurs(int ind, int inc, StringBuilder result) {
        result.append(StringOps.multiply(" ", ind) +
        String.format("NtNode(%s, %s, '%s', %s ", pos, getStrLength(),
                name, pprintDict()));
        result.append("[\n");
        int newInd = ind + inc;
        for (SyntaxNode item : sub) {
            item.pprintRecurs(newInd, inc, result);
            result.append("\n");
        }
        result.append(StringOps.multiply(" ", ind) + "]  ('" + name + "')");
    }

    /**
     * Returns an iterator over the direct sub nodes, without walking the tree deeper
     * 
     * @param start Start index
     * @return Iterator for flat sub nodes
     */
    public Iterator<SyntaxNode> iterFlat(int start) {
        // start must lie between 0 and the child count, as for List.listIterator.
        return sub.listIterator(start);
    }

    /**
     * Returns an iterator that walks the sub nodes depth-first
     * 
     * @param start Start index
     * @return Iterator for deep sub nodes
     */
    public IterableIterator<SyntaxNode> iterDeep(int start) {
        // Holds one iterator per open non-terminal; a non-terminal's own iterator is pushed right
        // after the node is taken, so its children come before its later siblings.
        class DeepIterator implements IterableIterator<SyntaxNode> {
            SyntaxNode nextResult = null;
            Stack<Iterator<SyntaxNode>> subIteratorStack = new Stack<Iterator<SyntaxNode>>();
            
            public DeepIterator(Iterator<SyntaxNode> subIterator) {
                subIteratorStack.push(subIterator);
            }
            
            @Override
            public boolean hasNext() {
                // Finished iterators are dropped, so the top one has a node left if any is left.
                while (subIteratorStack.size() > 0 && !subIteratorStack.peek().hasNext()) {
                    subIteratorStack.pop();
                }
                return subIteratorStack.size() > 0;
            }
            
            @Override
            public SyntaxNode next() {
                hasNext();
                nextResult = subIteratorStack.peek().next();
                if (nextResult instanceof NonTerminalNode) {
                    subIteratorStack.push(((NonTerminalNode)nextResult).iterFlat(0));
                }
                
                return nextResult;
            }
            
            @Override
            public void remove() {
                // Read-only; removal is not supported.
                throw new UnsupportedOperationException();
            }
            
            @Override
            public Iterator<SyntaxNode> iterator() {
                return this;
            }
        }
        
        // start applies only to this node's direct children; nested non-terminals are always
        // walked from index 0.
        return new DeepIterator(iterFlat(start));
    }

    /**
     * Returns an iterator that finds flat sub node with a specific name
     * 
     * @param name Node name
     * @param start Start index
     * @return Iterator for flat sub nodes
     */
    public IterableIterator<SyntaxNode> iterFlatByName(final String name, int start) {
        FilteredRoIterator<SyntaxNode> result = new FilteredRoIterator<SyntaxNode>() {
            @Override
            public boolean filter(SyntaxNode sn) {
                return StringOps.equals(sn.getName(), name);
            }
        };
        
        result.init(iterFlat(start));
        return result;
    }

    /**
     * Returns an iterator that finds sub node with a specific name
     * 
     * @param name Node name
     * @param start Start index
     * @return Iterator for deep sub nodes
     */
    public IterableIterator<SyntaxNode> iterDeepByName(final String name, int start) {
        FilteredRoIterator<SyntaxNode> result = new FilteredRoIterator<SyntaxNode>() {
            @Override
            public boolean filter(SyntaxNode sn) {
                return StringOps.equals(sn.getName(), name);
            }
        };
        
        result.init(iterDeep(start));
        return result;
    }

    /**
     * Returns an iterator that finds all flat sub nodes that have a name
     * 
     * @param start Start index
     * @return Iterator for flat sub nodes
     */
    public IterableIterator<SyntaxNode> iterFlatNamed(int start) {
        FilteredRoIterator<SyntaxNode> result = new FilteredRoIterator<SyntaxNode>() {
            @Override
            public boolean filter(SyntaxNode sn) {
                return StringOps.notEmpty(sn.getName());
            }
        };
        
        result.init(iterFlat(start));
        return result;
    }
    
    @Override
    public void add(int location, SyntaxNode object) {
        sub.add(location, object);
    }

    @Override
    public boolean add(SyntaxNode object) {
        return sub.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends SyntaxNode> items) {
        return sub.addAll(items);
    }

    @Override
    public boolean addAll(int index, Collection<? extends SyntaxNode> items) {
        return sub.addAll(index, items);
    }

    @Override
    public void clear() {
        sub.clear();
    }

    @Override
    public boolean contains(Object object) {
        return sub.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> items) {
        return sub.containsAll(items);
    }

    @Override
    public boolean equals(Object object) {
        // Equality and hash depend on the child list alone, so pos and name are ignored and a node
        // can equal a plain List with the same children.
        return sub.equals(object);
    }

    @Override
    public SyntaxNode get(int location) {
        // Indexes are clamped instead of throwing, and negative ones count from the end. With 3
        // children: get(-1) gives index 2, get(-5) gives 0, get(7) gives 2. An empty node still
        // throws.
        int s = size();
        if (location < 0) {
            location += s;
            if (location < 0) {
                location = 0;
            }
        } else if (location >= s) {
            location = s - 1;
        }
        return sub.get(location);
    }

    @Override
    public int hashCode() {
        return sub.hashCode();
    }

    @Override
    public int indexOf(Object object) {
        return sub.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return sub.isEmpty();
    }

    @Override
    public Iterator<SyntaxNode> iterator() {
        return sub.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return sub.lastIndexOf(object);
    }

    @Override
    public ListIterator<SyntaxNode> listIterator() {
        return sub.listIterator();
    }

    @Override
    public ListIterator<SyntaxNode> listIterator(int location) {
        return sub.listIterator(location);
    }

    @Override
    public SyntaxNode remove(int location) {
        return sub.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return sub.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> items) {
        return sub.removeAll(items);
    }

    @Override
    public boolean retainAll(Collection<?> items) {
        return sub.retainAll(items);
    }

    @Override
    public SyntaxNode set(int location, SyntaxNode object) {
        return sub.set(location, object);
    }

    @Override
    public int size() {
        return sub.size();
    }

    @Override
    public List<SyntaxNode> subList(int start, int end) {
        // A view backed by the live child list.
        return sub.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return sub.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return sub.toArray(array);
    }
}
