/*
 * Declares a class whose only member is an empty main method, so running it does nothing.
 */
package com.zaldavio.hspice;

public class DataPage_bak {

    public static void main( String[] args ) {
    }

}
