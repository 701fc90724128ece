package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA (MIIT device id) SDK's id supplier. */
public interface IdSupplier {
    String getOAID();
}
