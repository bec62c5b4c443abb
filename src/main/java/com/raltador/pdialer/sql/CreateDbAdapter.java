/*
 * Runs the base class's first-launch database and image copy, logging exceptions instead of
 * passing them on.
 */
package com.raltador.pdialer.sql;

import android.content.Context;
import android.util.Log;

public class CreateDbAdapter extends AbstractDbAdapter{
  
  public CreateDbAdapter(Context mCtx) {
    super(mCtx);
  }
  
  public void createDb(){
    try {
      super.createDataBase();
    } catch (Exception e) {
      Log.d("CreateDB", e.toString());
    }
  }
  
 
}
