package com.zaldavio.dsp;

import java.util.Vector;

public class GPOF1
{
  
  public GPOF1()
  {
     Vector z = new Vector();
     
  }
  public static void main(String[] args)
  {
  }
}
