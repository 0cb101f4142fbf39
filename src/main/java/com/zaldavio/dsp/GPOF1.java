/*
 * Declares a class whose constructor and main method both do nothing.
 */
package com.zaldavio.dsp;

public class GPOF1
{
  
  public GPOF1()
  {
  }
  public static void main(String[] args)
  {
  }
}
