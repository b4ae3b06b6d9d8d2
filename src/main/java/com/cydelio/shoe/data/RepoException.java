/*
 * Checked exception that carries only a message, raised by the data layer itself.
 */
package com.cydelio.shoe.data;

/**
 * 异常总结
 */
public class RepoException extends Exception {

    public RepoException(String msg) {
        super(msg);
    }
}
