/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.myApp.mazala.quarterlyLesson.Bible;

public class Genesis {}
