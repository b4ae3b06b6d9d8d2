/*
 * Result of commentAllowCheck, with isBuy held as a public int.
 */
package com.cydelio.shoe.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OutputInfo extends BaseInfo implements Serializable {

    public int isBuy;
}
