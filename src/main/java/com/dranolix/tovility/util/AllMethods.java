/*
 * Process-wide mutable string fields, each starting empty, shared through static access.
 */
package com.dranolix.tovility.util;

public class AllMethods {
    public static String name = "", photo = "", NRA = "", region = "", NRA1 = "";
}
