/*
 * Holds an element's attributes in a Vector, looked up by name, while keeping each attribute's
 * previous/next sibling links in vector order and its parent pointing at the owning element.
 * setAttribute and remove do the link updates and then clear the parent element's digest. clone
 * copies the list through the factory when one is set.
 */
package com.ibm.xml.parser;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;

public class TXAttributeList extends Vector implements AttributeList, Cloneable, Serializable {

    /**
     * Given to each attribute that is added, and its digest is cleared after setAttribute and
     * remove.
     */
    Element parentElement;
    ElementFactory factory;

    /**
     * parentElement is set before the loop so each cloned attribute added through setAttribute
     * gets that parent, and the copy's sibling links are rebuilt rather than taken from the
     * originals.
     */
    public synchronized Object clone (){
        TXAttributeList copy;
        if (factory == null)
            copy= new TXAttributeList();
        else
        copy= factory.createAttributeList();
        

	  copy.parentElement=parentElement;

        int length=getLength();
        for (int i=0; i<length; i++){
            copy.setAttribute((Attribute)((TXAttribute)item(i)).clone());
	  };
        return copy;
    };

    public ElementFactory getFactory (){
        return factory;
    }

    public void setFactory (ElementFactory pfactory){
        factory=pfactory;
    }


    /**
     * Linear search with exact name comparison; returns the first match or -1.
     */
    public synchronized int indexOf (String name){
        int i=0;
        while (i<size()){
            if (((TXAttribute)elementAt(i)).getName().equals(name))
                return i;
            i++;
        };
        return -1;
    };

    public Attribute getAttribute (String name){
        int index=indexOf(name);
        if (index<0)
            return null;
        else
            return (Attribute)elementAt(index);
    }

    /**
     * A value that is not a TXAttribute is turned into a new TXAttribute with the same name and
     * its toString as value. Returns the replaced attribute, or null when the attribute was
     * appended.
     */
    public Attribute setAttribute (Attribute value){
        TXAttribute valueTX;
        if (value instanceof TXAttribute){
            valueTX=(TXAttribute)value;
        }else{
            valueTX  = new TXAttribute(value.getName(), null);
            valueTX.setValue(value.toString());
        };

        Attribute previousAttr=null;
        Child previousSibling;
        int index=indexOf(value.getName());
        if (index<0){
            previousSibling=null;
            // The last element becomes the previous sibling, so links follow vector order.
            if (size()>0)
                previousSibling=(TXAttribute)elementAt(size()-1);

                valueTX.setNextSibling(null);
                valueTX.setPreviousSibling(previousSibling);

                // Append to this node's sibling chain.
                if (previousSibling!=null){
                    previousSibling.setNextSibling(valueTX);
                }

            valueTX.setParent(parentElement);
            addElement(valueTX);
        }else{
            // On replacement the new attribute takes over the old one's position and sibling
            // links, and the neighbours are linked to it; the old attribute keeps its links.
            previousAttr=(Attribute)elementAt(index);
	    setElementAt(valueTX, index);                        //this is valid, it replaces a previous one

                // Fix siblings chain.
                valueTX.setPreviousSibling(previousAttr.getPreviousSibling());
                valueTX.setNextSibling (previousAttr.getNextSibling());
                if (valueTX.getPreviousSibling()!=null)
                    valueTX.getPreviousSibling().setNextSibling(valueTX);
                if (valueTX.getNextSibling()!=null)
                    valueTX.getNextSibling().setPreviousSibling(valueTX);
                valueTX.setParent(parentElement);
        };
        if (parentElement!=null)
            ((Child)parentElement).clearDigest();
        return previousAttr;
	};



    /**
     * For A, B, C, removing B links A.next to C and C.previous to A, and B is left with no
     * siblings and no parent. Throws NoSuchNodeException when the name is absent.
     */
    public Attribute remove (String name)throws NoSuchNodeException{
        int index=indexOf(name);
        if (index<0)
            throw new NoSuchNodeException();

        TXAttribute output=(TXAttribute)elementAt(index);

        TXAttribute p                = (TXAttribute)output.getPreviousSibling();
        TXAttribute n                = (TXAttribute)output.getNextSibling();

        removeElementAt(index);

        // Close siblings chain.
        if (p != null){
            p.setNextSibling(n);
        }

        if (n != null){
            n.setPreviousSibling(p);
        };

        output.setPreviousSibling(null);
        output.setNextSibling(null);
        output.setParent(null);
        if (parentElement!=null)
            ((Child)parentElement).clearDigest();
        return output;
    }

    /**
     * Only empties the vector; the removed attributes' links and parents and the element digest
     * are not touched.
     */
    public void clear(){
        removeAllElements();
    }


    /**
     * Bounds are checked here so a bad index throws NoSuchNodeException.
     */
    public Attribute item(int index){
        if(index<0 || size()<=index)
            throw new NoSuchNodeException();
        return (Attribute)elementAt(index);
    }

    public int getLength(){
        return size();
    }

    /**
     * Updates every attribute now present, and stores the parent for attributes added later.
     */
    public void setParent(Element parent){
        int i=0;
        while (i<getLength()){
            ((TXAttribute)item(i)).setParent(parent);
            i=i+1;
        };
        parentElement=parent;
    }

    /**
     * Snapshot array in vector order; later changes to the list do not change it.
     */
    public TXAttribute[] makeArray() {
        TXAttribute[] cf = new TXAttribute[size()];
        copyInto(cf);
        return cf;
    }


}

// end of file
