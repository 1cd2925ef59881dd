/*
 * Serves characters from an in-memory string through the Reading interface, keeping one character
 * of lookahead so that readNext can show the next character before getChar consumes it. While
 * characters are consumed, getChar tracks bracket nesting and quoting in a mode chosen by
 * setChecking, and getErrorKey afterwards reports an error key from that tracking. File name, line
 * number and character location come from the chained next reader when one is set.
 */
package com.ibm.xml.parser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * class StringReading
 */
final class StringReading implements Reading {

    private String m_content;
    private int m_index;
    /**
     * Lookahead character, or -1 once the content is used up or was null.
     */
    int m_nextchar = -1;

    Reading m_nextr;

    int position = 0;
    /**
     * Zero outside quotes; otherwise the quote character that opened the quoted run, cleared when
     * the same character appears again.
     */
    int state;
    /**
     * Net count of opening minus closing brackets seen outside quotes; angle brackets in positions
     * 1 and 2, parentheses in the other checked positions.
     */
    int paren;

    boolean ltgt = false;

    StringReading (String content) {
        m_content = content;
        // Primes the lookahead so readNext is valid before the first getChar.
        m_nextchar = read ();
    }

    /**
     * Once the end is reached this keeps returning -1, so getChar returns -1 repeatedly.
     */
    private int read () {
        int retval = -1;
        if (m_content != null && m_index < m_content.length()) {
            retval = (int)m_content.charAt(m_index++);
        }
        return retval;
    }

    public void close () throws IOException {
    }

    public void setEncoding (String encoding, boolean b) throws UnsupportedEncodingException {
    }

    /**
     * Returns the character read earlier, refills the lookahead, then scans the returned
     * character. For example, at position 1 with input <'>'> the paren count goes 1, the quote
     * sets state, the quoted > is skipped, the second quote clears state, and the final > brings
     * paren back to 0.
     */
    public int getChar () throws IOException {
        int retval = m_nextchar;
        m_nextchar = read ();
        if (position == 0 || position == 4) {
            // Do nothing.
        }
        else if (position == 1 || position == 2) {
            if (state != 0) {
                if (state == retval) {
                    state = 0;
                }
            }
            else {
                if (retval == (int)'<') {
                    paren = paren + 1;
                }
                else if (retval == (int)'>') {
                    paren = paren - 1;
                }
                else if (retval == (int)'"' || retval == (int)'\'') {
                    state = retval;
                }
            }
        }
        else {
            // Reached for any position other than 0, 1, 2 and 4.
            if (state != 0) {
                if (state == retval) {
                    state = 0;
                }
            }
            else {
                if (retval == (int)'(') {
                    paren = paren + 1;
                }
                else if (retval == (int)')') {
                    paren = paren - 1;
                }
                else if (retval == (int)'>' || retval == (int)'<') {
                    ltgt = true;
                }
                else if (retval == (int)'"' || retval == (int)'\'') {
                    state = retval;
                }
            }
        }
        return retval;
    }

    public String getFileName () {
        if (m_nextr == null) {
            return "(null?)";
        }
        return m_nextr.getFileName ();
    }

    public int getLineNumber () {
        if (m_nextr == null) {
            return -1;
        }
        return m_nextr.getLineNumber ();
    }

    public int getCharLocation () {
        if (m_nextr == null) {
            return -1;
        }
        return m_nextr.getCharLocation ();
    }

    public void setNext (Reading nextr) {
        m_nextr = nextr;
    }

    public Reading getNext () {
        return m_nextr;
    }

    public int readNext () {
        return m_nextchar;
    }

    /**
     * Changes only the mode; state, paren and ltgt keep their values.
     */
    public void setChecking (int position) {
        this.position = position;
    }

    /**
     * A seen angle bracket wins over everything. Otherwise unbalanced brackets give E_PEREF7 at
     * position 5 and E_PEREF9 elsewhere, and null means no problem was recorded.
     */
    public String getErrorKey () {
        String key = null;
        if (ltgt) {
            key = "E_PEREF9";
        }
        else if (paren != 0 && position == 5) {
            key = "E_PEREF7";
        }
        else if (paren != 0) {
            key = "E_PEREF9";
        }
        return key;
    }

} // class StringReading

// end of file
