/*
 * Represents a declared entity, either internal with a literal value or external with an
 * ExternalID and an optional NDATA name. For an external entity, load reads the whole resource
 * through the parser's stream producer into a byte or char array, and getInputStream replays that
 * cached content. createToken turns the entity into a parser Token, built from the stored value or
 * from the loaded content.
 */
package com.ibm.xml.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class Entity extends Child {

  String name;
  boolean isParameter = false;

  String value;
  ExternalID externalID;

  String ndata;

  /**
   * Cached content of an external entity: bytes plus encoding when the source gave an InputStream,
   * chars when it gave a Reader.
   */
  byte[] rawByteStream;
  char[] rawCharStream;
  String encoding;

  public Entity(String name, String value, boolean isParameter) {
    this.name = name;
    this.value = value;
    this.isParameter = isParameter;
  }

  public Entity(String name, ExternalID externalID, boolean isParameter, String ndata) {
    this.name = name;
    this.externalID = externalID;
    this.isParameter = isParameter;
    this.ndata = ndata;
  }

  /**
   * Copies fields into a factory-built entity; the cached arrays are shared by reference, not
   * duplicated.
   */
  public synchronized Object clone() {
    checkFactory();

    Entity entity = factory.createEntity(name, value, isParameter);
    entity.setFactory(getFactory());
    entity.externalID = externalID;
    entity.ndata = ndata;

    entity.rawByteStream = rawByteStream;
    entity.rawCharStream = rawCharStream;
    entity.encoding = encoding;

    return entity;
  }

  public int getNodeType() {
    return 15;
  }

  public String getName() {
    return name;
  }

  public boolean isParameter() {
    return isParameter;
  }

  public String getValue() {
    return value;
  }

  public ExternalID getExternalID() {
    return externalID;
  }

  public boolean isExternal() {
    return externalID == null ? false : true;
  }

  public String getNDATAType() {
    return ndata;
  }

  public boolean isNDATA() {
    return ndata == null ? false : true;
  }

  public void acceptPre(Visitor visitor)
    throws Exception {
    visitor.visitEntityPre(this);
  }

  public void acceptPost(Visitor visitor)
    throws Exception {
    visitor.visitEntityPost(this);
  }

  /**
   * Does nothing for internal entities. A source with an InputStream is read into rawByteStream
   * along with its encoding; otherwise its Reader is read into rawCharStream. The stream is closed
   * in a finally block even when reading fails.
   */
  void load(Parser p) throws IOException {
    if (getExternalID() != null &&
      (rawByteStream == null || rawCharStream == null)) {
        try {
          Source source = p.streamProducer.getInputStream(name,
            externalID.getPubidLiteral(),
            externalID.getSystemLiteral());

          if (source.getInputStream() != null) {
          ByteArrayOutputStream buffer = new ByteArrayOutputStream();
          InputStream in = source.getInputStream();
          int ch;
          try {
            while ((ch = in.read()) >= 0) {
              buffer.write(ch);
            }
          } finally {
            in.close();
          }
          buffer.close();

          rawByteStream = buffer.toByteArray();
          encoding = source.getEncoding();
        }
        else {
          CharArrayWriter buffer = new CharArrayWriter();
          Reader in = source.getReader();
          int ch;
          try {
            while ((ch = in.read()) >= 0) {
              buffer.write(ch);
            }
          } finally {
            in.close();
          }
          buffer.close();

          rawCharStream = buffer.toCharArray();
        }
      }
      catch (IOException e) {
        // On failure both caches become empty arrays before rethrowing, so a later getInputStream
        // yields empty content rather than working on a null array.
        rawByteStream = new byte[0];
        rawCharStream = new char[0];
        throw e;
      }
    }
  }

  /**
   * Prefers the byte cache and falls back to the char cache only when no bytes were stored.
   */
  Source getInputStream() {
    return (rawByteStream != null) ?
      new Source(new ByteArrayInputStream(rawByteStream), encoding) :
      new Source(new CharArrayReader(rawCharStream));
  }

  void setValue(String value) {
    this.value = value;
  }

  /**
   * A missing external file is reported through format1 instead of thrown, and the token is still
   * built from the now empty cache; other IOExceptions propagate.
   */
  Token createToken(Parser parser, Token success) throws IOException {
    Token token = null;
    if (getExternalID() != null) {
      try {
        load(parser);
      }
      catch (FileNotFoundException e) {
        parser.format1(success, "E_IO0", getExternalID().getSystemLiteral());
      }
      token = new Token(parser, getExternalID().getSystemLiteral(), getInputStream());
    }
    else {
      token = new Token(parser, getValue());
      // Only internal entities reach this: the value's reading is linked to the reading of
      // success, and m_follow is cleared.
      token.getReading().setNext(success.getReading());
      token.m_follow = false;
    }
    return token;
  }
}
