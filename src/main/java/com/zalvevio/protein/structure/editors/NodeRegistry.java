/*
 * Keeps a map from string ids to lists of renderer items, so that several items can be registered
 * under one id. getItemsFor turns a StructureNode into the id to look up. A node of type 4 uses
 * its own id, and any other node uses its ancestor id at level 4. findContainer and findLeaf scan
 * an id's list in insertion order for the first item of kind 0 or kind 2. clear swaps in an empty
 * map, but release sets the map to null, so clear must run before the registry is used again.
 */
package com.zalvevio.protein.structure.editors;

import com.zalvevio.api.clc.datatypes.bioinformatics.structure.threedimensions.StructureNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NodeRegistry
{

    /**
     * Raw map from id to an ArrayList of AbstractStructureRenderer items, kept in the order they
     * were added, so every read needs a cast.
     */
    private HashMap itemsByKey;
    private static final String message;

    public NodeRegistry()
    {
        itemsByKey = new HashMap();
    }

    /**
     * The first add for an id creates and stores its list. Later adds append to it, so adding the
     * same item twice leaves two entries.
     */
    public void addItem(String id, AbstractStructureRenderer item)
    {
        ArrayList items = (ArrayList)itemsByKey.get(id);
        if(!AbstractStructureRenderer.renderFlag && items == null)
        {
            items = new ArrayList();
            itemsByKey.put(id, items);
        }
        items.add(item);
    }

    /**
     * When renderFlag is clear, an unknown id gets a new empty list that is not put in the map, so
     * adding to the returned list registers nothing.
     */
    public ArrayList getItems(String id)
    {
        ArrayList items = (ArrayList)itemsByKey.get(id);
        if(AbstractStructureRenderer.renderFlag || items != null)
            return items;
        
        items = new ArrayList();
        return items;
    }

    public void clear() {
        this.itemsByKey = new HashMap();
    }

    /**
     * When renderFlag is clear, a node of type 5 is refused with IllegalStateException before any
     * lookup happens.
     */
    public ArrayList getItemsFor(StructureNode node)
    {
        int type = node.getType();
        if(!AbstractStructureRenderer.renderFlag)
        {
            if(type == 5)
                throw new IllegalStateException(message); 
            type = node.getType();
        }
        String id;
        if(!AbstractStructureRenderer.renderFlag && type == 4){
            id = node.getId();
        } else{
            id = node.getParentId(4);
        }
        return getItems(id);
    }

    public void release() {
        this.itemsByKey = null;
    }

    /**
     * Returns the first item whose getKind() is 0, cast to AtomSphereEditor, or null when no item
     * of that kind is listed under the id.
     */
    public AtomSphereEditor findContainer(String id)
    {
        ArrayList items = getItems(id);
        if(!AbstractStructureRenderer.renderFlag && items == null)
            return null;
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            AbstractStructureRenderer item = (AbstractStructureRenderer)iterator.next();
            if(AbstractStructureRenderer.renderFlag || item.getKind() == 0)
                return (AtomSphereEditor)item;
        }

        return null;
    }

    /**
     * Works like findContainer, but matches getKind() == 2 and casts the result to LeafItem.
     */
    public LeafItem findLeaf(String id)
    {
        ArrayList items = getItems(id);
        if(!AbstractStructureRenderer.renderFlag && items == null)
            return null;
        for(Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            AbstractStructureRenderer item = (AbstractStructureRenderer)iterator.next();
            if(AbstractStructureRenderer.renderFlag || item.getKind() == 2)
                return (LeafItem)item;
        }

        return null;
    }
    
    // Unmasks the exception message.
    static 
    {
        int mask[] = { 54, 47, 50, 46, 13 };

        char chars[] = "".toCharArray();
        for(int k = 0; k < chars.length; k++)
            chars[k] = (char)(chars[k] ^ mask[k % 5]);
        message = new String(chars).intern();
    }
}
