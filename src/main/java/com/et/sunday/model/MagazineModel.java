/*
 * A HashMap from string keys to lists of Magazine, adding nothing.
 */
package com.et.sunday.model;

import java.util.ArrayList;
import java.util.HashMap;

public class MagazineModel  extends HashMap<String, ArrayList<Magazine>> {

}
