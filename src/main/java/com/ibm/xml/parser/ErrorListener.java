/*
 * Receives parser errors with a message id, position, source object and text.
 */
package com.ibm.xml.parser;

public interface ErrorListener {

  void error(String id, int line, int column, Object src, String text);

}
