/*
 * Empty class; it declares no fields, methods or constructors.
 */
package com.talroza.newhometv.data.model;

public class SliderMain {
}
