/*
 * A HashMap from string keys to lists of Subscription, adding nothing.
 */
package com.et.sunday.model;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionModel  extends HashMap<String, ArrayList<Subscription>> {

}
