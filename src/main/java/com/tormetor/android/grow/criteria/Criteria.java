package com.tormetor.android.grow.criteria;

/**
 * A saved growth search. The search tabs don't fill any in yet, so it holds nothing.
 */
public class Criteria {
}
