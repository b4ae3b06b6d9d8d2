/*
 * Command message with public fields type and mrv; Jackson skips unknown JSON properties.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCmd implements Serializable {

    public String type;
    public int mrv;

}
