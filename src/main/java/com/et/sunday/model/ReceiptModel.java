/*
 * A HashMap from string keys to lists of Receipt, adding nothing.
 */
package com.et.sunday.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ReceiptModel  extends HashMap<String, ArrayList<Receipt>> {

}
