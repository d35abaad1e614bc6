/*
 * Declares an empty class with no fields or methods.
 */
package com.tordeza.merchantapp.shang.entity;

public class Obj_ItemAdd {
}
