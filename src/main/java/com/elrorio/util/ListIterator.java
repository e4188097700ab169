package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapped implementation of a list. This class is not synchronized and is
 * not thread safe.
 */
public class ListIterator implements Iterator {
    
    private static final int START_POS = -1;
    
    private List objects;
    /**
     * -1 means before the first element; value() throws there because List.get rejects a negative
     * index.
     */
    private int position = START_POS;
    
    /**
     * Constructor.
     */
    public ListIterator(Collection collection) { 
        // Works on a copy, so later changes to the collection are not seen.
        objects = new ArrayList(collection);
    }
    
    /**
     * Gets the iterator position.
     * 
     * @return Iterator position
     */
    public int getPosition() {
        return position;
    }
    
    /**
     * Sets iterator position. The position can be set on any item where
     * 
     * {@link #START_POS} <= position <= objects.size().
     */
    public void setPosition(int position) {
        // size() is allowed as a position past the end, where hasNext is false and value() throws.
        Assert.inRangeInclusive(position, START_POS, objects.size(), "bad position");
        this.position = position;
    }
    
    /**
     * Not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Indicates if there is a next available object in list.
     */
    public boolean hasNext() {
        // For an empty list this is false at every position: with size 0, -1 is not less than -1.
        return position == START_POS && objects.size() > 0
            || position < objects.size() - 1;
    }

    /**
     * Gets the next object. The list is positioned to it's first object, if the
     * list has at least one object. Only should be called if the {@link #hasNext()} 
     * indicates there is a next item available.
     */
    public Object next() {
        Assert.isTrue(hasNext(), "bound reached");
        ++position;
        return value();
    }
    
    /**
     * Gets the current object.
     */
    public Object value() {
        return objects.get(position);
    }
    
    /**
     * Resets the iterator.
     */
    public void reset() {
        setPosition(START_POS);
    }
}
