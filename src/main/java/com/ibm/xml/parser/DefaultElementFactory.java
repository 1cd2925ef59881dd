/*
 * Builds every parser node kind (elements, text, processing instructions, DTD declarations,
 * entities, references, documents) and calls setFactory(this) on each new node, so later copies
 * such as Entity.clone and GeneralReference.clone go back through the same factory. It also hands
 * out one cached MessageDigest whose algorithm can be switched. The cache is transient, so a
 * deserialized factory rebuilds it on first use.
 */
package com.ibm.xml.parser;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DefaultElementFactory implements ElementFactory, Serializable {

  /**
   * Shared instance returned by getInstance; created on the first call and reused afterwards.
   */
  static DefaultElementFactory s_instance = null;
  /**
   * Cached digest reused across createMessageDigest calls; null after deserialization, and then
   * recreated from defDigestAlgorithm on the next request.
   */
  transient MessageDigest messageDigest;
  /**
   * Algorithm name passed to MessageDigest.getInstance whenever the cache is empty.
   */
  String defDigestAlgorithm = "MD5";

  public static DefaultElementFactory getInstance() {
    if (s_instance == null) {
      s_instance = new DefaultElementFactory();
    }

    return s_instance;
  }

  public TXElement createElement(String tagName) {
    TXElement element = new TXElement(tagName);
    element.setFactory(this);
    return element;
  }

  public TXAttribute createAttribute(String attrName, String attrValue) {
    TXAttribute attr = new TXAttribute(attrName, attrValue);
    attr.setFactory(this);
    return attr;
  }

  public TXText createText(String chars) {
    // Delegates with ignoreableWS set to false, so the text is not marked as ignorable whitespace.
    return createText(chars, false);
  }

  public TXText createText(String chars, boolean ignoreableWS) {
    TXText txt = new TXText(chars);
    txt.setFactory(this);
    txt.setIsIgnorableWhitespace(ignoreableWS);
    return txt;
  }

  /**
   * Builds the text from a slice of the array, e.g. chars "abcdef", start 2, length 3 gives "cde".
   */
  public TXText createText(char[] chars, int start, int length, boolean ignoreableWS) {
    TXText txt = new TXText(new String(chars, start, length));
    txt.setFactory(this);
    txt.setIsIgnorableWhitespace(ignoreableWS);
    return txt;
  }

  public TXCDATASection createCDATA(String chars) {
    TXCDATASection cdata = new TXCDATASection(chars);
    cdata.setFactory(this);
    return cdata;
  }

  public TXComment createComment(String chars) {
    TXComment comment = new TXComment(chars);
    comment.setFactory(this);
    return comment;
  }

  public TXPI createPI(String target, String data) {
    TXPI pi = new TXPI(target, data);
    pi.setFactory(this);
    return pi;
  }

  public NamespacePI createNamespacePI(String target, String data,
                                       String prefix, String uri,
                                       String location) {
    NamespacePI pi =
      new NamespacePI(target, data, prefix, uri, location);
    pi.setFactory(this);
    return pi;
  }

  public StylesheetPI createStylesheetPI(String target, String data,
                                         String href, String title,
                                         String media) {
    StylesheetPI pi =
      new StylesheetPI(target, data, href, title, media);
    pi.setFactory(this);
    return pi;
  }

  public TXDocument createDocument() {
    TXDocument doc = new TXDocument();
    doc.setFactory(this);
    return doc;
  }

  public DTD createDTD() {
    DTD dtd = new DTD();
    dtd.setFactory(this);
    return dtd;
  }

  public DTD createDTD(String name, ExternalID externalID) {
    DTD dtd = new DTD(name, externalID);
    dtd.setFactory(this);
    return dtd;
  }

  public ElementDecl createElementDecl(String name, ContentModel model) {
    ElementDecl decl = new ElementDecl(name, model);
    decl.setFactory(this);
    return decl;
  }

  public ContentModel createContentModel(int type) {
    ContentModel model = new ContentModel(type);
    model.setFactory(this);
    return model;
  }

  public ContentModel createContentModel(CMNode content) {
    ContentModel model = new ContentModel(content);
    model.setFactory(this);
    return model;
  }

  public Attlist createAttlist(String elementName) {
    Attlist attList = new Attlist(elementName);
    attList.setFactory(this);
    return attList;
  }

  public AttDef createAttDef(String name) {
    AttDef def = new AttDef(name);
    def.setFactory(this);
    return def;
  }

  public Entity createEntity(String name, String value, boolean isParameter) {
    Entity entity = new Entity(name, value, isParameter);
    entity.setFactory(this);
    return entity;
  }

  public Entity createEntity(String name, ExternalID externalID, boolean isParameter, String ndata) {
    Entity entity = new Entity(name, externalID, isParameter, ndata);
    entity.setFactory(this);
    return entity;
  }

  public TXNotation createNotation(String name, ExternalID externalID) {
    TXNotation notation = new TXNotation(name, externalID);
    notation.setFactory(this);
    return notation;
  }

  public GeneralReference createGeneralReference(String name) {
    GeneralReference ref = new GeneralReference(name);
    ref.setFactory(this);
    return ref;
  }

  public TXAttributeList createAttributeList() {
    TXAttributeList list = new TXAttributeList();
    list.setFactory(this);
    return list;
  }

  /**
   * Returns the same object on every call while the algorithm is unchanged, reset first so data
   * fed by an earlier caller does not enter the next hash; because callers share it, one hash must
   * be finished before the next call. Throws NoSuchAlgorithmException when the configured name is
   * not available.
   */
  public MessageDigest createMessageDigest() throws NoSuchAlgorithmException {
    if (messageDigest == null) {
      messageDigest = MessageDigest.getInstance(defDigestAlgorithm);
    }
    else {
      messageDigest.reset();
    }
    return messageDigest;
  }

  /**
   * Drops the cached digest only when the name actually changes, so the next createMessageDigest
   * builds a new one; passing the current name keeps the cached instance.
   */
  public void setDigestAlgorithm(String algorithm) {
    if (!defDigestAlgorithm.equals(algorithm)) {
      defDigestAlgorithm = algorithm;
      messageDigest = null;
    }
  }
}
