/*
 * Single-method callback that hands one string value to its implementer.
 */
package com.ralbetor.rdchat.interfaces;

public interface JavascriptCallback {
    void WebCallback(String useYn);
}
