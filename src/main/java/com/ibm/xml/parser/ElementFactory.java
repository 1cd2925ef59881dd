/*
 * Declares the creation methods used to build each node kind of a document and its DTD, plus a
 * source of message digests, so an implementation can supply its own node objects;
 * DefaultElementFactory fills each method by constructing the node and attaching itself to it.
 */
package com.ibm.xml.parser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public interface ElementFactory {

  public TXElement createElement(String tagName);
  public TXAttributeList createAttributeList();
  public TXAttribute createAttribute(String attrName, String attrValue);
  public TXText createText(String chars);
  public TXText createText(String chars, boolean ignoreableWS);
  /**
   * Takes a slice of the array: length characters starting at index start.
   */
  public TXText createText(char[] chars, int start, int length, boolean ignoreableWS);
  public TXCDATASection createCDATA(String chars);
  public TXComment createComment(String chars);
  public TXPI createPI(String target, String data);
  public NamespacePI createNamespacePI(String target, String data,
                                       String prefix, String uri,
                                       String location);
  public StylesheetPI createStylesheetPI(String target, String data,
                                         String href, String title,
                                         String media);
  public TXDocument createDocument();
  public TXNotation createNotation(String name, ExternalID externalID);
  public DTD createDTD();
  public DTD createDTD(String name, ExternalID externalID);
  public ElementDecl createElementDecl(String name, ContentModel model);
  /**
   * Builds a model from an integer kind alone, with no content node.
   */
  public ContentModel createContentModel(int key);
  public ContentModel createContentModel(CMNode node);
  public Attlist createAttlist(String elementName);
  public AttDef createAttDef(String name);
  public Entity createEntity(String name, String value, boolean isParameter);
  public Entity createEntity(String name, ExternalID externalID, boolean isParameter, String ndata);
  public GeneralReference createGeneralReference(String name);
  /**
   * Throws NoSuchAlgorithmException when the digest algorithm is unavailable; the default
   * implementation returns one shared instance, reset on each call.
   */
  public MessageDigest createMessageDigest() throws NoSuchAlgorithmException;

}
