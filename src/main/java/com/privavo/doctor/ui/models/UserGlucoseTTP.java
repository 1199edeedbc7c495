/*
 * Pairs an integer level with a map of named values of any type.
 */
package com.privavo.doctor.ui.models;

import java.util.HashMap;

public class UserGlucoseTTP {
    public int value_level;
    public HashMap<String,Object> ugt;
}
