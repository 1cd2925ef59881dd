/*
 * Holds a named general entity reference whose children are the nodes it expands to. Cloning
 * copies each child through its own clone, text is joined from the children, and language comes
 * from the nearest enclosing element.
 */
package com.ibm.xml.parser;

public class GeneralReference extends Parent {

  private String name;

  public GeneralReference(String name) {
    this.name = name;
  }

  public synchronized Object clone() {
    checkFactory();

    GeneralReference parent = factory.createGeneralReference(getName());
    // Preallocates room for all children before each one is cloned and appended.
    parent.children.ensureCapacity(children.getLength());
    for (int i = 0; i < children.getLength(); i++) {
      parent.addElement((Child) (children.item(i).clone()));
    }
    return parent;
  }

  public int getNodeType() {
    return 20;
  }

  public String getName() {
    return name;
  }

  public String getText() {
    StringBuffer buffer = new StringBuffer(1024);

    // Locks the child list so the count and items stay consistent while concatenating.
    synchronized(children) {
      int count = children.getLength();
      for (int i = 0; i < count; i++) {
        buffer.append(children.item(i).getText());
      }
    }

    return buffer.toString();
  }

  public String getLanguage() {
    // Climbs through nested references until a TXElement supplies the language; any other parent,
    // or none, gives null.
    if (parent == null) {
      return null;
    }

    if (parent instanceof TXElement) {
      return ((TXElement) parent).getLanguage();
    }

    if (parent instanceof GeneralReference) {
      return ((GeneralReference) parent).getLanguage();
    }

    return null;
  }

  public void acceptPre(Visitor visitor) throws Exception {
    visitor.visitGeneralReferencePre(this);
  }

  public void acceptPost(Visitor visitor) throws Exception {
    visitor.visitGeneralReferencePost(this);
  }
}
