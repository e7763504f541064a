package com.valsalix.main;

/** Ids of the binding variables; 0 is none. */
public class BindingVariables {
    public static final int punishmentVm = 1;
    public static final int splashVm = 2;
}
