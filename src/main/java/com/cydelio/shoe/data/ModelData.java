/*
 * Declares an empty public class with no fields or methods.
 */
package com.cydelio.shoe.data;

public class ModelData {
}
