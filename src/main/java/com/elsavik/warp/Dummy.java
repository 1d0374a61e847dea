/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.elsavik.warp;

public class Dummy {

}
