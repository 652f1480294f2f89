/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvaza.launcher.bean;

public class AllAppsList {

}
