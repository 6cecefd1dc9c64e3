/*
 * Two callbacks that a finished load reports to: success or error.
 */
package br.com.cyredor.activity.delegate;

public interface Delegate {

    void success();
    void error();
}
