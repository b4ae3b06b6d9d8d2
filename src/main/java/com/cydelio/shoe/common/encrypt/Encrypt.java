/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.cydelio.shoe.common.encrypt;

public class Encrypt {
}
